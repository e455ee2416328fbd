/*
 * Subject designator builder for anyURI values under the XACML 2.0 role attribute id, which
 * RBACRequestCtxBuilder also uses for role attributes.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import nbi.xmlsec.xacml.builder.AnyURISubjectAttributeDesignatorBuilder;

public class RolePolicySetSubjectAttributeDesignatorBuilder extends
		AnyURISubjectAttributeDesignatorBuilder {
	public static final String attributeId = "urn:oasis:names:tc:xacml:2.0:subject:role";
	public RolePolicySetSubjectAttributeDesignatorBuilder() {
		super(attributeId);
	}
}
