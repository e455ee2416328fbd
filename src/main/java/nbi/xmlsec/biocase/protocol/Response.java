package nbi.xmlsec.biocase.protocol;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Root of a response document: one "response" element with optional header, content and
 * diagnostics children.
 */
public class Response extends ProtocolType{
	
	/** Logger */
	static Logger logger = Logger.getLogger(Response.class);

	Header header;
	Content content;
	Diagnostics diagnostics;
	
	/**
	* Constructs a new <code>Response</code> object.
	* @param protocolURI   
	*/
	public Response(String protocolURI) {
		super(protocolURI);
	}

	public void write(ContentHandler handler) throws SAXException {
		
		// no attributes
		AttributesImpl attributes = SAXElement.EMPTY_ATTS;
		// Children are written in a fixed order: header, content, diagnostics. A null child is
		// skipped rather than written empty.
		handler.startElement(getProtocolURI(), "response", "response", attributes);
		
		// Header
		if (header != null) {
			header.write(handler);
		}
		
		// content
		if (content != null) {
			content.write(handler);
		} 
		
		//diagnostics
		if (diagnostics != null) {
			diagnostics.write(handler);
		}
		handler.endElement(getProtocolURI(), "response", "response");
	}
	
	/**
	 * Each present part goes on its own line, in the same order as write. If no part is set, the
	 * result is an empty string.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		if (header != null) {
			result.append("header=" + header.toString() + "\n");
		}
		if (content != null) {
			result.append("content=" + content.toString() + "\n");
		}
		if (diagnostics != null) {
			result.append("diagnostics=" + diagnostics.toString() + "\n");
		}
		
		return result.toString();
	}

	/**
	 * @return the content
	 */
	public Content getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * @return the diagnostics
	 */
	public Diagnostics getDiagnostics() {
		return diagnostics;
	}

	/**
	 * @param diagnostics the diagnostics to set
	 */
	public void setDiagnostics(Diagnostics diagnostics) {
		this.diagnostics = diagnostics;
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
}
