/*
 * Action match builder that compares the action with anyURI-equal against the fixed enable-role
 * action URI.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;

import java.net.URI;

import nbi.xmlsec.xacml.builder.ActionMatchBuilder;
import nbi.xmlsec.xacml.profile.rbac.Assignment;

public class EnableRoleActionMatchBuilder extends ActionMatchBuilder {
	public EnableRoleActionMatchBuilder() {
		super("urn:oasis:names:tc:xacml:1.0:function:anyURI-equal");
		super.setMatchEvaluatable((AttributeDesignator) new EnableRoleActionAttributeDesignatorBuilder().getInstance());
		// This goes to super directly because this class's setAttribute override ignores its
		// argument, so this call is the only way the value gets stored.
		super.setAttribute(Assignment.enableRoleActionId);
	}
	@Override
	public AttributeValue createMatchValue() {
		return attribute!=null? new AnyURIAttribute((URI)attribute):null;
	}
	@Override
	public void setAttribute(Object attribute) {
}
}
