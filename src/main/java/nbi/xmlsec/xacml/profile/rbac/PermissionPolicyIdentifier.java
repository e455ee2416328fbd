/*
 * Identifies a PermissionPolicy with file mapping on, so toFile gives
 * domain/PermissionPolicy/label.xml.
 */
package nbi.xmlsec.xacml.profile.rbac;

public class PermissionPolicyIdentifier extends Identifier {

	public static String TYPEID = "PermissionPolicy";	
	
	public PermissionPolicyIdentifier(String domain, String label) {
		super(domain, TYPEID, label, true);
	}
}
