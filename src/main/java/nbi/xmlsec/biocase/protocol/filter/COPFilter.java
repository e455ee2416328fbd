/*
 * Parses one comparison operator element into a COP. parseInit creates the COP from the element's
 * local name and its path attribute. Values come either from each value child of an in element
 * (parseElement) or from the element's own text for single-value operators (parseComplete). The
 * static predicates sort names into unary, single-value and multi-value operators, and LOPFilter
 * and OperatorFilter use isOperator to decide when a child element gets a new COPFilter.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.COP;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters and parses a condition operator definition from the incoming SAX stream.
 * 
 * <p>Implemented operators are:</p>
 * 
 * <ul>
 * <li>equals</li>
 * <li>like</li>
 * <li>notEquals</li>
 * <li>greaterThan</li>
 * <li>greaterThanOrEquals</li>
 * <li>lessThan</li>
 * <li>lessThanOrEquals</li>
 * <li>isNull</li>
 * <li>isNotNull</li>
 * <li>in</li>
 * </ul>
 */
public class COPFilter extends ProtocolFilter {
    public static String LN_COP_PATH = "path";
    public static String LN_ISNULL = "isNull";
    public static String LN_ISNOTNULL = "isNotNull";
    public static String LN_EQUALS = "equals";
    public static String LN_GREATERTHAN = "greaterThan";
    public static String LN_GREATERTHANOREQUALS = "greaterThanOrEquals";
    public static String LN_LESSTHAN = "lessThan";
    public static String LN_LESSTHANOREQUALS = "lessThanOrEquals";
    public static String LN_LIKE = "like";
    public static String LN_NOTEQUALS = "notEquals";
    public static String LN_IN = "in";
    public static String LN_VALUE = "value";
    static final int trackMode = 30;
    
    /**
     * Created fresh by parseInit, so the value-adding hooks depend on parseInit having run for the
     * current element first.
     */
    protected COP cop;
    
    public COPFilter(String requestNamespaceURI, String filterRoot, int expectMode, int operationMode) {
        super(requestNamespaceURI, filterRoot, expectMode, operationMode);
        initSubFilter();
    }
    
    public COPFilter(XMLReader parent, String requestNamespaceURI, String filterRoot, int expectMode, int operationMode) {
        super(parent, requestNamespaceURI, filterRoot, expectMode, operationMode);
        initSubFilter();
    }
    
    private void initSubFilter() {
        registerSubFilter(LN_VALUE, null);
    }
    
    protected SAXElement parseInit(SAXElement e) throws SAXException {
        String operatorType = e.getLocalName();
        // The local name becomes the operator type unchanged, e.g. <lessThan
        // path="/a/b">10</lessThan> gives type lessThan with path /a/b.
        cop = new COP(getProtocolURI(), operatorType);
        
        cop.setPath(e.getAttributeValue(LN_COP_PATH));
        
        return e;
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        
        // This checks the filter root rather than the current element, so value children are
        // collected only when this filter was created for an in element; each value child adds one
        // entry, so two value children give two values.
        if(isMulti(filterRoot)) {
            if(LN_VALUE.equals(e.getLocalName())) {
                cop.addValue(e.getValueAsString());
            }
        }
        return e;
    }
    
    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        // Unary operators such as isNull match neither here nor in parseElement, so their COP
        // carries only a type and a path; in the lessThan example the text 10 becomes the single
        // value.
        if(isSimple(e.getLocalName())) {
            cop.addValue(e.getValueAsString());
        }
        return e;
    }
    
    public static boolean isUnary(String elmName) {
        boolean isIt = false;
        if(LN_ISNOTNULL.equals(elmName) ||
                LN_ISNULL.equals(elmName)) {
            isIt = true;
        }
        
        return isIt;
    }
    
    public static boolean isSimple(String elmName) {
        boolean isIt = false;
        if(LN_EQUALS.equals(elmName) ||
                LN_GREATERTHAN.equals(elmName) ||
                LN_GREATERTHANOREQUALS.equals(elmName) ||
                LN_LESSTHAN.equals(elmName) ||
                LN_LESSTHANOREQUALS.equals(elmName) ||
                LN_LIKE.equals(elmName) ||
                LN_NOTEQUALS.equals(elmName) ) {
            isIt = true;
        }
        return isIt;
    }
    
    public static boolean isMulti(String elmName) {
        boolean isIt = false;
        if(LN_IN.equals(elmName)) {
            isIt = true;
        }
        return isIt;
    }
    
    /**
     * Covers the ten comparison names listed above but not and, or or not, so LOPFilter can test
     * this first to tell comparison children from logical ones.
     */
    public static boolean isOperator(String elmName) {
        return isUnary(elmName) ||
               isSimple(elmName) ||
               isMulti(elmName);
    }
    
    public COP getOperator() {
        return cop;
    }
}
