package nbi.xmlsec.xacml.profile.rbac;

/**
 * Identifier of a role value.
 *
 */
public class RoleValueIdentifier extends Identifier {

	public static String TYPEID = "role_value";

	/**
	 * Constructor RoleValueIdentifier
	 * 
	 * 
	 * @param domain
	 * @param label
	 * 
	 */
	public RoleValueIdentifier(String domain, String label) {
		// Passes false as the flag, unlike RolePolicySetIdentifier, which passes true.
		super(domain, TYPEID, label, false);
	}
}
