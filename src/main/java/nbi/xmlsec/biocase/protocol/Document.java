/*
 * Wraps an XML document held as raw bytes; toString decodes them as UTF-8 after a leading platform
 * line separator, so a null document prints just the separator.
 */
package nbi.xmlsec.biocase.protocol;

import java.io.UnsupportedEncodingException;

public class Document extends ContentObject {

	private byte[] document;
	
	public Document(String protocolURI) {
		super(protocolURI);
	}

	/**
	 * Constructs a new <code>Document</code> object.
	 * @param protocolURI   
	 * @param document   byte array containing the XML document
	 */
	public Document(String protocolURI, byte[] document) {
		super(protocolURI);
		this.document = document;
	}

	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	public String toString() {
		String seperator = System.getProperty("line.separator");
		String temp = seperator;
		// UTF-8 is a charset every Java runtime must support, so the catch only logs.
		try {
			if (document != null) temp += new String(document, "UTF-8");
		} catch (UnsupportedEncodingException exUEE) {
			logger.fatal("This should never happen: " + exUEE.getMessage());
		}
		return temp;
	}
}
