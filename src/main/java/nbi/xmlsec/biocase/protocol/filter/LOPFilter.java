/*
 * Parses one and, or or not element into a LOP and collects its child operators. filterElement
 * creates a COPFilter or a nested LOPFilter for each operator child and registers it under the
 * child's name. parseElement then takes that filter's finished operator, adds it to the LOP and
 * unregisters the name. Nested logical operators recurse through another LOPFilter, so a tree of
 * LOP and COP objects mirrors the element tree.
 */
package nbi.xmlsec.biocase.protocol.filter;

import java.util.ArrayList;
import java.util.List;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.LOP;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters and parses an logical operator definition from the incoming SAX stream.
 * 
 * <p>Implemented operators are:</p>
 * 
 * <ul>
 * <li>and</li>
 * <li>or</li>
 * <li>not</li>
 * </ul>
 */
public class LOPFilter extends ProtocolFilter {
    protected static String LN_LOP_SYNTAX = "syntax";
    public static String LN_NOT = "not";
    public static String LN_AND = "and";
    public static String LN_OR = "or";
    
    /**
     * Created by parseInit from the root's local name and syntax attribute; the child hooks add to
     * it, so parseInit must run first.
     */
    protected LOP lop;
    static final int trackMode = 30;
    // this should be changed to a xml namespace dependend iteration data store
    private List opFilters;
    
    public LOPFilter(String protocolURI, String filterRoot, int expectMode, int operationMode) {
        super(protocolURI, filterRoot, expectMode, operationMode);
        initSubFilter();
    }
    
    public LOPFilter(XMLReader parent, String protocolURI, String filterRoot, int expectMode, int operationMode) {
        super(parent, protocolURI, filterRoot, expectMode, operationMode);
        initSubFilter();
    }
    
    private void initSubFilter() {
        // initially we don't know what we've got
    }
    
    protected SAXElement parseInit(SAXElement e) throws SAXException {
        lop = new LOP(getProtocolURI(), e.getLocalName());
        lop.setSyntax(e.getAttributeValue(LN_LOP_SYNTAX));
        return e;
    }
    
    protected SAXElement filterElement(SAXElement e) throws SAXException {
        String elmName = e.getLocalName();
        ProtocolFilter currentFilter = null;
        
        // Comparison names are tested first, the remaining logical names get a nested LOPFilter,
        // and any other name leaves currentFilter null.
        if (COPFilter.isOperator(elmName)) {
            currentFilter = new COPFilter(getParent(), getProtocolURI(), elmName, COPFilter.trackMode, getFilterMode());
        } else if(isOperator(elmName)) {
            // jump recursively into a new filter for logical operators,
            // now we can be sure to be the owner of one (or more) comparison
            // or logical operators.
            currentFilter = new LOPFilter(getParent(), getProtocolURI(), elmName, trackMode, getFilterMode());
        }
        
        // Comparison children and not children go in slot 0, replacing the previous entry; and/or
        // children are appended until the list holds two and then replace slot 1. For
        // <and><equals/><like/></and>, the equals filter fills slot 0 and parseElement adds its
        // COP, then the like filter replaces it in slot 0.
        if (COPFilter.isOperator(elmName) || isUnary(elmName)) {
            // create or reuse opFilter
            if (this.opFilters == null) {
                this.opFilters = new ArrayList(1);
            }
            
            if (this.opFilters.size() == 0) {
                this.opFilters.add(currentFilter);
            } else {
                this.opFilters.set(0, currentFilter);
            }
        } else if (isBinary(elmName)) {
            // create or reuse opFilter
            if (this.opFilters == null) {
                this.opFilters = new ArrayList(2);
            }
            
            if (this.opFilters.size() < 2) {
                this.opFilters.add(currentFilter);
            } else {
                this.opFilters.set(1, currentFilter);
            }
        }
        
        // Registered under the child's own name so that each operator child gets its own handler;
        // parseElement removes the registration when the child ends.
        registerSubFilter(elmName, currentFilter);
        
        return e;
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        String elmName = e.getLocalName();
        
        if(COPFilter.isOperator(elmName)) {
            // Reads the last list entry, which must be the filter created for this same child, and
            // adds its result in document order.
            lop.addOperator(((COPFilter) opFilters.get(opFilters.size() - 1)).getOperator());
        } else if (isOperator(elmName)) {
            lop.addOperator(((LOPFilter) opFilters.get(opFilters.size() - 1)).getOperator());
        }
        
        unregisterSubFilter(elmName);
        
        return e;
    }
    
    public static boolean isOperator(String elmName) {
        return isUnary(elmName) || isBinary(elmName);
    }
    
    public static boolean isBinary(String elmName) {
        boolean isIt = false;
        if (LN_AND.equals(elmName) ||
                LN_OR.equals(elmName)) {
            isIt = true;
        }
        return isIt;
    }
    
    /**
     * Only not counts here; this is separate from COPFilter.isUnary, which covers isNull and
     * isNotNull.
     */
    public static boolean isUnary(String elmName) {
        boolean isIt = false;
        if(LN_NOT.equals(elmName)) {
            isIt = true;
        }
        return isIt;
    }
    
    public LOP getOperator() {
        return lop;
    }
}
