// Part of the small replacement of Sun's XACML 1.x library (served by no registry): base of Policy, PolicySet and PolicyReference.
package com.sun.xacml;

import com.sun.xacml.combine.CombiningAlgorithm;
import com.sun.xacml.ctx.Result;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPolicy implements PolicyTreeElement {

    private URI id;
    private CombiningAlgorithm combiningAlg;
    private Target target;
    private List children;

    /** For PolicyReference, which overrides every getter. */
    protected AbstractPolicy() {
    }

    protected AbstractPolicy(URI id, CombiningAlgorithm combiningAlg, Target target, List children) {
        this.id = id;
        this.combiningAlg = combiningAlg;
        this.target = target;
        this.children = Collections.unmodifiableList(children == null ? new ArrayList() : new ArrayList(children));
    }

    public URI getId() {
        return id;
    }

    public CombiningAlgorithm getCombiningAlg() {
        return combiningAlg;
    }

    public Target getTarget() {
        return target;
    }

    /** Rules of a Policy, or policies of a PolicySet. */
    public List getChildren() {
        return children;
    }

    public MatchResult match(EvaluationCtx ctx) {
        return target.match(ctx);
    }

    public Result evaluate(EvaluationCtx ctx) {
        MatchResult match = match(ctx);
        if (match.getResult() == MatchResult.NO_MATCH) {
            return new Result(Result.DECISION_NOT_APPLICABLE);
        } else if (match.getResult() == MatchResult.INDETERMINATE) {
            return new Result(Result.DECISION_INDETERMINATE, match.getStatus());
        }
        return combine(ctx);
    }

    /** Applies the combining algorithm to the children. */
    protected abstract Result combine(EvaluationCtx ctx);

    /** Writes <tag idAttr=".." algAttr=".."> with the target and the children. */
    protected void encode(OutputStream out, Indenter indenter, String tag, String idAttr, String algAttr) {
        PrintStream ps = EncodeUtil.stream(out);
        ps.println(indenter.makeString() + "<" + tag + EncodeUtil.ns(indenter) + " " + idAttr + "=\""
            + EncodeUtil.escape(String.valueOf(id)) + "\" " + algAttr + "=\""
            + EncodeUtil.escape(combiningAlg.getIdentifier().toString()) + "\">");
        indenter.in();
        target.encode(ps, indenter);
        for (Iterator it = children.iterator(); it.hasNext();) {
            ((PolicyTreeElement) it.next()).encode(ps, indenter);
        }
        indenter.out();
        ps.println(indenter.makeString() + "</" + tag + ">");
    }
}
