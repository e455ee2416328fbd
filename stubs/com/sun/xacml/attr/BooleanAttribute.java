// Part of the small replacement of Sun's XACML 1.x library (served by no registry): boolean value.
package com.sun.xacml.attr;

import java.net.URI;

public class BooleanAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#boolean";

    private Boolean value;

    public BooleanAttribute(boolean value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }
}
