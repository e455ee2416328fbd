package nbi.xmlsec.biocase.protocol;

import java.util.Iterator;
import java.util.Vector;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Content object holding a list of string values, written as a "scan" element with one "value"
 * child per entry.
 */
public class Scan extends ContentObject{

	/** Logger */
	static Logger logger = Logger.getLogger(Scan.class);
	
	/*
	 * Local element tag for value
	 */
	public static final String LN_VALUE = "value";
	
	// Vector<String>
	Vector values; 
	
	/**
	* @param protocolURI   namespace for XML documents (cf. SAX)
	*/
	public Scan(String protocolURI) {
		super(protocolURI);
	}

	/**
	 * Write SAX events to <code>ContentHandler</code>.
	 * @param handler	SAX content handler
	 * @throws org.xml.sax.SAXException
	 */
	public void write(ContentHandler handler) throws SAXException {
	
		// The values list must be set before writing, because it is iterated without a null check.
		handler.startElement(getProtocolURI(), "scan", "scan", SAXElement.EMPTY_ATTS);

		// One element object is reused for all values. Only its content changes between writes.
		SAXElement tmp = new SAXElement();
        tmp.setURI(getProtocolURI());

		tmp.setLocalQName(LN_VALUE);
		
	    Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            tmp.setValue((String) iterator.next());
            tmp.write(handler);
        }
		
		handler.endElement(getProtocolURI(), "scan", "scan");
	}

	/**
	 * Returns null when no list exists. An index outside the list throws from Vector.get.
	 */
	public String getValue(int index) {
		String result = null;

		if (values != null) {
			result = (String) values.get(index);
		}
		return result;
	}

	/**
	 * 
	 * @param aValue	The value to add to the set.
	 * @return true, if value has been added.
	 */
	public boolean addValue(String aValue) {
		// Vector.add always returns true, so this never reports false. Duplicates are kept.
		if (values == null) {
			values = new Vector();
		}
		return values.add(aValue);
	}

	/**
	 * 
	 * @param aValue	The value to delete from the set.
	 * @return true, if value has been deleted.
	 */
	public boolean removeValue(String aValue) {
		// Removes only the first equal value. Returns false when no list exists.
		boolean result = false ;

		if (values != null) {
			result = values.remove(aValue);
		}
		return result;
	}

	/**
	 * @return Returns the values.
	 */
	public Vector getValues() {
		return values;
	}
	/**
	 * @param values The values to set.
	 */
	public void setValues(Vector values) {
		this.values = values;
	}

	/**
	 * Example: values "a" and "b" give "values=(\n1:a,\n2:b)". An empty list gives
	 * "values=empty)", and an unset list gives "values=)".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("values=");
		if (values != null) {
			if (values.isEmpty()) {	
				result.append("empty");
			} else {
				result.append("(\n");
				Iterator iterator = values.iterator();
				String tmp;
				int number = 1;
				while (iterator.hasNext()) {
					tmp = (String) iterator.next();
					result.append(number + ":" + tmp);
					if (iterator.hasNext()) {
						result.append(",\n");
					}
					number++;
				}
			}
		}
		result.append(")");
		
		return result.toString();
	}
}
