// Part of the small replacement of Sun's XACML 1.x library (served by no registry): rule deny-overrides (XACML 1.x Appendix C).
package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

public class DenyOverridesRuleAlg extends RuleCombiningAlgorithm {

    public static final String algId = "urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:deny-overrides";

    public DenyOverridesRuleAlg() {
        super(URI.create(algId));
    }

    public Result combine(EvaluationCtx ctx, List rules) {
        return PermitOverridesRuleAlg.combine(ctx, rules, Result.DECISION_DENY);
    }
}
