// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a PolicySet of Policy, PolicySet and
// PolicyReference children.
package com.sun.xacml;

import com.sun.xacml.combine.PolicyCombiningAlgorithm;
import com.sun.xacml.ctx.Result;

import java.io.OutputStream;
import java.net.URI;
import java.util.List;

public class PolicySet extends AbstractPolicy {

    /** policies is a List of AbstractPolicy. */
    public PolicySet(URI id, PolicyCombiningAlgorithm combiningAlg, Target target, List policies) {
        super(id, combiningAlg, target, policies);
    }

    protected Result combine(EvaluationCtx ctx) {
        return ((PolicyCombiningAlgorithm) getCombiningAlg()).combine(ctx, getChildren());
    }

    public void encode(OutputStream out, Indenter indenter) {
        encode(out, indenter, "PolicySet", "PolicySetId", "PolicyCombiningAlgId");
    }
}
