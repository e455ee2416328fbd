// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a value, or an error status.
package com.sun.xacml.cond;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.ctx.Status;

public class EvaluationResult {

    private AttributeValue value;
    private Status status;

    public EvaluationResult(AttributeValue value) {
        this.value = value;
    }

    public EvaluationResult(Status status) {
        this.status = status;
    }

    public AttributeValue getAttributeValue() {
        return value;
    }

    public Status getStatus() {
        return status;
    }

    public boolean indeterminate() {
        return status != null;
    }
}
