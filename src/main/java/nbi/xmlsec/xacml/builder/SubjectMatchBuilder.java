package nbi.xmlsec.xacml.builder;

import com.sun.xacml.TargetMatch;

import org.apache.log4j.Logger;

/**
 * Builds subject target matches with a fixed <i>match function</i>; the
 * sub-classes set the <i>match evaluatable</i> and the <i>match value</i>.
 */
public abstract class SubjectMatchBuilder extends TargetMatchBuilder {
    static Logger logger = Logger.getLogger(SubjectMatchBuilder.class);

    protected SubjectMatchBuilder(String functionId) {
        super(TargetMatch.SUBJECT);
        try {
            setMatchFunction(functionId);
        } catch (Exception ex) {
            // The function stays null; getInstance then builds a match without one.
            logger.error("Unknown match function " + functionId + ": " + ex.getMessage());
        }
    }
}
