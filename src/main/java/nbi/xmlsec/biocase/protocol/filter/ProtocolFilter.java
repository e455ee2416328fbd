package nbi.xmlsec.biocase.protocol.filter;

import java.util.HashMap;

import nbi.xml.sax.SAXElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Base of the protocol filters. It watches for its root element (filterRoot in the protocol
 * namespace, or the first element it gets when filterRoot is null), passes every event on to its
 * content handler and calls the hooks:
 *
 * <ul>
 * <li>parseInit(root) when the root starts, before its start tag is passed on;</li>
 * <li>filterElement(child) when a child of the root starts, before it is handed on;</li>
 * <li>parseElement(child) when a registered child has ended;</li>
 * <li>parseComplete(root) when the root has ended, after its end tag was passed on.</li>
 * </ul>
 *
 * <p>A child registered with a sub-filter gets its whole subtree handed to that filter (which
 * passes it on to its own content handler, by default this filter's); a child registered with
 * null is collected as a SAXElement (attributes and text) for parseElement. A null name
 * registers any child.</p>
 *
 * <p>The track mode is a bit mask of what the filter follows: TRACK_ROOT (parseInit and
 * parseComplete), TRACK_CHILDREN (filterElement), TRACK_ELEMENTS (parseElement) and TRACK_TEXT
 * (the text of the root and of collected children). 30 is all of them; 14 leaves out the text,
 * for a filter that only reads attributes and hands its children on (ContentFilter).</p>
 *
 * <p>The operation mode is 1 for the PEP (request check, RBAC filter of the response); other
 * values capture content objects (see ContentFilter).</p>
 */
public class ProtocolFilter extends XMLFilterImpl {
    public static final int TRACK_ROOT = 2;
    public static final int TRACK_CHILDREN = 4;
    public static final int TRACK_ELEMENTS = 8;
    public static final int TRACK_TEXT = 16;

    protected String filterRoot;
    private String protocolURI;
    private int trackMode;
    private int operationMode;
    private PDPFilterParameter filterParameter = null;
    private HashMap subFilters = new HashMap();

    /** Open elements from the root down: 0 outside the root, 1 in the root, 2 in a child... */
    int depth = 0;
    private boolean rootSeen = false;
    private SAXElement root = null;
    private SAXElement child = null;
    // the sub-filter of the open child, or whether the open child is collected
    private ProtocolFilter subFilter = null;
    private boolean collect = false;

    public ProtocolFilter(String protocolURI, String filterRoot, int trackMode, int operationMode) {
        super();
        init(protocolURI, filterRoot, trackMode, operationMode);
    }

    public ProtocolFilter(XMLReader parent, String protocolURI, String filterRoot, int trackMode, int operationMode) {
        super(parent);
        init(protocolURI, filterRoot, trackMode, operationMode);
    }

    private void init(String protocolURI, String filterRoot, int trackMode, int operationMode) {
        this.protocolURI = protocolURI;
        this.filterRoot = filterRoot;
        this.trackMode = trackMode;
        this.operationMode = operationMode;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (depth == 0) {
            if (filterRoot == null || (filterRoot.equals(localName) && uri.equals(protocolURI))) {
                rootSeen = true;
                root = new SAXElement(uri, localName, qName, atts);
                depth = 1;
                if ((trackMode & TRACK_ROOT) != 0) {
                    parseInit(root);
                }
            }
            super.startElement(uri, localName, qName, atts);
            return;
        }
        if (depth == 1) {
            child = new SAXElement(uri, localName, qName, atts);
            if ((trackMode & TRACK_CHILDREN) != 0) {
                filterElement(child);
            }
            String key = subFilters.containsKey(localName) ? localName : null;
            subFilter = (ProtocolFilter) subFilters.get(key);
            collect = subFilter == null && subFilters.containsKey(key);
            if (subFilter != null && subFilter.getContentHandler() == null) {
                subFilter.setContentHandler(getContentHandler());
            }
        }
        depth++;
        if (subFilter != null) {
            subFilter.startElement(uri, localName, qName, atts);
        } else {
            super.startElement(uri, localName, qName, atts);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth == 0) {
            super.endElement(uri, localName, qName);
            return;
        }
        depth--;
        if (subFilter != null) {
            subFilter.endElement(uri, localName, qName);
        } else {
            super.endElement(uri, localName, qName);
        }
        if (depth == 1) {
            if ((subFilter != null || collect) && (trackMode & TRACK_ELEMENTS) != 0) {
                parseElement(child);
            }
            subFilter = null;
            collect = false;
            child = null;
        } else if (depth == 0) {
            if ((trackMode & TRACK_ROOT) != 0) {
                parseComplete(root);
            }
            root = null;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (subFilter != null) {
            subFilter.characters(ch, start, length);
            return;
        }
        if ((trackMode & TRACK_TEXT) != 0) {
            if (collect) {
                child.appendValue(ch, start, length);
            } else if (depth == 1) {
                root.appendValue(ch, start, length);
            }
        }
        super.characters(ch, start, length);
    }

    /**
     * A document without the root element has not been filtered at all, so it must not pass.
     */
    public void endDocument() throws SAXException {
        if (!rootSeen) {
            throw new SAXException("No " + filterRoot + " element of " + protocolURI + " found");
        }
        super.endDocument();
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        return e;
    }

    protected SAXElement filterElement(SAXElement e) throws SAXException {
        return e;
    }

    protected SAXElement parseElement(SAXElement e) throws SAXException {
        return e;
    }

    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        return e;
    }

    public void registerSubFilter(String localName, ProtocolFilter subFilter) {
        subFilters.put(localName, subFilter);
    }

    public void unregisterSubFilter(String localName) {
        subFilters.remove(localName);
    }

    protected void checkFilterParameter() throws SAXException {
        if (filterParameter == null) {
            throw new SAXException(getClass().getName() + ": no filter parameter set");
        }
    }

    public PDPFilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(PDPFilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public String getProtocolURI() {
        return protocolURI;
    }

    public void setProtocolURI(String protocolURI) {
        this.protocolURI = protocolURI;
    }

    public int getFilterMode() {
        return operationMode;
    }
}
