/*
 * Builds the shared target-match factory for role assignment policies. The first getInstance call
 * creates it and registers one match builder per value class: X500 principals become subject
 * matches, role identifiers become resource matches, and URIs become the enable-role action match.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import java.net.URI;

import javax.security.auth.x500.X500Principal;

import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;
import nbi.xmlsec.xacml.builder.X500NameSubjectMatchBuilder;
import nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier;

public class AssignmentTargetMatchBuilderFactory extends
		TargetMatchBuilderFactory {
	private static AssignmentTargetMatchBuilderFactory factory = null;
	
	private AssignmentTargetMatchBuilderFactory() {
		
	}
	
	public static AssignmentTargetMatchBuilderFactory getInstance() {
		// Later calls skip registration and return the same instance with its registered builders.
		if (factory==null) {
			factory = new AssignmentTargetMatchBuilderFactory();
			factory.registerSubjectMatchBuilder(X500Principal.class,
					new X500NameSubjectMatchBuilder());
			factory.registerResourceMatchBuilder(RoleValueIdentifier.class,
					new RoleResourceMatchBuilder());
			factory.registerActionMatchBuilder(URI.class,
					new EnableRoleActionMatchBuilder());
		}
		return factory;
	}
}
