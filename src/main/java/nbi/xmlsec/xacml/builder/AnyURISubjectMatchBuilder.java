package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeValue;

import java.net.URI;

/**
 * Builds a {@link com.sun.xacml.TargetMatch} java object with
 * <code>anyURI</code> attributes, compared by the
 * <code>urn:oasis:names:tc:xacml:1.0:function:anyURI-equal</code> function.
 * Sub-classes set the <i>match evaluatable</i>.
 */
public class AnyURISubjectMatchBuilder extends SubjectMatchBuilder {
    public AnyURISubjectMatchBuilder() {
        super("urn:oasis:names:tc:xacml:1.0:function:anyURI-equal");
    }

    public void setAttribute(URI subject) {
        super.setAttribute(subject);
    }

    /**
     * Returns a {@link com.sun.xacml.attr.AnyURIAttribute} java object, or
     * <code>null</code> if no attribute is set.
     */
    public AttributeValue createMatchValue() {
        return (this.attribute!=null)?
                   new AnyURIAttribute((URI)this.attribute):
                   null;
    }
}
