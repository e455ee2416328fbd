// Part of the small replacement of Sun's XACML 1.x library (served by no registry): one request attribute (id, issuer, value).
package com.sun.xacml.ctx;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;

import java.net.URI;
import java.util.Objects;

public class Attribute {

    private URI id;
    private String issuer;
    private DateTimeAttribute issueInstant;
    private AttributeValue value;

    public Attribute(URI id, String issuer, DateTimeAttribute issueInstant, AttributeValue value) {
        this.id = id;
        this.issuer = issuer;
        this.issueInstant = issueInstant;
        this.value = value;
    }

    public URI getId() {
        return id;
    }

    /** The data type of the value. */
    public URI getType() {
        return value == null ? null : value.getType();
    }

    public AttributeValue getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Attribute)) {
            return false;
        }
        Attribute a = (Attribute) o;
        return Objects.equals(id, a.id) && Objects.equals(issuer, a.issuer) && Objects.equals(value, a.value);
    }

    public int hashCode() {
        return Objects.hash(id, issuer, value);
    }
}
