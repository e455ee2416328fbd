package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.X500NameAttribute;

import javax.security.auth.x500.X500Principal;

/**
 * Builds a {@link com.sun.xacml.TargetMatch} java object with
 * <code>X500Name</code> attributes and returns it.
 */
public class X500NameSubjectMatchBuilder extends SubjectMatchBuilder {

    /**
     * Calls
     * {@link nbi.xmlsec.xacml.builder.X500NameSubjectMatchBuilder#X500NameSubjectMatchBuilder(X500Principal)}
     * with <code>null</code> as parameter.
     */
    public X500NameSubjectMatchBuilder() {

        // A null subject makes createMatchValue return null until setAttribute supplies a
        // principal.
        this(null);
    }

    /**
     * Create a subject match builder with the <i>match value</i> parameter
     * set to <code>subject</code> and the match function set to the
     * <code>urn:oasis:names:tc:xacml:1.0:function:x500Name-equal</code>
     * function if <code>regExMatch</code>is <code>false</code> or to
     * <code>urn:oasis:names:tc:xacml:1.0:function:x500Name-match</code> if
     * <code>regExMatch</code> is <code>true</code>.
     *
     * @param subject The principal used as <i>match value</i>.
     *
     * @param regExMatch Whether the <code>x500Name-match</code> function
     * is used instead of <code>x500Name-equal</code>.
     *
     * @see nbi.xmlsec.xacml.builder.X500NameSubjectAttributeDesignatorBuilder#X500NameSubjectAttributeDesignatorBuilder()
     */
    public X500NameSubjectMatchBuilder(X500Principal subject, boolean regExMatch) {

        // true selects the x500Name-match function and false selects x500Name-equal. Apart from
        // the function, this builds the same match as the one-argument constructor.
        super(regExMatch?
                 "urn:oasis:names:tc:xacml:1.0:function:x500Name-match":
                 "urn:oasis:names:tc:xacml:1.0:function:x500Name-equal");

        // Throws ClassCastException if the designator builder's getInstance returns anything other
        // than an AttributeDesignator.
        setMatchEvaluatable((AttributeDesignator)new
                            X500NameSubjectAttributeDesignatorBuilder().getInstance());

        setAttribute(subject);
    }

    /**
     * Create a subject match builder with the <i>match value</i> parameter
     * set to <code>subject</code> and the match function set to the
     * <code>urn:oasis:names:tc:xacml:1.0:function:x500Name-equal</code>
     * function.
     *
     * @param subject It is transformed into
     * an {@link com.sun.xacml.attr.X500NameAttribute} java object and set
     * to be the match value parameter.
     *
     * @see nbi.xmlsec.xacml.builder.X500NameSubjectAttributeDesignatorBuilder#X500NameSubjectAttributeDesignatorBuilder()
     */
    public X500NameSubjectMatchBuilder(X500Principal subject) {

        super("urn:oasis:names:tc:xacml:1.0:function:x500Name-equal");

        setMatchEvaluatable((AttributeDesignator)new
                            X500NameSubjectAttributeDesignatorBuilder().getInstance());

        setAttribute(subject);
    }

    /**
     * Narrows the argument to X500Principal. The factory still reaches the inherited
     * setAttribute(Object), so whatever is stored must be an X500Principal for createMatchValue to
     * cast it.
     */
    public void setAttribute(X500Principal subjectName) {

        super.setAttribute(subjectName);
    }

    /**
     * Returns a {@link com.sun.xacml.attr.X500NameAttribute} java
     * object initialized with the {@link javax.security.auth.x500.X500Principal}
     * attribute, or <code>null</code> if no attribute is set.
     */
    public AttributeValue createMatchValue() {

        // Builds a new X500NameAttribute on every call. A null attribute gives a null match value
        // rather than an exception.
        return (this.attribute!=null)?
                   new X500NameAttribute((X500Principal)this.attribute):
                   null;
    }
}
