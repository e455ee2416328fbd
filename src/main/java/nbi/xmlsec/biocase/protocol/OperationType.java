/*
 * Abstract base for the operation elements of a request; it adds an optional request format to the
 * protocol namespace and leaves SAX output to subclasses.
 */
package nbi.xmlsec.biocase.protocol;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public abstract class OperationType extends ProtocolType {
	
	/** Logger */
	static Logger logger = Logger.getLogger(OperationType.class);

	protected String requestFormat;
	
	/**
	* Constructs an <code>OperationType</code> object.
	* @param protocolURI   
	*/
	public OperationType(String protocolURI) {
		super(protocolURI);
	}
	
	public abstract void write(ContentHandler handler) throws SAXException;
	
	/**
	 * Opens with "(" and adds "requestFormat=x," when set, leaving the text unclosed.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("(");
		
		if (requestFormat != null) {
			result.append("requestFormat=" + requestFormat + ",");
		}
		
		return result.toString();
	}

	public String getRequestFormat() {
		return requestFormat;
	}

	public void setRequestFormat(String requestFormat) {
		this.requestFormat = requestFormat;
	}
}
