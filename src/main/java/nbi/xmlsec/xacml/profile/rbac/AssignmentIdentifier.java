/*
 * Names an Assignment as domain:Assignment:label; enableFile is false, so toFile returns null.
 */
package nbi.xmlsec.xacml.profile.rbac;

/**
 * Identifier for {@link Assignment}
 */
public class AssignmentIdentifier extends Identifier {

	public static String TYPEID = "Assignment";
	
	public AssignmentIdentifier(String domain, String label) {
		super(domain, TYPEID, label, false);
	}
}
