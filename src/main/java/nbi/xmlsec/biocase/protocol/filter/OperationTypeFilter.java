/*
 * Base for operation filters: it stores the text of a requestFormat child on the OperationType
 * held in operationType, which subclasses must provide.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.OperationType;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Operation filter base class.
 *
 */
public class OperationTypeFilter extends ProtocolFilter {
    /**
     * Never assigned here, so a subclass has to set it before parseElement sees a requestFormat
     * element.
     */
    protected OperationType operationType;
    
    
    public static final String LN_REQUESTFORMAT = "requestFormat";
    
    public OperationTypeFilter(XMLReader parent, String protocolURI,
    String filterRoot, int defaultMode, int operationMode) {
        super(parent, protocolURI, filterRoot, defaultMode, operationMode);
    }
    
    public OperationTypeFilter(String protocolURI, String filterRoot, int defaultMode, int operationMode) {
        super(protocolURI, filterRoot, defaultMode, operationMode);
        
    }
    
    /**
     * The constructors shown do not call this, so requestFormat is registered only when a subclass
     * or caller invokes it.
     */
    protected void initSubFilter() {
        registerSubFilter(LN_REQUESTFORMAT, null);
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        if(LN_REQUESTFORMAT.equals(e.getLocalName())) {
            operationType.setRequestFormat(e.getValue().toString());
        }
        return e;
    }
}
