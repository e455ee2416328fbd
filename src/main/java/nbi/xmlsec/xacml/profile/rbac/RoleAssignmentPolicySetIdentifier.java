/*
 * Identifier for one role assignment policy set, built from a domain, the fixed type id and a
 * name.
 */
package nbi.xmlsec.xacml.profile.rbac;

public class RoleAssignmentPolicySetIdentifier extends Identifier {
    public static String TYPEID = "RoleAssignmentPolicySet";
    public RoleAssignmentPolicySetIdentifier(String domain, String name) {
        super(domain, TYPEID, name, true);
    }
}
