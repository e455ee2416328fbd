/*
 * Names a permission policy set by domain and id, always tagging it with the type string TYPEID.
 */
package nbi.xmlsec.xacml.profile.rbac;

/**
 * @see nbi.xmlsec.xacml.profile.rbac.PermissionPolicySet
 */
public class PermissionPolicySetIdentifier extends Identifier {

	public static String TYPEID = "PermissionPolicySet";
	
	/**
	 * @param domain
	 * @param id
	 */
	public PermissionPolicySetIdentifier(String domain, String id) {
		super(domain, TYPEID, id, true);
	}
}
