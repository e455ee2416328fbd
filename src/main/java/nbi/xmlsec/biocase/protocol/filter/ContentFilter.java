/*
 * Parses the content element of a response: parseInit builds a Content from the four record
 * counter attributes and then registers one child filter for whatever is nested inside. When the
 * filter mode is not 1 the child is a ContentObjectFilter that captures the nested element as
 * bytes, and parseComplete wraps those bytes in a Document when the mode is 2. In mode 1 the child
 * is an RBACFilter configured from the ContentFilterParameter. The getters read state set in
 * parseInit, so they return null or fail if called before it.
 */
package nbi.xmlsec.biocase.protocol.filter;

import java.util.Set;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.Content;
import nbi.xmlsec.biocase.protocol.Document;
import nbi.xmlsec.biocase.protocol.SearchOperationType;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters and parses the 'content' element of an incoming SAX stream.
 * 
 */
public class ContentFilter extends ProtocolFilter {
    static Logger logger = Logger.getLogger(ContentFilter.class);
    
    public static final String LN_ROOT = "content";
    public static final String LN_CONTENT_TOTALSEARCHHITS = "totalSearchHits";
    public static final String LN_CONTENT_RECORDDROPPED = "recordDropped";
    public static final String LN_CONTENT_RECORDCOUNT = "recordCount";
    public static final String LN_CONTENT_RECORDSTART = "recordStart";
    
    public static final String LN_CAPABILITIES = "capabilities";
    public static final String LN_SCAN = "scan";
    public static final String LN_SEARCH = "search";
    
    /**
     * Holds either a ContentObjectFilter or an RBACFilter, depending on the filter mode seen in
     * parseInit; the casts in parseComplete and getSignElements rely on which one it is.
     */
    ProtocolFilter contentFilter = null;
    
    static final int trackMode = 14;
    private Content content = null;
    
    public ContentFilter(String protocolURI, int operationMode) {
       super(protocolURI, LN_ROOT, trackMode, operationMode);
    }
    
    public ContentFilter(XMLReader parent, String protocolURI, int operationMode) {
       super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
    }
    
    protected SAXElement parseInit(SAXElement e) throws SAXException {
        checkFilterParameter ();

        content = new Content(getProtocolURI());
        // The attribute names here are literals with the same text as the LN_CONTENT_* constants,
        // and each value is read as an integer.
        content.setRecordCount(e.getAttributeValueAsInteger("recordCount"));
        content.setRecordDropped(e.getAttributeValueAsInteger("recordDropped"));
        content.setRecordStart(e.getAttributeValueAsInteger("recordStart"));
        content.setTotalSearchHits(e.getAttributeValueAsInteger("totalSearchHits"));

        if (getFilterMode() != 1) {
            // content object mode
            this.contentFilter = new ContentObjectFilter(getParent(), getProtocolURI(), getFilterMode());
            ((ContentObjectFilter) contentFilter).setContentHandler(getContentHandler());
            // The child receives this filter's content handler before registration;
            // ContentObjectFilter saves that handler and restores it after its capture.
            registerSubFilter (null, contentFilter);
        } else {            
            // response mode (scan/search/capabilities)
            if (!getParameter().getRequest().getHeader().getType().equals(getParameter().getResponseHeader().getType())) {
                // A request header typed scan paired with a response header typed search, for
                // example, stops parsing here.
                throw new SAXException ("Invalid response type");
            }

            // The parameter is named by the response type plus a suffix, e.g. capabilities gives
            // capabilities-response, and carries the PDP, roles and diagnostics from the
            // ContentFilterParameter.
            RBACFilterParameter rbacFilterParameter = new RBACFilterParameter (
                    getParameter().getResponseHeader().getType() + "-response",
                    getParameter().getPdp(), getParameter().getRoles(),
                    getParameter().getDiagnostics());

            // This stays null for search, so the search RBAC filter and its registration take any
            // root element. For other types, the assignment inside the call below makes the type
            // name both the filter root and the registration key.
            String contentFilterRoot = null;
            if ("search".equals(getParameter().getResponseHeader().getType())) {    // search response
                // For search, the child filter's namespace is the response format taken from the
                // request, so the request must hold a SearchOperationType; other types keep the
                // protocol namespace.
                this.contentFilter = new RBACFilter(getParent(), 
                        ((SearchOperationType) getParameter().getRequest().getOpType()).getResponseFormat(), 
                        contentFilterRoot, 
                        getFilterMode());
            } else {
                this.contentFilter = new RBACFilter(getParent(), getProtocolURI(),
                        contentFilterRoot = getParameter().getResponseHeader().getType(), getFilterMode());
            }

            ((RBACFilter) this.contentFilter).setContentHandler(getContentHandler());
            ((RBACFilter) this.contentFilter).setFilterParameter(rbacFilterParameter);
            
            registerSubFilter (contentFilterRoot, contentFilter);            
        }
       return e;
    }
    
    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        // Mode 2 is not 1, so parseInit registered a ContentObjectFilter and the cast holds; its
        // captured bytes become one Document appended to the content.
        if (getFilterMode() == 2) {
            content.addContentObject(new Document(getProtocolURI(), ((ContentObjectFilter) this.contentFilter).getContentObject()));
        }
        
        return super.parseComplete(e);
    }
    
    protected ContentFilterParameter getParameter () {
        return (ContentFilterParameter) getFilterParameter();
    }
    
    public Content getContent() {
        return content;
    }
    
    public Set getSignElements() {
        // Valid only after parseInit ran in mode 1, because only then is the child an RBACFilter.
        return ((RBACFilter) this.contentFilter).getSignElements();
    }
    
    public String getContentNamespaceURI() {
        // For a ContentObjectFilter child this is the namespace of the captured root element,
        // which that filter copies in its parseInit; for a search response it is the response
        // format.
        return this.contentFilter.getProtocolURI();
    }
}
