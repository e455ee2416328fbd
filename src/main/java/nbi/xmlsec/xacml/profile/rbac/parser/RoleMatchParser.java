package nbi.xmlsec.xacml.profile.rbac.parser;

import com.sun.xacml.ParsingException;
import com.sun.xacml.TargetMatch;

import java.net.URI;

import nbi.xmlsec.xacml.parser.AnyURIMatchParser;
import nbi.xmlsec.xacml.profile.rbac.Identifier;
import nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier;

/**
 * Wrapper AnyURIMatchParser which parses RoleValueIdentifier data-type.
 */
public class RoleMatchParser extends AnyURIMatchParser {

	public RoleMatchParser() {
		super();
	}
	
	public RoleMatchParser(TargetMatch match) {
		super(match);
	}

	/**
     * Parses the actual value to match and returns whatever can be used
     * as a match input (a non-null value if there was no parsing error)
     *
     * @return the thing to match against, an RoleValueIdentifier
     *
     * @throws ParsingException if an error occurs
     */
    public Object parseMatchValue() throws ParsingException {
    	// If the URI maps to a different Identifier kind, the cast throws ClassCastException. If
    	// the URI maps to no kind, getInstance throws ParsingException.
    	return ((RoleValueIdentifier)Identifier.getInstance(
    			(URI)super.parseMatchValue()));
    }
}
