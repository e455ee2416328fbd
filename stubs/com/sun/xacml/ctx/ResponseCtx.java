// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the PDP's response, holding one Result.
package com.sun.xacml.ctx;

import java.util.HashSet;
import java.util.Set;

public class ResponseCtx {

    private Set results = new HashSet();

    public ResponseCtx(Result result) {
        results.add(result);
    }

    public Set getResults() {
        return results;
    }
}
