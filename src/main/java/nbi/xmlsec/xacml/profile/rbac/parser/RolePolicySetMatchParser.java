package nbi.xmlsec.xacml.profile.rbac.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;

import java.net.URI;

import nbi.xmlsec.xacml.parser.AnyURIMatchParser;

/**
 * Wrapper AnyURIMatchParser.
 */
public class RolePolicySetMatchParser extends AnyURIMatchParser {

	public RolePolicySetMatchParser() {
		super();
	}
	
	public RolePolicySetMatchParser(TargetMatch match) {
		super(match);
	}

	/**
     * Parses the actual value to match and returns whatever can be used
     * as a match input (a non-null value if there was no parsing error)
     *
     * @return the thing to match against, an URI
     *
     * @throws ParsingException if an error occurs
     */
    public Object parseMatchValue() throws ParsingException {
    	// The parsed anyURI is returned unchanged. The cast only confirms that the base parser
    	// produced a URI.
    	return ((URI)super.parseMatchValue());
    }
    
}
