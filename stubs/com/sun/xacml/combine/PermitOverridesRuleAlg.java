// Part of the small replacement of Sun's XACML 1.x library (served by no registry): rule permit-overrides (XACML 1.x
// Appendix C). DenyOverridesRuleAlg is the same with the two effects swapped.
package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Rule;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

public class PermitOverridesRuleAlg extends RuleCombiningAlgorithm {

    public static final String algId = "urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides";

    public PermitOverridesRuleAlg() {
        super(URI.create(algId));
    }

    public Result combine(EvaluationCtx ctx, List rules) {
        return combine(ctx, rules, Result.DECISION_PERMIT);
    }

    /**
     * win: the decision that overrides. Any win -> win; else an Indeterminate rule whose effect is win -> Indeterminate;
     * else any other decision (the opposite effect) -> it; else any Indeterminate -> Indeterminate; else NotApplicable.
     */
    static Result combine(EvaluationCtx ctx, List rules, int win) {
        Status error = null;
        boolean atLeastOneError = false;
        boolean potentialWin = false;
        boolean atLeastOneLose = false;
        for (Iterator it = rules.iterator(); it.hasNext();) {
            Rule rule = (Rule) it.next();
            Result result = rule.evaluate(ctx);
            int decision = result.getDecision();
            if (decision == win) {
                return result;
            } else if (decision == Result.DECISION_INDETERMINATE) {
                error = atLeastOneError ? error : result.getStatus();
                atLeastOneError = true;
                potentialWin |= rule.getEffect() == win;
            } else if (decision != Result.DECISION_NOT_APPLICABLE) {
                atLeastOneLose = true;
            }
        }
        if (potentialWin) {
            return new Result(Result.DECISION_INDETERMINATE, error);
        } else if (atLeastOneLose) {
            return new Result(win == Result.DECISION_PERMIT ? Result.DECISION_DENY : Result.DECISION_PERMIT);
        } else if (atLeastOneError) {
            return new Result(Result.DECISION_INDETERMINATE, error);
        }
        return new Result(Result.DECISION_NOT_APPLICABLE);
    }
}
