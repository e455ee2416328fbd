package nbi.xmlsec.xacml.parser;

import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.X500NameAttribute;

import java.net.URI;

import javax.security.auth.x500.X500Principal;

/**
 * Returns the {@link javax.security.auth.x500.X500Principal} object built
 * with the <code>X500Name</code> attribute.
 *
 * @see javax.security.auth.x500.X500Principal
 */
public class X500NameMatchParser extends TargetMatchParser {

    /**
     * Sets <code>targetMatch</code> to be the target match object
     * argument.
     *
     * @param targetMatch The target match object to parse.
     *
     * @see nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)
     */
    public X500NameMatchParser(TargetMatch targetMatch) {

        super(targetMatch);
    }

    /**
     * Default constructor.
     */
    public X500NameMatchParser() {

        super();
    }

    /**
     * This method parses the {@link com.sun.xacml.TargetMatch} object
     * specified in the constructor {@link nbi.xmlsec.xacml.parser.X500NameMatchParser#X500NameMatchParser(com.sun.xacml.TargetMatch)}
     * or set with
     * {@link nbi.xmlsec.xacml.parser.X500NameMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)}
     * and returns a {@link javax.security.auth.x500.X500Principal} object.
     *
     * @return If the attribute to be set as the <i>match value</i> parameter
     * is of type <code>x500Name</code>, then it returns its
     * {@link javax.security.auth.x500.X500Principal} value.
     * If the attribute to be set as the<i> match value</i> parameter is not
     * of type <code>x500Name</code>, then <code>null</code> is returned.
     *
     * @see nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)
     */
    public Object parseMatchValue() {

        X500Principal targetMatchValue = null;

        // Throws NullPointerException if no target match was set, as happens after the no-argument
        // constructor. The type must equal the x500Name data-type URN exactly.
        if (super.getMatchValue().getType().
               equals(URI.create("urn:oasis:names:tc:xacml:1.0:data-type:x500Name"))) {

            // The data type of the returned object is the same as
            // the data type of the match value attribute of the
            // match or of one of its subclasses.
            targetMatchValue = ((X500NameAttribute)super.getMatchValue()).getValue();
        }

        // Null here means the match value has a type other than x500Name.
        return targetMatchValue;
    }

}
