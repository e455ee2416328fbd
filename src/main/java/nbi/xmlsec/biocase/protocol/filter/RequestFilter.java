package nbi.xmlsec.biocase.protocol.filter;

import java.util.Iterator;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.COP;
import nbi.xmlsec.biocase.protocol.LOP;
import nbi.xmlsec.biocase.protocol.OperationType;
import nbi.xmlsec.biocase.protocol.Operator;
import nbi.xmlsec.biocase.protocol.Request;
import nbi.xmlsec.biocase.protocol.ScanOperationType;
import nbi.xmlsec.biocase.protocol.SearchOperationType;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a protocol request into a Request (header and search/scan operation with its filter)
 * and checks it against the PDP of its PDPFilterParameter, with action "&lt;type&gt;-request":
 *
 * <ul>
 * <li>the operation, resource "/" + type, for the header type and for each operation
 * element;</li>
 * <li>every concept path it names: the scan concept and the path of each filter operator.</li>
 * </ul>
 *
 * A request the roles may not make, or one without header type, ends the parse with a
 * SAXException whose message says why.
 */
public class RequestFilter extends ProtocolFilter {
    static Logger logger = Logger.getLogger(RequestFilter.class);

    public static final String LN_ROOT = "request";

    static final int trackMode = 30;

    private Request request = null;
    private HeaderFilter headerFilter;
    private SearchOperationTypeFilter searchFilter;
    private ScanOperationTypeFilter scanFilter;
    // local name of the operation element
    private String opName = null;

    public RequestFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
        headerFilter = new HeaderFilter(parent, protocolURI, operationMode);
        searchFilter = new SearchOperationTypeFilter(parent, protocolURI, operationMode);
        scanFilter = new ScanOperationTypeFilter(parent, protocolURI, operationMode);
        registerSubFilter(HeaderFilter.LN_ROOT, headerFilter);
        registerSubFilter(SearchOperationTypeFilter.LN_ROOT, searchFilter);
        registerSubFilter(ScanOperationTypeFilter.LN_ROOT, scanFilter);
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        checkFilterParameter();
        request = new Request(getProtocolURI());
        return e;
    }

    protected SAXElement parseElement(SAXElement e) throws SAXException {
        String name = e.getLocalName();
        if (HeaderFilter.LN_ROOT.equals(name)) {
            request.setHeader(headerFilter.getHeader());
        } else if (SearchOperationTypeFilter.LN_ROOT.equals(name) || ScanOperationTypeFilter.LN_ROOT.equals(name)) {
            OperationType opType = SearchOperationTypeFilter.LN_ROOT.equals(name) ? searchFilter.operationType : scanFilter.operationType;
            request.setOpType(opType);
            opName = name;
            checkOperation(name, opType);
        }
        return e;
    }

    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        String type = request.getHeader() == null ? null : request.getHeader().getType();
        if (type == null) {
            throw new SAXException("Invalid request: no header type");
        }
        if (opName != null && !type.equals(opName)) {
            throw new SAXException("Invalid request: header type " + type + " does not match the operation");
        }
        check("/" + type, type);
        return e;
    }

    private void checkOperation(String type, OperationType opType) throws SAXException {
        check("/" + type, type);
        if (opType instanceof ScanOperationType) {
            check(((ScanOperationType) opType).getConcept(), type);
            checkOperator(((ScanOperationType) opType).getFilter(), type);
        } else {
            checkOperator(((SearchOperationType) opType).getFilter(), type);
        }
    }

    private void checkOperator(Operator operator, String type) throws SAXException {
        if (operator instanceof COP) {
            check(((COP) operator).getPath(), type);
        } else if (operator instanceof LOP && ((LOP) operator).getOperators() != null) {
            for (Iterator it = ((LOP) operator).getOperators().iterator(); it.hasNext();) {
                checkOperator((Operator) it.next(), type);
            }
        }
    }

    private void check(String resourceId, String type) throws SAXException {
        if (resourceId == null) {
            throw new SAXException("Invalid " + type + " request: concept path missing");
        }
        PDPFilterParameter parameter = getFilterParameter();
        if (!parameter.getPdp().evaluate(parameter.getRoles(), resourceId, type + "-request")) {
            logger.info("request denied: " + type + "-request on " + resourceId);
            throw new SAXException("Access denied: " + type + "-request on " + resourceId);
        }
    }

    /**
     * Null before the request element; after a SAXException it may be partly built.
     */
    public Request getRequest() {
        return request;
    }
}
