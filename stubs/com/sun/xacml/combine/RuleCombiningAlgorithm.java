// Part of the small replacement of Sun's XACML 1.x library (served by no registry): combines the Rule results of a Policy.
package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

public abstract class RuleCombiningAlgorithm extends CombiningAlgorithm {

    public RuleCombiningAlgorithm(URI identifier) {
        super(identifier);
    }

    /** rules is a List of Rule. */
    public abstract Result combine(EvaluationCtx ctx, List rules);
}
