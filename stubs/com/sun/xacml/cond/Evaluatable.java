// Part of the small replacement of Sun's XACML 1.x library (served by no registry): anything that evaluates to a value or bag.
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Indenter;

import java.io.OutputStream;
import java.net.URI;

public interface Evaluatable {

    URI getType();

    EvaluationResult evaluate(EvaluationCtx ctx);

    void encode(OutputStream out, Indenter indenter);
}
