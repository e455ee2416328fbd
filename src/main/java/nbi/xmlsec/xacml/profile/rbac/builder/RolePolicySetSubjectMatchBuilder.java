/*
 * Subject match builder that compares the request's role attribute, as anyURI, against one role
 * URI given directly or taken from a RoleValueIdentifier.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.attr.AttributeDesignator;

import java.net.URI;

import nbi.xmlsec.xacml.builder.AnyURISubjectMatchBuilder;
import nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier;

public class RolePolicySetSubjectMatchBuilder extends AnyURISubjectMatchBuilder {
	public RolePolicySetSubjectMatchBuilder() {
		// The cast picks the URI constructor, since a bare null would fit both one-argument
		// constructors.
		this((URI)null);
	}
	public RolePolicySetSubjectMatchBuilder(RoleValueIdentifier roleId) {
		this(roleId.toURI());
	}
	public RolePolicySetSubjectMatchBuilder(URI roleId) {
		super();
		super.setMatchEvaluatable((AttributeDesignator) new RolePolicySetSubjectAttributeDesignatorBuilder().getInstance());
		setAttribute(roleId);
	}
	
}
