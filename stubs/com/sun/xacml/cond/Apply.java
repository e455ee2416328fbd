// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a function applied to evaluated
// arguments; written as <Condition> when it is a rule's condition, else as <Apply>.
package com.sun.xacml.cond;

import com.sun.xacml.EncodeUtil;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Indenter;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Apply implements Evaluatable {

    private Function function;
    private List evals;
    private boolean isCondition;

    public Apply(Function function, List evals, boolean isCondition) {
        this.function = function;
        this.evals = evals == null ? new ArrayList() : evals;
        this.isCondition = isCondition;
    }

    public URI getType() {
        return function.getReturnType();
    }

    public EvaluationResult evaluate(EvaluationCtx ctx) {
        return function.evaluate(evals, ctx);
    }

    public void encode(OutputStream out, Indenter indenter) {
        PrintStream ps = EncodeUtil.stream(out);
        String tag = isCondition ? "Condition" : "Apply";
        ps.println(indenter.makeString() + "<" + tag + " FunctionId=\""
            + EncodeUtil.escape(function.getIdentifier().toString()) + "\">");
        indenter.in();
        for (Iterator it = evals.iterator(); it.hasNext();) {
            ((Evaluatable) it.next()).encode(ps, indenter);
        }
        indenter.out();
        ps.println(indenter.makeString() + "</" + tag + ">");
    }
}
