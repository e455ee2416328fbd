package nbi.xmlsec.biocase.protocol;

import java.util.Iterator;
import java.util.Vector;

import nbi.xml.sax.SAXElement;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Capabilities content object holding the supported schemas.
 * 
 */
public class Capabilities extends ContentObject {
	Vector supportedSchemas;
	/**
	 * 
	 * @param protocolURI Namespace URI of the protocol.
	 */
	public Capabilities(String protocolURI) {
		super(protocolURI);
	}
	
	/**
	 * Writing the capabilities element with all supported schemas.
	 */
	public void write(ContentHandler contentHandler) throws SAXException {
		// The capabilities element is always written. With no schemas it is written empty.
		contentHandler.startElement(getProtocolURI(),"capabilities","capabilities",SAXElement.EMPTY_ATTS);
		if (supportedSchemas != null) {
			for (Iterator iterator = supportedSchemas.iterator(); iterator.hasNext();) {
				SupportedSchema schema = (SupportedSchema) iterator.next();
				schema.write(contentHandler);
			}
		}
		contentHandler.endElement(getProtocolURI(),"capabilities","capabilities");
	}
	
	
	/**
	 * Get the SupportedSchema for a number of supportedSchemas at index position 'i' if the variable supportedSchemas not null.
	 * 
	 * @param i The index position for the variable .
	 * @return	The SupportedSchema needed.
	 */
	public SupportedSchema getSupportedSchema(int i){
		SupportedSchema ss=null;
		// This is null only when no list exists. Otherwise i must be within the list's bounds.
		if (supportedSchemas != null)	ss = (SupportedSchema) supportedSchemas.get(i);
		return ss;
	}
	/**
	 * 
	 * @param supportedSchema Request element(s) needed to be added.
	 * @return The status for the adding operation.
	 */
	public boolean addSupportedSchema(SupportedSchema supportedSchema){
		if (supportedSchemas == null) supportedSchemas = new Vector();
		return supportedSchemas.add(supportedSchema);
	}
	
	/**
	 * 
	 * @param supportedSchema Request element(s) needed to be removed.
	 * @return status of the removing operation.
	 */
	public boolean removeSupportedSchema(SupportedSchema supportedSchema){
		boolean removeStatus=false;
		// This returns false when no list exists or when the schema is not in it.
		if (supportedSchemas != null) removeStatus=supportedSchemas.remove(supportedSchema);
		return removeStatus;
	}
	
	/**
	 * Collect all the elements of the object in a string and return it.
	 * 
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("capabilities=");
		strBuf.append("(");
		strBuf.append("SupportedSchemas=");
		// For example, two schemas A and B give "capabilities=(SupportedSchemas=(1:A,),\n(2:B,))".
		// A missing list gives "capabilities=(SupportedSchemas=)".
		if (supportedSchemas != null) {
			if (supportedSchemas.isEmpty()) {
				strBuf.append("empty");
			} else {
				int counter=1;
				for (Iterator iterator = supportedSchemas.iterator(); iterator.hasNext();) {
					SupportedSchema supportedSchema = (SupportedSchema) iterator.next();
					strBuf.append("(");
					strBuf.append(counter + ":" + supportedSchema + ",");
					strBuf.append(")");
					if (iterator.hasNext()) strBuf.append(",\n");
					counter++;
				}
			}
		}
		strBuf.append(")");
		return strBuf.toString();
	}
	public Vector getSupportedSchemas() {
		return supportedSchemas;
	}
	public void setSupportedSchemas(Vector supportedSchemas) {
		// The caller's Vector is kept as it is, so changes made through either reference are
		// shared.
		this.supportedSchemas = supportedSchemas;
	}
}
