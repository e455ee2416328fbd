package nbi.xmlsec.xacml.builder;

import com.sun.xacml.TargetMatch;
import com.sun.xacml.UnknownIdentifierException;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeSelector;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.Function;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.cond.FunctionTypeException;

import java.net.URI;

/**
 * This class builds {@link com.sun.xacml.TargetMatch} java objects.
 * Actually it is a middle class that parameters some of the parameters
 * of {@link com.sun.xacml.TargetMatch}. Each sub-class is responsible
 * in parameterize the <code>match value</code> parameter.
 */
public abstract class TargetMatchBuilder {

    /**
     * The target match type: subject, resource or action
     * (<code>-1</code> until set).
     */
    protected int type = -1;

    /**
     * The class' <i>match function</i> parameter.
     */
    protected Function function = null;

    /**
     * The class' <i>match evaluatable</i> parameter.
     */
    protected Evaluatable eval = null;

    /**
     * The class' <i>match value</i> parameter.
     */
    protected Object attribute = null;

    /**
     * Constructor with one parameter.
     *
     * @param type The target match type: subject, resource or action.
     */
    protected TargetMatchBuilder(int type) {
        // The match value stays null until setAttribute supplies one.
        this(type, null);
    }

    /**
     * Constructor with two parameters.
     *
     * @param type The target match type: subject, resource or action.
     *
     * @param attribute The target match's <i>match value</i> parameter.
     */
    protected TargetMatchBuilder(int type, Object attribute) {

        this.type = type;
        this.attribute = attribute;
    }

    /**
     * @return A {@link com.sun.xacml.TargetMatch} java object.
     */
    public TargetMatch getInstance() {

        // Reads function and eval as they are now, and they stay null unless the setters ran
        // first. createMatchValue runs again on every call, so each call yields a separate
        // TargetMatch.
        return new TargetMatch(type, function, eval, createMatchValue());
    }

    /**
     * Sets the target match's <i>match function</i> value parameter.
     *
     * @param functionId The URN of the function used as <i>match function</i>
     * parameter.
     *
     * @throws UnknownIdentifierException If the function cannot be found.
     * @throws FunctionTypeException If the function is not a valid matching
     * function. 
     */
    public void setMatchFunction(String functionId)
                                  throws UnknownIdentifierException,
                                         FunctionTypeException {

        // Looked up in the target function factory. If the lookup throws, the assignment does not
        // happen and the previous function stays in place.
        this.function =
            FunctionFactory.getTargetInstance().createFunction(functionId);
    }

    /**
     * Sets the target match's <i>match function</i> parameter.
     *
     * @param functionId The URI object of the function used as <i>match
     * function</i> parameter.
     *
     * @throws UnknownIdentifierException If the function cannot be found.
     * @throws FunctionTypeException If the function is not a valid matching
     * function.
     */
    public void setMatchFunction(URI functionId)
                                  throws UnknownIdentifierException,
                                         FunctionTypeException {

        // Same lookup as the String overload, keyed by a URI object.
        this.function =
            FunctionFactory.getTargetInstance().createFunction(functionId);
    }

    /**
     * Sets the target match's <i>match evaluatable</i> parameter.
     *
     * @param eval The {@link com.sun.xacml.attr.AttributeDesignator} object
     * against which the target match's <i>match value</i> is compared.
     */
    public void setMatchEvaluatable(AttributeDesignator eval) {

        this.eval = eval;
    }

    /**
     * Sets the target match's <i>match evaluatable</i> parameter.
     *
     * @param eval The {@link com.sun.xacml.attr.AttributeSelector} object
     * against which the target match's <i>match value</i> is compared.
     */
    public void setMatchEvaluatable(AttributeSelector eval) {

        this.eval = eval;
    }

    /**
     * This method must be implemented by all sub-classes. It creates
     * and returns the target match's <i>match value</i> parameter.
     *
     * @return An {@link com.sun.xacml.attr.AttributeValue} java object.
     */
    public abstract AttributeValue createMatchValue();



    /**
     * Accepts any Object, but each subclass's createMatchValue casts the stored value. The value
     * must therefore be of the type that subclass expects, or getInstance throws
     * ClassCastException.
     */
    protected void setAttribute(Object attribute) {
        this.attribute = attribute;
    }
}
