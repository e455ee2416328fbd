/*
 * Shared target-match factory for role policy sets: the first getInstance call creates it and
 * registers a role subject match builder for URI values, and later calls return that same
 * instance.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import java.net.URI;

import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;

public class RolePolicySetTargetMatchBuilderFactory extends
		TargetMatchBuilderFactory {
	private static RolePolicySetTargetMatchBuilderFactory factory = null;
	
	private RolePolicySetTargetMatchBuilderFactory() {
		
	}
	
	public static RolePolicySetTargetMatchBuilderFactory getInstance() {
		if (factory==null) {
			factory = new RolePolicySetTargetMatchBuilderFactory();
			factory.registerSubjectMatchBuilder(URI.class,
					new RolePolicySetSubjectMatchBuilder());
		}
		return factory;
	}

}
