// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the policy decision point. It finds
// the one applicable policy through the PolicyFinder and evaluates the request against it.
package com.sun.xacml;

import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderResult;

public class PDP {

    private AttributeFinder attributeFinder;
    private PolicyFinder policyFinder;

    /** Initialises the policy finder, which makes its modules load their policies. */
    public PDP(PDPConfig config) {
        this.attributeFinder = config.getAttributeFinder();
        this.policyFinder = config.getPolicyFinder();
        policyFinder.init();
    }

    public ResponseCtx evaluate(RequestCtx request) {
        EvaluationCtx ctx = new EvaluationCtx(request, attributeFinder);
        PolicyFinderResult found = policyFinder.findPolicy(ctx);
        if (found.indeterminate()) {
            return new ResponseCtx(new Result(Result.DECISION_INDETERMINATE, found.getStatus()));
        } else if (found.notApplicable()) {
            return new ResponseCtx(new Result(Result.DECISION_NOT_APPLICABLE));
        }
        return new ResponseCtx(found.getPolicy().evaluate(ctx));
    }
}
