/*
 * Resource match builder that compares a resource against a role with anyURI-equal. It stores the
 * RoleValueIdentifier and converts it to its URI only when the match value is created.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;

import nbi.xmlsec.xacml.builder.ResourceMatchBuilder;
import nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier;

public class RoleResourceMatchBuilder extends ResourceMatchBuilder {
	public RoleResourceMatchBuilder() {
		this((RoleValueIdentifier)null);
	}
	public RoleResourceMatchBuilder(RoleValueIdentifier roleId) {
		super("urn:oasis:names:tc:xacml:1.0:function:anyURI-equal");
		setMatchEvaluatable((AttributeDesignator) new RoleResourceAttributeDesignatorBuilder().getInstance());
		setAttribute(roleId);
	}
	@Override
	public AttributeValue createMatchValue() {
		// A null role gives a null match value; any other stored attribute must be a
		// RoleValueIdentifier for the cast to succeed.
		return attribute!=null? new AnyURIAttribute(((RoleValueIdentifier)attribute).toURI()):null;
	}
	public void setAttribute(RoleValueIdentifier roleId) {
		super.setAttribute(roleId);
	}
}
