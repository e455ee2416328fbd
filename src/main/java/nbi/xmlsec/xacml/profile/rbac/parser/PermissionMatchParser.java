package nbi.xmlsec.xacml.profile.rbac.parser;

import com.sun.xacml.ParsingException;

import java.net.URI;

import nbi.xmlsec.xacml.parser.TargetMatchParser;

/**
 * Parser for Permission Target Match elements. <br/>
 * It convert MatchValue to a String with format: Function[Value]<br/>
 * e.g. anyuri-equal[domain1:Operator@www.corp.example]<br/>
 * e.g. x500Name-equal[C=US, O=corp.example, OU=Unit]<br/>
 */
public class PermissionMatchParser extends TargetMatchParser {

	public String getDataTypeFunc(URI dataTypeFunction) {
		String permDataType = null;
    	String dataTypeId = dataTypeFunction.toString();
		// An unlisted function id keeps the full string-equal URN. For example, an unlisted
		// function with value "x" gives "urn:oasis:names:tc:xacml:1.0:function:string-equal[x]",
		// but string-equal itself gives "string-equal[x]".
		permDataType = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
		if ("urn:oasis:names:tc:xacml:1.0:function:anyURI-equal".
				equals(dataTypeId)) {
			permDataType = "anyuri-equal";
		} else if ("urn:oasis:names:tc:xacml:1.0:function:string-equal".
				equals(dataTypeId)) {
			permDataType = "string-equal";
		} else if ("urn:oasis:names:tc:xacml:1.0:function:x500Name-equal".
				equals(dataTypeId)) {
			permDataType = "x500Name-equal";
		} else if ("urn:oasis:names:tc:xacml:1.0:function:regexp-string-match".
				equals(dataTypeId)) {
			// regexp-string-match is shortened to "string-match", not to a name containing
			// "regexp".
			permDataType = "string-match";
		} else if ("urn:oasis:names:tc:xacml:1.0:function:x500Name-match".
				equals(dataTypeId)) {
			permDataType = "x500Name-match";
		}
		return (permDataType);
	}
	
	/**
	 * anyURI-equal with the value "d1:Op@host" yields "anyuri-equal[d1:Op@host]". Note that
	 * "anyuri" is lower case.
	 */
	public Object parseMatchValue() throws ParsingException {
    	StringBuffer permDataType = new StringBuffer();
        permDataType.append(
        		getDataTypeFunc(super.getMatchFunction().getIdentifier()));
        permDataType.append("[");
        // The value's text form: a string as it is, an anyURI or x500Name as XACML writes it.
        permDataType.append(super.getMatchValue().encode());
        permDataType.append("]");
        return (permDataType.toString());
	}

}
