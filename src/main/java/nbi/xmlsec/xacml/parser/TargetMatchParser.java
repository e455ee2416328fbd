package nbi.xmlsec.xacml.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.Function;

/**
 * Parser class that extracts the <i>match value</i> parameter from a
 * {@link com.sun.xacml.TargetMatch} java object. Each sub-class is responsible
 * in parameterizing the <i>match value</i> parameter.
 *
 * @see nbi.xmlsec.xacml.parser.TargetMatchParserFactory
 */
public abstract class TargetMatchParser {

    /**
     * Parameter that contains the actual target match object.
     */
    TargetMatch targetMatch = null;

    /**
     * Default constructor.
     */
    public TargetMatchParser() {}

    /**
     * Creates a target match parser and set <code>targetMatch</code>
     * to be its target match object parameter.
     *
     * @param targetMatch target match object parameter to be set at the
     * creation of this object.
     */
    public TargetMatchParser(TargetMatch targetMatch) {

        // Goes through setTargetMatch, so a subclass override of that method also runs during
        // construction.
        setTargetMatch(targetMatch);
    }

    /**
     * Should be implemented by sub-classes and called by developers when
     * the <i>match value</i> parameter of the target match object is to
     * be retrieved.
     *
     * @return The <i>match value</i> parameter of this target match object.
     *
     * @throws ParsingException If <i>match value</i> cannot be parsed.
     */
    public abstract Object parseMatchValue() throws ParsingException;


    /**
     * Can be called by developers to retrieve the <i>match evaluatable</i>
     * parameter.
     *
     * @see com.sun.xacml.TargetMatch#getMatchEvaluatable()
     */
    public Evaluatable getMatchEvaluatable() {

        // This and the other getters read the current target match and throw NullPointerException
        // if none has been set.
        return this.targetMatch.getMatchEvaluatable();
    }

    /**
     * Can be called by developers to retrieve the <i>match function</i>
     * parameter.
     *
     * @see com.sun.xacml.TargetMatch#getMatchFunction()
     */
    public Function getMatchFunction() {

        return this.targetMatch.getMatchFunction();
    }

    /**
     * Can be called by developers to retrieve the <i>match value</i>
     * parameter.
     *
     * @see com.sun.xacml.TargetMatch#getMatchValue()
     */
    public AttributeValue getMatchValue() {

        return this.targetMatch.getMatchValue();
    }

    /**
     * Can be called by developers to retrieve the type of this target
     * match parameter.
     *
     * @see com.sun.xacml.TargetMatch#getType()
     */
    public int getType() {

        return this.targetMatch.getType();
    }

    /**
     * Sets the target match object to be parsed to this class in order
     * to retrieve the <i>match value</i> parameter.
     *
     * @param targetMatch The target match object to set to be used within
     * the {@link nbi.xmlsec.xacml.parser.TargetMatchParser#parseMatchValue()}.
     */
    public void setTargetMatch(TargetMatch targetMatch) {

        // Replaces the match that later calls parse. The factory calls this on the one shared
        // registered instance.
        this.targetMatch = targetMatch;
    }
}
