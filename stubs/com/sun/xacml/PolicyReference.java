// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a PolicyIdReference or
// PolicySetIdReference, resolved through the PolicyFinder each time it is used (so it always sees the current file).
package com.sun.xacml;

import com.sun.xacml.combine.CombiningAlgorithm;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderResult;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the reference does not resolve, this getter and the getters for the target and children
 * below return null or an empty list; the library's PolicyReference throws a ProcessingException
 * from them instead.
 */
public class PolicyReference extends AbstractPolicy {

    public static final int POLICY_REFERENCE = 0;
    public static final int POLICYSET_REFERENCE = 1;

    private URI reference;
    private int referenceType;
    private PolicyFinder finder;

    public PolicyReference(URI reference, int referenceType, PolicyFinder finder) {
        this.reference = reference;
        this.referenceType = referenceType;
        this.finder = finder;
    }

    public URI getId() {
        return reference;
    }

    private PolicyFinderResult resolve() {
        if (finder == null) {
            return new PolicyFinderResult(Status.error(Status.STATUS_PROCESSING_ERROR,
                "no PolicyFinder to resolve " + reference));
        }
        return finder.findPolicy(reference, referenceType);
    }

    /** null when the reference cannot be resolved. */
    public CombiningAlgorithm getCombiningAlg() {
        AbstractPolicy policy = resolve().getPolicy();
        return policy == null ? null : policy.getCombiningAlg();
    }

    /** null when the reference cannot be resolved. */
    public Target getTarget() {
        AbstractPolicy policy = resolve().getPolicy();
        return policy == null ? null : policy.getTarget();
    }

    /** empty when the reference cannot be resolved. */
    public List getChildren() {
        AbstractPolicy policy = resolve().getPolicy();
        return policy == null ? new ArrayList() : policy.getChildren();
    }

    public MatchResult match(EvaluationCtx ctx) {
        PolicyFinderResult found = resolve();
        if (found.getPolicy() == null) {
            return new MatchResult(MatchResult.INDETERMINATE, status(found));
        }
        return found.getPolicy().match(ctx);
    }

    public Result evaluate(EvaluationCtx ctx) {
        PolicyFinderResult found = resolve();
        if (found.getPolicy() == null) {
            return new Result(Result.DECISION_INDETERMINATE, status(found));
        }
        return found.getPolicy().evaluate(ctx);
    }

    protected Result combine(EvaluationCtx ctx) {
        return evaluate(ctx);
    }

    private Status status(PolicyFinderResult found) {
        return found.getStatus() != null ? found.getStatus()
            : Status.error(Status.STATUS_PROCESSING_ERROR, "cannot resolve " + reference);
    }

    public void encode(OutputStream out, Indenter indenter) {
        String tag = referenceType == POLICY_REFERENCE ? "PolicyIdReference" : "PolicySetIdReference";
        EncodeUtil.stream(out).println(indenter.makeString() + "<" + tag + EncodeUtil.ns(indenter) + ">"
            + EncodeUtil.escape(String.valueOf(reference)) + "</" + tag + ">");
    }
}
