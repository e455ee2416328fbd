// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a Rule (effect, target and optional
// condition; no description). evaluate: target, then condition: true -> effect, false -> NotApplicable, error -> Indeterminate.
package com.sun.xacml;

import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;

public class Rule implements PolicyTreeElement {

    private URI id;
    private int effect;
    private Target target;
    private Apply condition;

    /** effect is Result.DECISION_PERMIT or Result.DECISION_DENY; description is not kept; condition may be null. */
    public Rule(URI id, int effect, String description, Target target, Apply condition) {
        this.id = id;
        this.effect = effect;
        this.target = target;
        this.condition = condition;
    }

    public URI getId() {
        return id;
    }

    public int getEffect() {
        return effect;
    }

    public Target getTarget() {
        return target;
    }

    public Apply getCondition() {
        return condition;
    }

    public Result evaluate(EvaluationCtx ctx) {
        // The target is matched without a null check, so a rule built with a null target fails
        // here; the library's Rule treats a null target as inherited from its policy and goes
        // straight to the condition.
        MatchResult match = target.match(ctx);
        if (match.getResult() == MatchResult.NO_MATCH) {
            return new Result(Result.DECISION_NOT_APPLICABLE);
        } else if (match.getResult() == MatchResult.INDETERMINATE) {
            return new Result(Result.DECISION_INDETERMINATE, match.getStatus());
        }
        if (condition == null) {
            return new Result(effect);
        }
        EvaluationResult r = condition.evaluate(ctx);
        if (r.indeterminate()) {
            return new Result(Result.DECISION_INDETERMINATE, r.getStatus());
        } else if (!(r.getAttributeValue() instanceof BooleanAttribute)) {
            return new Result(Result.DECISION_INDETERMINATE,
                Status.error(Status.STATUS_PROCESSING_ERROR, "condition of rule " + id + " is not boolean"));
        }
        return ((BooleanAttribute) r.getAttributeValue()).getValue().booleanValue()
            ? new Result(effect) : new Result(Result.DECISION_NOT_APPLICABLE);
    }

    public void encode(OutputStream out, Indenter indenter) {
        PrintStream ps = EncodeUtil.stream(out);
        ps.println(indenter.makeString() + "<Rule" + EncodeUtil.ns(indenter) + " RuleId=\""
            + EncodeUtil.escape(String.valueOf(id)) + "\" Effect=\"" + (effect == Result.DECISION_PERMIT ? "Permit" : "Deny") + "\">");
        indenter.in();
        target.encode(ps, indenter);
        if (condition != null) {
            condition.encode(ps, indenter);
        }
        indenter.out();
        ps.println(indenter.makeString() + "</Rule>");
    }
}
