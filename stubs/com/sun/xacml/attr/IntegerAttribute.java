// Part of the small replacement of Sun's XACML 1.x library (served by no registry): integer value (held as a long).
package com.sun.xacml.attr;

import java.net.URI;

public class IntegerAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#integer";

    private Long value;

    public IntegerAttribute(long value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }
}
