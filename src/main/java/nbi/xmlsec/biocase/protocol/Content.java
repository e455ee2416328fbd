/*
 * Models the protocol's content element: four optional record counters and an ordered list of
 * content objects. write emits each counter that is set as an integer attribute, then lets every
 * content object write itself as a child, in insertion order. addContentObject creates the list on
 * first use, and the getters hand out the live list.
 */
package nbi.xmlsec.biocase.protocol;

import java.util.Iterator;
import java.util.Vector;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Content element of the protocol, holding the record counters and the content objects.
 * 
 */
public class Content extends ProtocolType {
	/**
	 * Central logger method for recording a logfile.
	 */
	static Logger logger = Logger.getLogger(Content.class);
	/**
	 * A null counter leaves its attribute out of the written element; toString prints it as
	 * "null".
	 */
	private Integer recordStart;
	private Integer recordCount;
	private Integer recordDropped;
	private Integer totalSearchHits;
	/**
	 * Null until the first addContentObject or setContentObjects call; a null list and an empty
	 * list both write an empty content element.
	 */
	private Vector contentObjects;

	public Content(String protocolURI) {
		super(protocolURI);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Example: recordStart 0, the other counters null and one object X give
		// "(recordStart=0,recordCount=null;recordDropped=null,totalSearchHits=null,contentObjects=(1:X,))".
		sb.append("(");
		sb.append("recordStart=" + recordStart + ",");
		sb.append("recordCount=" + recordCount + ";");
		sb.append("recordDropped=" + recordDropped + ",");
		sb.append("totalSearchHits=" + totalSearchHits + ",");

		sb.append("contentObjects=");
		// A null list prints nothing after "contentObjects=", while an empty list prints "empty".
		if (contentObjects != null) {
			if (contentObjects.isEmpty()) {
				sb.append("empty");
			} else {
				int counter = 1;
				for (Iterator iterator = contentObjects.iterator(); iterator.hasNext();) {
					ContentObject contentObject = (ContentObject) iterator.next();
					sb.append("(");
					sb.append(counter + ":" + contentObject + ",");
					sb.append(")");
					if (iterator.hasNext()) sb.append(",");
					counter++;
				}
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Writes the content element with its counter attributes and all content objects.
	 * 
	 * @param contentHandler
	 * @throws SAXException
	 */
	public void write(ContentHandler contentHandler) throws SAXException {
		AttributesImpl attributes = new AttributesImpl();
		// Attributes are added in the order recordCount, recordDropped, recordStart,
		// totalSearchHits, whatever order the setters were called in.
		if (recordCount != null) attributes.addAttribute(getProtocolURI(), "recordCount", "recordCount", "xsd:integer", recordCount.toString());
		if (recordDropped != null) attributes.addAttribute(getProtocolURI(), "recordDropped", "recordDropped", "xsd:integer", recordDropped.toString());
		if (recordStart != null) attributes.addAttribute(getProtocolURI(), "recordStart", "recordStart", "xsd:integer", recordStart.toString());
		if (totalSearchHits != null) attributes.addAttribute(getProtocolURI(), "totalSearchHits", "totalSearchHits", "xsd:integer", totalSearchHits.toString());
		contentHandler.startElement(getProtocolURI(), "content", "content", attributes);
		if (contentObjects != null) {
			for (Iterator iterator = contentObjects.iterator(); iterator.hasNext();) {
				ContentObject contentObject = (ContentObject) iterator.next();
				// Each object writes its own children; an object of the base ContentObject class
				// writes nothing.
				contentObject.write(contentHandler);
			}
		}
		contentHandler.endElement(getProtocolURI(), "content", "content");
	}

	/**
	 * 
	 * @param contentObject
	 */
	public void addContentObject(ContentObject contentObject) {
		if (contentObjects == null) contentObjects = new Vector();
		contentObjects.add(contentObject);
	}

	/**
	 * 
	 * @param contentObject
	 */
	public boolean removeContentObject(ContentObject contentObject) {
		boolean removeStatus = false;
		// A null argument or a list that was never created returns false without touching
		// anything.
		if (contentObject != null && contentObjects != null) {
			removeStatus = contentObjects.remove(contentObject);
		}
		return removeStatus;
	}

	public ContentObject getContentObject(int i) {
		// No null or range check: this throws before any object has been added, or when i is
		// outside the list.
		return (ContentObject) contentObjects.get(i);
	}

	public Vector getContentObjects() {
		// This is the field itself, so changes the caller makes to it change what write emits.
		return contentObjects;
	}

	public void setContentObjects(Vector vector) {
		contentObjects = vector;
	}

	public Integer getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(Integer integer) {
		recordCount = integer;
	}

	public Integer getRecordDropped() {
		return recordDropped;
	}

	public void setRecordDropped(Integer integer) {
		recordDropped = integer;
	}

	public Integer getRecordStart() {
		return recordStart;
	}

	public void setRecordStart(Integer integer) {
		recordStart = integer;
	}

	public Integer getTotalSearchHits() {
		return totalSearchHits;
	}

	public void setTotalSearchHits(Integer integer) {
		totalSearchHits = integer;
	}

}
