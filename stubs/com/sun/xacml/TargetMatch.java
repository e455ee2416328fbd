// Part of the small replacement of Sun's XACML 1.x library (served by no registry): one Subject/Resource/ActionMatch:
// function(value, item) over the bag the evaluatable yields.
package com.sun.xacml;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.Function;
import com.sun.xacml.ctx.Status;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TargetMatch {

    public static final int SUBJECT = 0;
    public static final int RESOURCE = 1;
    public static final int ACTION = 2;

    /** XML element names, indexed by type. */
    public static final String[] NAMES = {"Subject", "Resource", "Action"};

    private int type;
    private Function function;
    private Evaluatable eval;
    private AttributeValue value;

    public TargetMatch(int type, Function function, Evaluatable eval, AttributeValue value) {
        this.type = type;
        this.function = function;
        this.eval = eval;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Function getMatchFunction() {
        return function;
    }

    public Evaluatable getMatchEvaluatable() {
        return eval;
    }

    public AttributeValue getMatchValue() {
        return value;
    }

    public MatchResult match(EvaluationCtx ctx) {
        if (function == null || eval == null || value == null) {
            return new MatchResult(MatchResult.INDETERMINATE,
                Status.error(Status.STATUS_PROCESSING_ERROR, "incomplete " + NAMES[type] + "Match"));
        }
        EvaluationResult bag = eval.evaluate(ctx);
        if (bag.indeterminate()) {
            return new MatchResult(MatchResult.INDETERMINATE, bag.getStatus());
        }
        Status error = null;
        boolean failed = false;
        Iterator it = ((BagAttribute) bag.getAttributeValue()).iterator();
        while (it.hasNext()) {
            List args = new ArrayList(2);
            args.add(value);
            args.add(it.next());
            EvaluationResult r = function.evaluate(args, ctx);
            if (r.indeterminate()) {
                error = failed ? error : r.getStatus();
                failed = true;
            } else if (((Boolean) r.getAttributeValue().getValue()).booleanValue()) {
                return new MatchResult(MatchResult.MATCH);
            }
        }
        return !failed ? new MatchResult(MatchResult.NO_MATCH) : new MatchResult(MatchResult.INDETERMINATE, error);
    }

    public void encode(OutputStream out, Indenter indenter) {
        PrintStream ps = EncodeUtil.stream(out);
        ps.println(indenter.makeString() + "<" + NAMES[type] + "Match MatchId=\""
            + (function == null ? "" : EncodeUtil.escape(function.getIdentifier().toString())) + "\">");
        indenter.in();
        if (value != null) {
            value.encode(ps, indenter);
        }
        if (eval != null) {
            eval.encode(ps, indenter);
        }
        indenter.out();
        ps.println(indenter.makeString() + "</" + NAMES[type] + "Match>");
    }
}
