/*
 * Identifier for one role assignment policy, built from a domain, the fixed type id and a name.
 */
package nbi.xmlsec.xacml.profile.rbac;

public class RoleAssignmentPolicyIdentifier extends Identifier {
    public static String TYPEID = "RoleAssignmentPolicy";

    public RoleAssignmentPolicyIdentifier(String domain, String name) {
        super(domain, TYPEID, name, true);
    }
}
