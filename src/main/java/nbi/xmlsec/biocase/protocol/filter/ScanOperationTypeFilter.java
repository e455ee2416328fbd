/*
 * Fills a ScanOperationType from a scan request element. parseInit makes a new one for each parse.
 * parseElement copies the concept text and the operator built by the OperatorFilter into it, then
 * hands every element on to OperationTypeFilter.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.ScanOperationType;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a 'scan' request element: requestFormat, concept and filter.
 */
public class ScanOperationTypeFilter extends OperationTypeFilter {
    public static final String LN_ROOT = "scan";
    public static final String LN_CONCEPT = "concept";

    static final int trackMode = 30;

    private OperatorFilter operatorFilter;

    public ScanOperationTypeFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
        operatorFilter = new OperatorFilter(parent, protocolURI, operationMode);
        initSubFilter();
        // concept has no sub-filter, so its value is read straight from the element as text.
        registerSubFilter(LN_CONCEPT, null);
        registerSubFilter(OperatorFilter.LN_ROOT, operatorFilter);
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        operationType = new ScanOperationType(getProtocolURI());
        return e;
    }

    protected SAXElement parseElement(SAXElement e) throws SAXException {
        ScanOperationType scan = (ScanOperationType) operationType;
        if (LN_CONCEPT.equals(e.getLocalName())) {
            scan.setConcept(e.getValueAsString());
        } else if (OperatorFilter.LN_ROOT.equals(e.getLocalName())) {
            // The filter is taken from operatorFilter, which parsed the filter element, not from
            // e's own value.
            scan.setFilter(operatorFilter.getOperator());
        }
        // requestFormat and any other child are left to OperationTypeFilter.
        return super.parseElement(e);
    }
}
