// Part of the small replacement of Sun's XACML 1.x library (served by no registry): combines the policy results of a PolicySet.
package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

public abstract class PolicyCombiningAlgorithm extends CombiningAlgorithm {

    public PolicyCombiningAlgorithm(URI identifier) {
        super(identifier);
    }

    /** policies is a List of AbstractPolicy. */
    public abstract Result combine(EvaluationCtx ctx, List policies);
}
