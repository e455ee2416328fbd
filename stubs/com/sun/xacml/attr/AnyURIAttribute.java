// Part of the small replacement of Sun's XACML 1.x library (served by no registry): anyURI value.
package com.sun.xacml.attr;

import java.net.URI;

public class AnyURIAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#anyURI";

    private URI value;

    public AnyURIAttribute(URI value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public URI getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }
}
