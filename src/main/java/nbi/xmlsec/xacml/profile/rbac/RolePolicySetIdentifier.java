/*
 * Identifies a role policy set by domain and label under the RolePolicySet type id.
 */
package nbi.xmlsec.xacml.profile.rbac;

public class RolePolicySetIdentifier extends Identifier {

	public static String TYPEID = "RolePolicySet";
	
	public RolePolicySetIdentifier(String domain, String label) {
		super(domain, TYPEID, label, true);
	}
}
