// Part of the small replacement of Sun's XACML 1.x library (served by no registry): minimal AttributeSelector; XPath
// selection is not supported, so it always yields an empty bag (or a missing-attribute error if the value must be present).
package com.sun.xacml.attr;

import com.sun.xacml.EncodeUtil;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Indenter;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.ctx.Status;

import java.io.OutputStream;
import java.net.URI;

public class AttributeSelector implements Evaluatable {

    private URI type;
    private String contextPath;
    private boolean mustBePresent;

    public AttributeSelector(URI type, String contextPath, boolean mustBePresent) {
        this.type = type;
        this.contextPath = contextPath;
        this.mustBePresent = mustBePresent;
    }

    public URI getType() {
        return type;
    }

    public EvaluationResult evaluate(EvaluationCtx ctx) {
        if (mustBePresent) {
            return new EvaluationResult(Status.error(Status.STATUS_MISSING_ATTRIBUTE,
                "attribute selectors are not supported: " + contextPath));
        }
        return new EvaluationResult(new BagAttribute(type, null));
    }

    public void encode(OutputStream out, Indenter indenter) {
        EncodeUtil.stream(out).println(indenter.makeString() + "<AttributeSelector RequestContextPath=\""
            + EncodeUtil.escape(contextPath) + "\" DataType=\"" + EncodeUtil.escape(String.valueOf(type)) + "\""
            + (mustBePresent ? " MustBePresent=\"true\"" : "") + "/>");
    }
}
