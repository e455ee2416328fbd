package nbi.xmlsec.biocase.protocol.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nbi.xmlsec.biocase.protocol.Diagnostic;
import nbi.xmlsec.biocase.protocol.Diagnostics;
import nbi.xmlsec.biocase.protocol.SecurityDiagnostic;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters the content objects of a response by role. Every element is checked with
 * RBACPDP.evaluate(roles, resourceId, name) where the resource id is its path of local names from
 * the content object down (e.g. /DataSets/DataSet/Units/Unit/Gathering/Country/Name, or
 * /scan/value) and name the parameter's action id (e.g. "search-response"). A denied element is
 * left out with its subtree (descendants are not checked) and reported as a SecurityDiagnostic.
 *
 * <p>Each kept content object root becomes a sign element: the content namespace URI followed
 * by "[local-name()='Root']", the XPath suffix PEPHandler appends to
 * //*[namespace-uri()='NS'].</p>
 */
public class RBACFilter extends ProtocolFilter {
    static Logger logger = Logger.getLogger(RBACFilter.class);

    // the element events are followed here, not through the hooks
    static final int trackMode = 0;

    private Set signElements = new HashSet();
    // resource ids of the open kept elements
    private ArrayList paths = new ArrayList();
    // open elements in a denied subtree, the denied one included
    private int denied = 0;

    public RBACFilter(XMLReader parent, String protocolURI, String filterRoot, int operationMode) {
        super(parent, protocolURI, filterRoot, trackMode, operationMode);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (denied > 0) {
            denied++;
            return;
        }
        RBACFilterParameter parameter = (RBACFilterParameter) getFilterParameter();
        String path = (paths.isEmpty() ? "" : (String) paths.get(paths.size() - 1)) + "/" + localName;
        if (!parameter.getPdp().evaluate(parameter.getRoles(), path, parameter.getName())) {
            logger.debug("left out " + path + " (" + parameter.getName() + ")");
            denied = 1;
            Diagnostics diagnostics = parameter.getDiagnostics();
            // the first argument of SecurityDiagnostic is the diagnostic's protocol URI
            diagnostics.addDiagnostic(new SecurityDiagnostic(diagnostics.getProtocolURI(), Diagnostic.SEVERITY_WARN,
                    "Access denied: " + path + " left out of the " + parameter.getName()));
            return;
        }
        if (paths.isEmpty()) {
            signElements.add(getProtocolURI() + "[local-name()='" + localName + "']");
        }
        paths.add(path);
        getContentHandler().startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (denied > 0) {
            denied--;
            return;
        }
        paths.remove(paths.size() - 1);
        getContentHandler().endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (denied == 0) {
            getContentHandler().characters(ch, start, length);
        }
    }

    /**
     * The sign elements of the kept content object roots; empty, never null, when none was kept.
     */
    public Set getSignElements() {
        return signElements;
    }
}
