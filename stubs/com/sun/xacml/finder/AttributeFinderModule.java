// Part of the small replacement of Sun's XACML 1.x library (served by no registry): base of the modules an AttributeFinder
// asks; by default a module finds nothing (an empty bag).
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;

public abstract class AttributeFinderModule {

    /** designatorType is one of the AttributeDesignator *_TARGET constants. */
    public EvaluationResult findAttribute(URI type, URI id, int designatorType, EvaluationCtx ctx) {
        return new EvaluationResult(new BagAttribute(type, null));
    }
}
