package nbi.xmlsec.xacml.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.StringAttribute;

import java.net.URI;

/**
 * Returns the {@link java.lang.String} object built with the
 * <code>string</code> attribute.
 */
public class StringMatchParser extends TargetMatchParser {

    /**
     * Default constructor.
     */
    public StringMatchParser() {}


    /**
     * Creates a StringMatchParser with
     * {@link nbi.xmlsec.xacml.parser.StringMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)}
     * and set it to be the target match object parameter.
     *
     * @param match The target match object to parse.
     *
     * @see nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)
     */
    public StringMatchParser(TargetMatch match) {

        // The match is stored through setTargetMatch, so the factory can later replace it on this
        // same instance.
        super(match);
    }


    /**
     * This method parses the {@link com.sun.xacml.TargetMatch} object
     * specified in the constructor {@link nbi.xmlsec.xacml.parser.StringMatchParser#StringMatchParser(com.sun.xacml.TargetMatch)}
     * or set with
     * {@link nbi.xmlsec.xacml.parser.StringMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)}
     * and returns a {@link java.lang.String} object.
     *
     * @return If the attribute to be set as the <i>match value</i> parameter
     * is of type <code>string</code>, then it returns a {@link java.lang.String}
     * of the string representation of the <code>string</code> attribute.
     * If the attribute to be set as the<i> match value</i> parameter is not
     * of type <code>string</code>, then <code>null</code> is returned.
     *
     * @throws  ParsingException If the attribute to be use as the <i>match
     * value</i> parameter cannot be parsed.
     *
     * @see nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(com.sun.xacml.TargetMatch)
     */
    public Object parseMatchValue() throws ParsingException {

        String targetMatchValue = null;

        // Throws NullPointerException if no target match was set, as happens after the no-argument
        // constructor. The type URI must equal the XML Schema string identifier exactly.
        if (super.getMatchValue().getType().
               equals(URI.create("http://www.w3.org/2001/XMLSchema#string"))) {

            // The data type of the returned object is the same as
            // the data type of the match value attribute of the
            // match or of one of its subclasses.
            targetMatchValue = ((StringAttribute)super.getMatchValue()).getValue();
        }

        // Null here means the match value has a type other than string, not that the string is
        // empty.
        return targetMatchValue;
    }
}
