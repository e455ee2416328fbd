package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.Diagnostics;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters a protocol response: the header goes through a HeaderFilter, the content through a
 * ContentFilter (RBAC filter by role, see RBACFilter) and the diagnostics through a
 * DiagnosticsFilter. The SecurityDiagnostics of left out elements are written into the
 * response's diagnostics: ahead of its first diagnostic, into an empty diagnostics element, or as
 * a diagnostics element of their own when the response has none.
 */
public class ResponseFilter extends ProtocolFilter {
    static Logger logger = Logger.getLogger(ResponseFilter.class);

    public static final String LN_ROOT = "response";

    static final int trackMode = 30;

    private HeaderFilter headerFilter;
    private ContentFilter contentFilter;
    private DiagnosticsFilter diagnosticsFilter;
    // filled by the RBAC filter of the content
    private Diagnostics securityDiagnostics;
    private boolean contentSeen = false;
    private boolean diagnosticsSeen = false;
    private boolean diagnosticSeen = false;

    public ResponseFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
        securityDiagnostics = new Diagnostics(protocolURI);
        headerFilter = new HeaderFilter(parent, protocolURI, operationMode);
        contentFilter = new ContentFilter(parent, protocolURI, operationMode);
        diagnosticsFilter = new DiagnosticsFilter(parent, protocolURI, operationMode);
        registerSubFilter(HeaderFilter.LN_ROOT, headerFilter);
        registerSubFilter(ContentFilter.LN_ROOT, contentFilter);
        registerSubFilter(DiagnosticsFilter.LN_ROOT, diagnosticsFilter);
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        checkFilterParameter();
        return e;
    }

    protected SAXElement filterElement(SAXElement e) throws SAXException {
        if (ContentFilter.LN_ROOT.equals(e.getLocalName())) {
            if (headerFilter.getHeader() == null) {
                throw new SAXException("Invalid response: no header before the content");
            }
            ResponseFilterParameter parameter = (ResponseFilterParameter) getFilterParameter();
            contentFilter.setFilterParameter(new ContentFilterParameter(parameter.getRequest(), headerFilter.getHeader(),
                    parameter.getPdp(), parameter.getRoles(), securityDiagnostics));
            contentSeen = true;
        } else if (DiagnosticsFilter.LN_ROOT.equals(e.getLocalName())) {
            // written by the DiagnosticsFilter ahead of the first diagnostic
            diagnosticsFilter.addDiagnostics(securityDiagnostics);
            diagnosticsSeen = true;
        }
        return e;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (depth == 2 && diagnosticsSeen && DiagnosticsFilter.LN_DIAGNOSTIC.equals(localName)) {
            diagnosticSeen = true;
        }
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth == 2 && DiagnosticsFilter.LN_ROOT.equals(localName) && !diagnosticSeen) {
            // an empty diagnostics element
            diagnosticsFilter.writeDiagnostics();
        } else if (depth == 1 && !diagnosticsSeen && securityDiagnostics.getDiagnostics() != null) {
            securityDiagnostics.write(getContentHandler());
        }
        super.endElement(uri, localName, qName);
    }

    /**
     * A response without content (e.g. a provider error) has nothing to filter or sign; it ends
     * in an error that carries the provider's diagnostics.
     */
    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        if (!contentSeen) {
            throw new SAXException("Response without content" + (diagnosticsFilter.getDiagnostics() == null ? ""
                    : ": " + diagnosticsFilter.getDiagnostics()));
        }
        return e;
    }

    public ContentFilter getContentFilter() {
        return contentFilter;
    }
}
