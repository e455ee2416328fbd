// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a request subject (category + attribute set).
package com.sun.xacml.ctx;

import java.net.URI;
import java.util.Objects;
import java.util.Set;

public class Subject {

    public static final URI DEFAULT_CATEGORY = URI.create("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");

    private URI category = DEFAULT_CATEGORY;
    private Set attributes;

    public Subject(Set attributes) {
        this.attributes = attributes;
    }

    public URI getCategory() {
        return category;
    }

    public Set getAttributes() {
        return attributes;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Subject)) {
            return false;
        }
        Subject s = (Subject) o;
        return category.equals(s.category) && Objects.equals(attributes, s.attributes);
    }

    public int hashCode() {
        return Objects.hash(category, attributes);
    }
}
