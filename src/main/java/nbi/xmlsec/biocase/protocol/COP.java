package nbi.xmlsec.biocase.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.filter.COPFilter;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * COP is super class for different COP* operators used in the BIOCASe protocol.
 */
public class COP extends Operator {
	/**
	 * Central logger method for recording a logfile.
	 */
	static Logger logger = Logger.getLogger(COP.class);

	protected String path;

	protected List values;

	/**
	 * Creates the operator with the given element type.
	 * 
	 * @param protocolURI Holds the URL for the Namespace that handle the qualification and validation of the protocol.
	 * @param type The type used in the XMLSchema.
	 */
	public COP(String protocolURI, String type) {
		super(protocolURI, type);
		this.type = type;
	}

	/**
	 * Writes the operator; several values are written as separate value elements, otherwise a single element with a path attribute.
	 * 
	 * @param contentHandler Element used for writing parameter 'values' loop solution.
	 */
	public void write(ContentHandler contentHandler) throws SAXException {
		SAXElement saxElement = new SAXElement();
		saxElement.setURI(getProtocolURI());
		// With two or more values, each one becomes a child element named COPFilter.LN_VALUE
		// inside the type element, and no path attribute is written. For example, ["a","b"]
		// produces two children. With zero or one value, a single type element carries the path
		// attribute.
		if ((values != null) && (values.size() > 1)) {
			contentHandler.startElement(getProtocolURI(), getType(), getType(), SAXElement.EMPTY_ATTS);
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				String value = (String) iterator.next();
				saxElement.setLocalQName(COPFilter.LN_VALUE);
				saxElement.setValue(value);
				saxElement.write(contentHandler);
			}
			contentHandler.endElement(getProtocolURI(), getType(), getType());
		} else {
			saxElement.setLocalQName(getType());
			saxElement.addAttribute(getProtocolURI(), COPFilter.LN_COP_PATH, COPFilter.LN_COP_PATH, getPath());
			// When no value list exists or it is empty, the element is written with only its path attribute.
			if (values != null && !values.isEmpty()) saxElement.setValue(getValue()); //The request has a value element
			saxElement.write(contentHandler);
		}
	}

	/**
	 * Set method for variable path.
	 * 
	 * @param path The holder for the complex variable path.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get method for variable path.
	 * 
	 * @return path The holder for the complex variable path.
	 */
	public String getPath() {
		return this.path;
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(super.toString());
		if (path != null) {
			strBuf.append("path=" + path + ",");
		}
		return strBuf.toString();
	}

	public List getValues() {
		return values;
	}

	public String getValue(int i) {
		// This is null only when no list exists. Otherwise i must be within the list's bounds.
		return values == null ? null : (String) values.get(i);
	}

	public String getValue() {
		return getValue(0);
	}

	public void setValues(List values) {
		// The caller's list is kept as it is, so later changes made through either reference are
		// shared.
		this.values = values;
	}

	/**
	 * setValue replaces only the first value and keeps any others. On an empty or missing list it
	 * adds the value as the only entry.
	 */
	public void setValue(String value) {
		if (values == null) values = new ArrayList(1);
		if (values.isEmpty()) values.add(value);
		else values.set(0, value);
	}

	public void addValue(String value) {
		if (values == null) values = new ArrayList();
		values.add(value);
	}

	public void removeValue(String value) {
		// This removes the first equal entry only, and it requires a value list to exist.
		values.remove(value);
	}

}
