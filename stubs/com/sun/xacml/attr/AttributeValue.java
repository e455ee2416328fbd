// Part of the small replacement of Sun's XACML 1.x library (served by no registry): base of the typed attribute values.
package com.sun.xacml.attr;

import com.sun.xacml.EncodeUtil;
import com.sun.xacml.Indenter;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.EvaluationCtx;

import java.io.OutputStream;
import java.net.URI;
import java.util.Objects;

public abstract class AttributeValue implements Evaluatable {

    private URI type;

    protected AttributeValue(URI type) {
        this.type = type;
    }

    /** The data type URI. */
    public URI getType() {
        return type;
    }

    /** The Java value (String, URI, X500Principal, Boolean, Long, LocalTime, ...); subclasses narrow it. */
    public abstract Object getValue();

    /** The text form as written in XML. */
    public abstract String encode();

    public EvaluationResult evaluate(EvaluationCtx ctx) {
        return new EvaluationResult(this);
    }

    public void encode(OutputStream out, Indenter indenter) {
        EncodeUtil.stream(out).println(indenter.makeString() + "<AttributeValue DataType=\""
            + EncodeUtil.escape(type.toString()) + "\">" + EncodeUtil.escape(encode()) + "</AttributeValue>");
    }

    public boolean equals(Object o) {
        if (!(o instanceof AttributeValue)) {
            return false;
        }
        AttributeValue v = (AttributeValue) o;
        return type.equals(v.type) && Objects.equals(getValue(), v.getValue());
    }

    public int hashCode() {
        return Objects.hash(type, getValue());
    }

    public String toString() {
        return encode();
    }
}
