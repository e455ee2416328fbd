package nbi.xmlsec.biocase.protocol;

/**
 * The class <code>ProtocolType</code> is the parent of all protocol type objects defined.
 * It basically sets the XML name space.
 */
public class ProtocolType {

	/**
	 * Namespace URI used for every element that subclasses write.
	 */
	protected String protocolURI;
	
	protected ProtocolType(String protocolURI) {
		this.protocolURI = protocolURI;
	}

	public String getProtocolURI() {
		return protocolURI;
	}
}
