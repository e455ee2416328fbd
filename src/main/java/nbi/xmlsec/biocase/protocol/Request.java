package nbi.xmlsec.biocase.protocol;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Root of a request document: one "request" element holding an optional header and an optional
 * operation.
 */
public class Request extends ProtocolType{
	
	/** Logger */
	static Logger logger = Logger.getLogger(Request.class);

	Header header = null;
	OperationType opType = null;
	
	/**
	* Constructs a new <code>Request</code> object.
	* @param protocolURI  
	*/
	public Request(String protocolURI) {
		super(protocolURI);
	}

	/**
	 * @param handler	SAX content handler
	 * @throws org.xml.sax.SAXException
	 */
	public void write(ContentHandler handler) throws SAXException {
		
		// no attributes
		AttributesImpl attributes = SAXElement.EMPTY_ATTS;
		// The header must come before the operation, so the written element order matches this
		// sequence. A null part is omitted entirely.
		handler.startElement(getProtocolURI(), "request", "request", attributes);
		
		// Header
		if (header != null) {
			header.write(handler);
		}
		
		// request type (search, insert,...)
		if (opType != null) {
			opType.write(handler);
		}
		handler.endElement(getProtocolURI(), "request", "request");
	}

	/**
	 * Each present part goes on its own line. If neither part is set, the result is an empty
	 * string.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		if (header != null) {
			result.append("header=" + header.toString() + "\n");
		}
		if (opType != null) {
			result.append("opType=" + opType.toString() + "\n");
		}
		
		return result.toString();
	}

	/**
	 * @return the header
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * @return the opType
	 */
	public OperationType getOpType() {
		return opType;
	}

	/**
	 * @param opType the opType to set
	 */
	public void setOpType(OperationType opType) {
		this.opType = opType;
	}

}
