/*
 * Fixes the action target and the action-id attribute for AttributeDesignatorBuilder; the data
 * type stays null until setType is called.
 */
package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AttributeDesignator;

/**
 * Builds designators of the <code>action-id</code> action attribute.
 */
public class ActionAttributeDesignatorBuilder extends AttributeDesignatorBuilder {
    public ActionAttributeDesignatorBuilder() {
        super(AttributeDesignator.ACTION_TARGET, "urn:oasis:names:tc:xacml:1.0:action:action-id");
    }
}
