// Part of the small replacement of Sun's XACML 1.x library (served by no registry): policy permit-overrides (XACML 1.x
// Appendix C): any Permit -> Permit; else any Deny -> Deny; else any Indeterminate -> Indeterminate; else NotApplicable.
package com.sun.xacml.combine;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

public class PermitOverridesPolicyAlg extends PolicyCombiningAlgorithm {

    public static final String algId = "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides";

    public PermitOverridesPolicyAlg() {
        super(URI.create(algId));
    }

    public Result combine(EvaluationCtx ctx, List policies) {
        Status error = null;
        boolean atLeastOneError = false;
        boolean atLeastOneDeny = false;
        for (Iterator it = policies.iterator(); it.hasNext();) {
            Result result = ((AbstractPolicy) it.next()).evaluate(ctx);
            int decision = result.getDecision();
            if (decision == Result.DECISION_PERMIT) {
                return result;
            } else if (decision == Result.DECISION_DENY) {
                atLeastOneDeny = true;
            } else if (decision == Result.DECISION_INDETERMINATE && !atLeastOneError) {
                error = result.getStatus();
                atLeastOneError = true;
            }
        }
        if (atLeastOneDeny) {
            return new Result(Result.DECISION_DENY);
        } else if (atLeastOneError) {
            return new Result(Result.DECISION_INDETERMINATE, error);
        }
        return new Result(Result.DECISION_NOT_APPLICABLE);
    }
}
