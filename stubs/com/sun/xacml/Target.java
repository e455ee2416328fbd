// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the Subjects/Resources/Actions of a
// rule or policy. Each section is null (= any) or a List of match sets (OR); a match set is a List of TargetMatch (AND).
package com.sun.xacml;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class Target {

    private List subjects;
    private List resources;
    private List actions;

    public Target(List subjects, List resources, List actions) {
        this.subjects = subjects;
        this.resources = resources;
        this.actions = actions;
    }

    public List getSubjects() {
        return subjects;
    }

    public List getResources() {
        return resources;
    }

    public List getActions() {
        return actions;
    }

    /** MATCH when every section matches; NO_MATCH when one does not; else INDETERMINATE. */
    public MatchResult match(EvaluationCtx ctx) {
        List[] sections = {subjects, resources, actions};
        MatchResult error = null;
        // All three sections are always checked, so a later NO_MATCH wins over an earlier
        // INDETERMINATE; the library's Target returns at the first section whose result is not
        // MATCH.
        for (int i = 0; i < sections.length; i++) {
            MatchResult r = matchSection(sections[i], ctx);
            if (r.getResult() == MatchResult.NO_MATCH) {
                return r;
            } else if (r.getResult() == MatchResult.INDETERMINATE && error == null) {
                error = r;
            }
        }
        return error == null ? new MatchResult(MatchResult.MATCH) : error;
    }

    private static MatchResult matchSection(List section, EvaluationCtx ctx) {
        if (section == null) {
            return new MatchResult(MatchResult.MATCH);
        }
        MatchResult error = null;
        for (Iterator sets = section.iterator(); sets.hasNext();) {
            // all matches of a set must match
            MatchResult setResult = new MatchResult(MatchResult.MATCH);
            for (Iterator it = ((List) sets.next()).iterator(); it.hasNext();) {
                MatchResult r = ((TargetMatch) it.next()).match(ctx);
                if (r.getResult() == MatchResult.NO_MATCH) {
                    setResult = r;
                    break;
                } else if (r.getResult() == MatchResult.INDETERMINATE && setResult.getResult() == MatchResult.MATCH) {
                    setResult = r;
                }
            }
            if (setResult.getResult() == MatchResult.MATCH) {
                return setResult;
            } else if (setResult.getResult() == MatchResult.INDETERMINATE && error == null) {
                error = setResult;
            }
        }
        return error == null ? new MatchResult(MatchResult.NO_MATCH) : error;
    }

    public void encode(OutputStream out, Indenter indenter) {
        PrintStream ps = EncodeUtil.stream(out);
        List[] sections = {subjects, resources, actions};
        ps.println(indenter.makeString() + "<Target>");
        indenter.in();
        for (int i = 0; i < sections.length; i++) {
            String name = TargetMatch.NAMES[i];
            ps.println(indenter.makeString() + "<" + name + "s>");
            indenter.in();
            if (sections[i] == null) {
                ps.println(indenter.makeString() + "<Any" + name + "/>");
            } else {
                for (Iterator sets = sections[i].iterator(); sets.hasNext();) {
                    ps.println(indenter.makeString() + "<" + name + ">");
                    indenter.in();
                    for (Iterator it = ((List) sets.next()).iterator(); it.hasNext();) {
                        ((TargetMatch) it.next()).encode(ps, indenter);
                    }
                    indenter.out();
                    ps.println(indenter.makeString() + "</" + name + ">");
                }
            }
            indenter.out();
            ps.println(indenter.makeString() + "</" + name + "s>");
        }
        indenter.out();
        ps.println(indenter.makeString() + "</Target>");
    }
}
