// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the bag of request values with one id and data type in one category.
package com.sun.xacml.attr;

import com.sun.xacml.EncodeUtil;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Indenter;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.ctx.Status;

import java.io.OutputStream;
import java.net.URI;

public class AttributeDesignator implements Evaluatable {

    public static final int SUBJECT_TARGET = 0;
    public static final int RESOURCE_TARGET = 1;
    public static final int ACTION_TARGET = 2;
    public static final int ENVIRONMENT_TARGET = 3;

    /** XML element names, indexed by target. */
    public static final String[] ELEMENT_NAMES = {"SubjectAttributeDesignator",
        "ResourceAttributeDesignator", "ActionAttributeDesignator", "EnvironmentAttributeDesignator"};

    private int target;
    private URI type;
    private URI id;
    private boolean mustBePresent;

    /**
     * Unlike the library's designator, this one takes no issuer or subject category and has no
     * getters for its id, category or mustBePresent flag.
     */
    public AttributeDesignator(int target, URI type, URI id, boolean mustBePresent) {
        this.target = target;
        this.type = type;
        this.id = id;
        this.mustBePresent = mustBePresent;
    }

    /** The data type. */
    public URI getType() {
        return type;
    }

    public EvaluationResult evaluate(EvaluationCtx ctx) {
        EvaluationResult result = ctx.getAttribute(target, type, id);
        if (!result.indeterminate() && mustBePresent && ((BagAttribute) result.getAttributeValue()).isEmpty()) {
            return new EvaluationResult(Status.error(Status.STATUS_MISSING_ATTRIBUTE,
                "missing attribute " + id + " of type " + type));
        }
        return result;
    }

    public void encode(OutputStream out, Indenter indenter) {
        EncodeUtil.stream(out).println(indenter.makeString() + "<" + ELEMENT_NAMES[target] + " AttributeId=\""
            + EncodeUtil.escape(String.valueOf(id)) + "\" DataType=\"" + EncodeUtil.escape(String.valueOf(type)) + "\""
            + (mustBePresent ? " MustBePresent=\"true\"" : "") + "/>");
    }
}
