/*
 * Action designator builder whose designators carry the anyURI data type, used for the enable-role
 * action match.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import nbi.xmlsec.xacml.builder.ActionAttributeDesignatorBuilder;

public class EnableRoleActionAttributeDesignatorBuilder extends
		ActionAttributeDesignatorBuilder {
	public EnableRoleActionAttributeDesignatorBuilder() {
		super();
		setType("http://www.w3.org/2001/XMLSchema#anyURI");
	}
}
