package nbi.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One element with its namespace URI, names, attributes and text. The protocol classes fill and
 * write it (it is reused after write: value and attributes stay until changed or cleared); the
 * filters read the elements they have collected from the SAX stream.
 */
public class SAXElement {
    /** Never add to it: it stands for "no attributes" everywhere. */
    public static final AttributesImpl EMPTY_ATTS = new AttributesImpl();

    private String uri = "";
    private String localName;
    private String qName;
    private AttributesImpl attributes = new AttributesImpl();
    private StringBuffer value = null;

    public SAXElement() {
    }

    /**
     * An element as it arrives in startElement, with an empty value for its text to come.
     */
    public SAXElement(String uri, String localName, String qName, Attributes atts) {
        this.uri = uri;
        this.localName = localName;
        this.qName = qName;
        this.attributes = new AttributesImpl(atts);
        this.value = new StringBuffer();
    }

    /**
     * Emits startElement, the text (if a value is set) and endElement.
     */
    public void write(ContentHandler handler) throws SAXException {
        handler.startElement(uri, localName, qName, attributes);
        if (value != null) {
            handler.characters(value.toString().toCharArray(), 0, value.length());
        }
        handler.endElement(uri, localName, qName);
    }

    public void appendValue(char[] ch, int start, int length) {
        value.append(ch, start, length);
    }

    public void addAttribute(String uri, String localName, String qName, String type, String value) {
        attributes.addAttribute(uri, localName, qName, type, value);
    }

    /**
     * The value is written as its toString(), so Integers (limit, start) fit as well as Strings.
     */
    public void addAttribute(String uri, String localName, String qName, Object value) {
        attributes.addAttribute(uri, localName, qName, "CDATA", value.toString());
    }

    public void clearAttributes() {
        attributes.clear();
    }

    /**
     * Matched by local name alone: unprefixed attributes belong to no namespace once parsed, while
     * the protocol classes add them with the protocol URI. Null when absent.
     */
    public String getAttributeValue(String localName) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (localName.equals(attributes.getLocalName(i)) || localName.equals(attributes.getQName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    public Integer getAttributeValueAsInteger(String localName) {
        String v = getAttributeValue(localName);
        return v == null ? null : Integer.valueOf(v.trim());
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * Local name and qName are the same: elements are written unprefixed.
     */
    public void setLocalQName(String name) {
        this.localName = name;
        this.qName = name;
    }

    public StringBuffer getValue() {
        return value;
    }

    public String getValueAsString() {
        return value == null ? null : value.toString();
    }

    /**
     * A null value writes no text.
     */
    public void setValue(String value) {
        this.value = value == null ? null : new StringBuffer(value);
    }
}
