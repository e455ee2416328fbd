package nbi.xmlsec.biocase.protocol;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * ContentObject is a super class for the objects held inside the content element.
 * 
 */
public class ContentObject extends ProtocolType {
	/**
	 * Central logger method for recording a logfile.
	 */
	static Logger logger = Logger.getLogger(ContentObject.class);

	/**
	 * 
	 * @param protocolURI
	 */
	public ContentObject(String protocolURI) {
		// Subclasses must override write to produce output. This base class writes nothing into
		// the content element.
		super(protocolURI);
	}

	/**
	 * Writes nothing; subclasses write their own elements.
	 */
	public void write(ContentHandler contentHandler) throws SAXException {
	}

}
