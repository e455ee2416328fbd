// Part of the small replacement of Sun's XACML 1.x library (served by no registry): x500Name value (RFC 2253 text).
package com.sun.xacml.attr;

import javax.security.auth.x500.X500Principal;
import java.net.URI;

public class X500NameAttribute extends AttributeValue {

    public static final String identifier = "urn:oasis:names:tc:xacml:1.0:data-type:x500Name";

    private X500Principal value;

    public X500NameAttribute(X500Principal value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public X500Principal getValue() {
        return value;
    }

    public String encode() {
        return value.getName();
    }
}
