/*
 * Fixes the resource target and the resource-id attribute for AttributeDesignatorBuilder; the data
 * type stays null until setType is called.
 */
package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AttributeDesignator;

/**
 * Builds designators of the <code>resource-id</code> resource attribute.
 */
public class ResourceAttributeDesignatorBuilder extends AttributeDesignatorBuilder {
    public ResourceAttributeDesignatorBuilder() {
        super(AttributeDesignator.RESOURCE_TARGET, "urn:oasis:names:tc:xacml:1.0:resource:resource-id");
    }
}
