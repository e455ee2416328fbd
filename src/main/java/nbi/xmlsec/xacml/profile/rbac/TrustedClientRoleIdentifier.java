/*
 * A role-assignment policy identifier whose label is always trustedClient, within the given
 * domain.
 */
package nbi.xmlsec.xacml.profile.rbac;

public class TrustedClientRoleIdentifier extends RoleAssignmentPolicyIdentifier {

	public static String ROLE_LABEL = "trustedClient";

	public TrustedClientRoleIdentifier(String domain) {
		super(domain, ROLE_LABEL);
	}
}
