package nbi.xmlsec.xacml.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.AnyURIAttribute;

import java.net.URI;

/**
 * Returns the {@link java.net.URI} object built with the
 * <code>anyURI</code> attribute.
 */
public class AnyURIMatchParser extends TargetMatchParser {

    /**
     * Default constructor.
     */
    public AnyURIMatchParser() {}

    /**
     * Creates a AnyURIMatchParser with
     * {@link nbi.xmlsec.xacml.parser.AnyURIMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)}
     * and set it to be the target match object parameter.
     *
     * @param match The target match object to parse.
     */
    public AnyURIMatchParser(TargetMatch match) {

        super(match);
    }

    /**
     * This method parses the {@link com.sun.xacml.TargetMatch} object
     * specified in the constructor {@link nbi.xmlsec.xacml.parser.AnyURIMatchParser#AnyURIMatchParser(com.sun.xacml.TargetMatch)}
     * or set with
     * {@link nbi.xmlsec.xacml.parser.AnyURIMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)}
     * and returns a {@link java.net.URI} object.
     *
     * @return If the attribute to be set as the <i>match value</i> parameter
     * is of type <code>anyURI</code>, then it returns a {@link java.net.URI}
     * of the string representation of the <code>anyURI</code> attribute.
     * If the attribute to be set as the<i> match value</i> parameter is not
     * of type <code>anyURI</code>, then <code>null</code> is returned.
     *
     * @throws  ParsingException If the attribute to be use as the <i>match
     * value</i> parameter cannot be parsed.
     *
     * @see nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)
     */
    public Object parseMatchValue() throws ParsingException {

        URI targetMatchValue = null;

        // Throws NullPointerException if no target match was set, as happens after the no-argument
        // constructor. The type URI must equal the XML Schema anyURI identifier exactly.
        if (super.getMatchValue().getType().
               equals(URI.create("http://www.w3.org/2001/XMLSchema#anyURI"))) {

            // The data type of the returned object is the same as
            // the data type of the match value attribute of the
            // match or of one of its subclasses.
            targetMatchValue = ((AnyURIAttribute)super.getMatchValue()).getValue();
        }

        // Null here means the match value has a type other than anyURI.
        return targetMatchValue;
    }

}
