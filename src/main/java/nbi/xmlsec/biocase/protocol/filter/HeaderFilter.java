/*
 * Parses the header element into a Header: parseInit creates a fresh Header for each header root,
 * and parseElement fills it from the five registered children. Unmatched child names leave the
 * Header unchanged.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.Header;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters and parses the 'header' element of an incoming SAX stream.
 * 
 * <p>The following elements are expected:</p>
 * 
 * <ul>
 *      <li>version</li>
 *      <li>sendTime</li>
 *      <li>source</li>
 *      <li>destination</li>
 *      <li>type</li>
 * </ul>
 *
 */
public class HeaderFilter extends ProtocolFilter {
    public static String LN_ROOT = "header";
    public static final String LN_VERSION = "version";
    public static final String LN_VERSION_SOFTWARE = "software";
    public static final String LN_SENDTIME = "sendTime";
    public static final String LN_SRC = "source";
    public static final String LN_SRC_RESOURCE = "resource";
    public static final String LN_DEST = "destination";
    /**
     * Source and destination both read an attribute named resource, so the two constants share one
     * value.
     */
    public static final String LN_DEST_RESOURCE = "resource";
    public static final String LN_TYPE = "type";
    
    static final int trackMode = 30;
    
    
    /**
     * Replaced in each parseInit, so a later header root starts with an empty Header rather than
     * adding to the previous one.
     */
    private Header header = null;
    
    public HeaderFilter(String protocolURI, int operationMode) {
       super(protocolURI, LN_ROOT, trackMode, operationMode);
       initSubFilter();
    }
    
    public HeaderFilter(XMLReader parent, String protocolURI, int operationMode) {
       super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
       initSubFilter();
    }
    
    protected void initSubFilter() {
        registerSubFilter(LN_VERSION, null);
        registerSubFilter(LN_SENDTIME, null);
        registerSubFilter(LN_SRC, null);
        registerSubFilter(LN_DEST, null);
        registerSubFilter(LN_TYPE, null);
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        // Version, source and destination go to add methods together with their attribute, e.g.
        // <version software="x">1.2</version> passes 1.2 and x, while sendTime and type go to
        // setters with the text alone.
        if(LN_VERSION.equals(e.getLocalName())) {
            header.addVersion(e.getValueAsString(), e.getAttributeValue(LN_VERSION_SOFTWARE));
        } else if (LN_SRC.equals(e.getLocalName())) {
            header.addSource(e.getValueAsString(), e.getAttributeValue(LN_SRC_RESOURCE));
        } else if (LN_DEST.equals(e.getLocalName())) {
            header.addDestination(e.getValueAsString(), e.getAttributeValue(LN_DEST_RESOURCE));
        } else if (LN_SENDTIME.equals(e.getLocalName())) {
            header.setSendTime(e.getValueAsString());
        } else if (LN_TYPE.equals(e.getLocalName())) {
            header.setType(e.getValueAsString());
        }
        
        return e;
    }
    
    protected SAXElement parseInit(SAXElement e) throws SAXException {
        header = new Header(getProtocolURI());
        return e;
    }
    
    public Header getHeader() {
        return header;
    }
}
