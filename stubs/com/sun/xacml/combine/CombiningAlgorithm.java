// Part of the small replacement of Sun's XACML 1.x library (served by no registry): base of the combining algorithms.
package com.sun.xacml.combine;

import java.net.URI;

public abstract class CombiningAlgorithm {

    private URI identifier;

    public CombiningAlgorithm(URI identifier) {
        this.identifier = identifier;
    }

    public URI getIdentifier() {
        return identifier;
    }
}
