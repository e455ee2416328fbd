/*
 * Fills a SearchOperationType from a search request element. parseInit makes a new one for each
 * parse. parseElement copies in responseFormat with its start, limit and transformation
 * attributes, the count text and the operator built by the OperatorFilter, then passes every
 * element on to OperationTypeFilter.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.SearchOperationType;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a 'search' request element: requestFormat, responseFormat (start, limit and
 * transformation attributes), count and filter.
 */
public class SearchOperationTypeFilter extends OperationTypeFilter {
    public static final String LN_ROOT = "search";
    public static final String LN_RESPONSEFORMAT = "responseFormat";
    public static final String LN_COUNT = "count";

    static final int trackMode = 30;

    private OperatorFilter operatorFilter;

    public SearchOperationTypeFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
        operatorFilter = new OperatorFilter(parent, protocolURI, operationMode);
        initSubFilter();
        // responseFormat and count have no sub-filter, so their values and attributes are read
        // from the element itself.
        registerSubFilter(LN_RESPONSEFORMAT, null);
        registerSubFilter(LN_COUNT, null);
        registerSubFilter(OperatorFilter.LN_ROOT, operatorFilter);
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        operationType = new SearchOperationType(getProtocolURI());
        return e;
    }

    protected SAXElement parseElement(SAXElement e) throws SAXException {
        SearchOperationType search = (SearchOperationType) operationType;
        if (LN_RESPONSEFORMAT.equals(e.getLocalName())) {
            search.setResponseFormat(e.getValueAsString());
            // For example, start='0' limit='10' sets start 0 and limit 10, read as integers, while
            // transformation is kept as a string.
            search.setResponseFormatStart(e.getAttributeValueAsInteger("start"));
            search.setResponseFormatLimit(e.getAttributeValueAsInteger("limit"));
            search.setResponseFormatTransformation(e.getAttributeValue("transformation"));
        } else if (LN_COUNT.equals(e.getLocalName())) {
            // count is stored as text, not parsed.
            search.setCount(e.getValueAsString());
        } else if (OperatorFilter.LN_ROOT.equals(e.getLocalName())) {
            // The filter comes from operatorFilter, which parsed the filter element, not from e's
            // own value.
            search.setFilter(operatorFilter.getOperator());
        }
        return super.parseElement(e);
    }
}
