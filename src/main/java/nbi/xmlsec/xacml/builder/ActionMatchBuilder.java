package nbi.xmlsec.xacml.builder;

import com.sun.xacml.TargetMatch;

import org.apache.log4j.Logger;

/**
 * Builds action target matches with a fixed <i>match function</i>; the
 * sub-classes set the <i>match evaluatable</i> and the <i>match value</i>.
 */
public abstract class ActionMatchBuilder extends TargetMatchBuilder {
    static Logger logger = Logger.getLogger(ActionMatchBuilder.class);

    protected ActionMatchBuilder(String functionId) {
        super(TargetMatch.ACTION);
        try {
            setMatchFunction(functionId);
        } catch (Exception ex) {
            // The function stays null; getInstance then builds a match without one.
            logger.error("Unknown match function " + functionId + ": " + ex.getMessage());
        }
    }
}
