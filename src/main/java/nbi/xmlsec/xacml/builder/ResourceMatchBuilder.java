package nbi.xmlsec.xacml.builder;

import com.sun.xacml.TargetMatch;

import org.apache.log4j.Logger;

/**
 * Builds resource target matches with a fixed <i>match function</i>; the
 * sub-classes set the <i>match evaluatable</i> and the <i>match value</i>.
 */
public abstract class ResourceMatchBuilder extends TargetMatchBuilder {
    static Logger logger = Logger.getLogger(ResourceMatchBuilder.class);

    protected ResourceMatchBuilder(String functionId) {
        super(TargetMatch.RESOURCE);
        try {
            setMatchFunction(functionId);
        } catch (Exception ex) {
            // The function stays null; getInstance then builds a match without one.
            logger.error("Unknown match function " + functionId + ": " + ex.getMessage());
        }
    }
}
