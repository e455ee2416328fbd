// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a Rule (effect, optional description,
// target and condition). evaluate: target, then condition: true -> effect, false -> NotApplicable, error -> Indeterminate.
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
    private String description;
    private Target target;
    private Apply condition;

    /** effect is Result.DECISION_PERMIT or Result.DECISION_DENY; target and condition may be null. */
    public Rule(URI id, int effect, String description, Target target, Apply condition) {
        if (effect != Result.DECISION_PERMIT && effect != Result.DECISION_DENY) {
            throw new IllegalArgumentException("invalid rule effect " + effect);
        }
        this.id = id;
        this.effect = effect;
        this.description = description;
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
        if (target != null) {
            MatchResult match = target.match(ctx);
            if (match.getResult() == MatchResult.NO_MATCH) {
                return new Result(Result.DECISION_NOT_APPLICABLE);
            } else if (match.getResult() == MatchResult.INDETERMINATE) {
                return new Result(Result.DECISION_INDETERMINATE, match.getStatus());
            }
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
        if (description != null) {
            ps.println(indenter.makeString() + "<Description>" + EncodeUtil.escape(description) + "</Description>");
        }
        if (target != null) {
            target.encode(ps, indenter);
        }
        if (condition != null) {
            // always written as <Condition>, whatever the Apply was built as
            Apply c = condition.isCondition() ? condition : new Apply(condition.getFunction(), condition.getChildren(), true);
            c.encode(ps, indenter);
        }
        indenter.out();
        ps.println(indenter.makeString() + "</Rule>");
    }
}
