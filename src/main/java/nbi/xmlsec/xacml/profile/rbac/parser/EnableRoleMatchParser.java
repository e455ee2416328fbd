package nbi.xmlsec.xacml.profile.rbac.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;

import java.net.URI;

import nbi.xmlsec.xacml.parser.AnyURIMatchParser;
import nbi.xmlsec.xacml.profile.rbac.Assignment;

/**
 * Wrapper AnyURIMatchParser which parses a specific data-type AnyURI
 * and validates if it is EnableRole.
 * If isn't EnableRole returns null.
 * @see nbi.xmlsec.xacml.profile.rbac.Assignment#enableRoleActionId
 */
public class EnableRoleMatchParser extends AnyURIMatchParser {

	public EnableRoleMatchParser() {
		super();
	}
	
	public EnableRoleMatchParser(TargetMatch match) {
		super(match);
	}
	
    /**
     * Parses the actual value to match and returns whatever can be used
     * as a match input (a non-null value if there was no parsing error)
     *
     * @return the thing to match against
     *
     * @throws ParsingException if an error occurs
     */
    public Object parseMatchValue() throws ParsingException {
    	URI enableRole = (URI)super.parseMatchValue();
    	// Any anyURI other than Assignment.enableRoleActionId gives null instead of an exception.
    	// Only that one action value survives parsing.
    	if (!enableRole.equals(Assignment.enableRoleActionId))
    		enableRole = null;
    	return (enableRole);
    }

}
