package nbi.xmlsec.biocase.protocol;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * The class <code>Operator</code> is the parent of all operator objects defined.
 */
public abstract class Operator extends ProtocolType {

	/**
	 * The element tag name that subclasses write.
	 */
	String type;
	
	/**
	* Constructs an <code>Operator</code> object.
	* @param protocolURI   
	* @param aTagtype   the tagtype for this particular Operator 
	*/
	public Operator(String protocolURI, String aTagtype) {
		super(protocolURI);
		this.type = aTagtype;
	}

	public abstract void write(ContentHandler handler) throws SAXException;

	/**
	 * Returns "(" plus "Type=x," when a type is set. The parenthesis is not closed here.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("(");
		
		if (type != null) {
			result.append("Type=" + type + ",");
		}
		
		return result.toString();
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
