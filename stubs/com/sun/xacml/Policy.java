// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a Policy of Rules.
package com.sun.xacml;

import com.sun.xacml.combine.RuleCombiningAlgorithm;
import com.sun.xacml.ctx.Result;

import java.io.OutputStream;
import java.net.URI;
import java.util.List;

public class Policy extends AbstractPolicy {

    /** rules is a List of Rule. */
    public Policy(URI id, RuleCombiningAlgorithm combiningAlg, Target target, List rules) {
        super(id, combiningAlg, target, rules);
    }

    protected Result combine(EvaluationCtx ctx) {
        return ((RuleCombiningAlgorithm) getCombiningAlg()).combine(ctx, getChildren());
    }

    public void encode(OutputStream out, Indenter indenter) {
        encode(out, indenter, "Policy", "PolicyId", "RuleCombiningAlgId");
    }
}
