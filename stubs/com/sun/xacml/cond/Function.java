// Part of the small replacement of Sun's XACML 1.x library (served by no registry): an XACML function.
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;

import java.net.URI;
import java.util.List;

public interface Function {

    URI getIdentifier();

    URI getReturnType();

    /** inputs are Evaluatables (AttributeValue, AttributeDesignator, Apply, ...). */
    EvaluationResult evaluate(List inputs, EvaluationCtx ctx);
}
