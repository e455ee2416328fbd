/*
 * Builds a role assignment policy identifier for a domain, passing the guest label to its parent.
 */
package nbi.xmlsec.xacml.profile.rbac;

/**
 * The guest role identifier class. 
 */
public class GuestRoleIdentifier extends RoleAssignmentPolicyIdentifier {
	
	public static String ROLE_LABEL = "guest";
	
	public GuestRoleIdentifier(String domain) {
		super(domain, ROLE_LABEL);
	}
}
