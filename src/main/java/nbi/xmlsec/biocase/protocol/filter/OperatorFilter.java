/*
 * Parses the operator tree under a filter element, named filter by default. filterElement picks a
 * COPFilter or LOPFilter for the child element, gives it this filter's content handler and
 * registers it under the child's name. parseElement then copies that sub-filter's finished
 * operator into operator. getOperator returns the latest result, or null before any operator child
 * has finished.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.Operator;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters an incoming SAX stream for operators
 */
public class OperatorFilter extends ProtocolFilter {
    public static final String LN_ROOT = "filter";
    
    static final int trackMode = 30;
    
    Operator operator;
    ProtocolFilter opFilter;
    
    public OperatorFilter(XMLReader parent,  String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
    }
    
    public OperatorFilter(String protocolURI, int operationMode) {
        super(protocolURI, LN_ROOT, trackMode, operationMode);
    }
    
    public OperatorFilter(XMLReader parent, String protocolURI, 
                          String filterRoot, int operationMode) {
        super(parent, protocolURI, filterRoot, trackMode, operationMode);
    }
    
    public OperatorFilter(String protocolURI, 
                          String filterRoot, int operationMode) {
        super(protocolURI, filterRoot, trackMode, operationMode);
    }
    
    public Operator getOperator() {
        return operator;
    }
    
    protected SAXElement filterElement(SAXElement e) throws SAXException {
        String elmName = e.getLocalName();
        
        // Only operator names should reach here: for any other name, opFilter keeps the filter
        // from an earlier child, or null on the first call.
        if(COPFilter.isOperator(elmName)) {
            opFilter = new COPFilter(getParent(), getProtocolURI(),
                elmName, COPFilter.trackMode, getFilterMode());
        } else if (LOPFilter.isOperator(elmName)) {
            opFilter = new LOPFilter(getParent(), getProtocolURI(),
                elmName, LOPFilter.trackMode, getFilterMode());
        }
        
        opFilter.setContentHandler(getContentHandler());
        
        registerSubFilter(elmName, opFilter);
        
        return e;
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        
        String elmName = e.getLocalName();
        
        // Each finished operator child overwrites operator, so with several children the last one
        // is kept.
        if(COPFilter.isOperator(elmName)) {
            operator = ((COPFilter) opFilter).getOperator();
        } else if (LOPFilter.isOperator(elmName)) {
            operator = ((LOPFilter) opFilter).getOperator();
        }
        
        return e;
    }
}
