package nbi.xmlsec.xacml.profile.rbac;

/**
 * The identifier class specific to a {@link Permission}.
 */
public class PermissionIdentifier extends Identifier {

	public static String TYPEID = "permission";
	
	public PermissionIdentifier(String domain, String label) {
		// enableFile is false, so toFile returns null for permissions.
		super(domain, TYPEID, label, false);
	}
}
