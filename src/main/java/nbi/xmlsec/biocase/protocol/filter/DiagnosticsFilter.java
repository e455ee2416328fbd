/*
 * Builds a Diagnostics collection from diagnostic elements, each contributing its code and
 * severity attributes and its text. It can also hold diagnostics merged in from outside through
 * addDiagnostics. When the first diagnostic element arrives, filterElement writes the diagnostics
 * held at that moment to the content handler, once per filter instance. parseInit keeps an
 * existing collection, so merged and parsed diagnostics end up together.
 */
package nbi.xmlsec.biocase.protocol.filter;

import java.util.Iterator;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.Diagnostic;
import nbi.xmlsec.biocase.protocol.Diagnostics;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filters and parses the 'diagnostics' element of an incoming SAX stream.
 * 
 * <p>The following elements are expected:</p>
 * 
 * <ul>
 *      <li>diagnostic</li>
 * </ul>
 *
 */
public class DiagnosticsFilter extends ProtocolFilter {
    public static String LN_ROOT = "diagnostics";    
    public static final String LN_DIAGNOSTIC = "diagnostic";
    public static final String LN_DIAGNOSTIC_CODE = "code";
    public static final String LN_DIAGNOSTIC_SEVERITY = "severity";
    
    static final int trackMode = 30;
    
    Diagnostics diagnostics = null;
    /**
     * Cleared at the first diagnostic element and never set again, so writeDiagnostics runs at
     * most once through filterElement; if no diagnostic element appears, this path writes nothing
     * that is held.
     */
    private boolean firstElement = true;
    
    public DiagnosticsFilter(String protocolURI, int operationMode) {
       super(protocolURI, LN_ROOT, trackMode, operationMode);
       initSubFilter();
    }
    
    public DiagnosticsFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, LN_ROOT, trackMode, operationMode);
        initSubFilter();
    }
    
    protected void initSubFilter() {
        registerSubFilter(LN_DIAGNOSTIC, null);
    }
    
    protected SAXElement filterElement(SAXElement e) throws SAXException {
        if (LN_DIAGNOSTIC.equals(e.getLocalName()) && firstElement) {
            writeDiagnostics();
            firstElement = false;
        }
        
        return e;
    }
    
    protected SAXElement parseElement(SAXElement e) throws SAXException {
        if(LN_DIAGNOSTIC.equals(e.getLocalName())) {
            Diagnostic diagnostic = new Diagnostic(getProtocolURI());
            diagnostic.setCode(e.getAttributeValue(LN_DIAGNOSTIC_CODE));
            diagnostic.setSeverity(e.getAttributeValue(LN_DIAGNOSTIC_SEVERITY));
            diagnostic.setValue(e.getValue().toString());
            // Needs the collection created by parseInit or addDiagnostics; until one of them runs,
            // diagnostics is null.
            diagnostics.addDiagnostic(diagnostic);
        }
        
        return e;
    }
    
    protected SAXElement parseInit(SAXElement e) throws SAXException {
        // Creating the collection only when it is absent keeps anything merged in by
        // addDiagnostics before the root element arrived.
        if (diagnostics == null) {
            diagnostics = new Diagnostics(getProtocolURI());
        }
        
        return e;
    }
    
    public Diagnostics getDiagnostics() {
        return diagnostics;
    }
    
    public Diagnostics addDiagnostics(Diagnostics diagnostics) {
        if (this.diagnostics == null) {
            this.diagnostics = new Diagnostics(getProtocolURI());
        }
        this.diagnostics.addDiagnostics(diagnostics);
        return this.diagnostics;
    }
    
    /**
     * Does nothing when there is no collection or it returns no list; otherwise each held
     * Diagnostic writes itself to the current content handler in the list's iteration order.
     */
    public void writeDiagnostics () throws SAXException {
        if (diagnostics == null || diagnostics.getDiagnostics() == null) {
            return;
        }
        
        Iterator it = diagnostics.getDiagnostics().iterator();
        while (it.hasNext()) {
            ((Diagnostic) it.next()).write(getContentHandler());
        }
    }
}
