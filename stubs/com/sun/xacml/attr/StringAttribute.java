// Part of the small replacement of Sun's XACML 1.x library (served by no registry): string value.
package com.sun.xacml.attr;

import java.net.URI;

public class StringAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#string";

    private String value;

    public StringAttribute(String value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String encode() {
        return value;
    }
}
