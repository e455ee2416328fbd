/*
 * Resource designator builder whose designators carry the anyURI data type, used by
 * RoleResourceMatchBuilder for role matches.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import nbi.xmlsec.xacml.builder.ResourceAttributeDesignatorBuilder;

public class RoleResourceAttributeDesignatorBuilder extends
		ResourceAttributeDesignatorBuilder {
	public RoleResourceAttributeDesignatorBuilder() {
		super();
		setType("http://www.w3.org/2001/XMLSchema#anyURI");
	}
}
