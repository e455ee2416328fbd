/*
 * Copies the content object element into an in-memory buffer. parseInit saves the current content
 * handler and installs an XMLWriter over a byte buffer, and parseComplete puts the saved handler
 * back. getContentObject returns the bytes written to the buffer, which ContentFilter wraps in a
 * Document.
 */
package nbi.xmlsec.biocase.protocol.filter;

import nbi.xml.sax.SAXElement;
import nbi.xml.sax.XMLWriter;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Captures a content object from the incoming SAX stream into a byte buffer.
 */
public class ContentObjectFilter extends ProtocolFilter {
    static Logger logger = Logger.getLogger(ContentObjectFilter.class);

    static final int trackMode = 30;

    /**
     * Created once per instance and never reset here, so getContentObject returns everything
     * written since construction.
     */
    private ByteArrayOutputStream contentObjectOut = null;
    private XMLWriter contentObjectWriter = null;

    private ContentHandler origContentHandler = null;

    public ContentObjectFilter(String protocolURI, int operationMode) {
        super(protocolURI, null, trackMode, operationMode);
        initSubFilter();
        initBuffer();
    }

    public ContentObjectFilter(XMLReader parent, String protocolURI, int operationMode) {
        super(parent, protocolURI, null, trackMode, operationMode);
        initSubFilter();
        initBuffer();
    }

    private void initSubFilter() {
        registerSubFilter(null, null);        
    }

    private void initBuffer () {
        this.contentObjectOut = new ByteArrayOutputStream();
        this.contentObjectWriter = new XMLWriter(this.contentObjectOut);        
    }

    protected SAXElement parseInit(SAXElement e) throws SAXException {
        // The namespace of the captured root replaces the one passed to the constructor, and
        // ContentFilter later reads it through getContentNamespaceURI.
        setProtocolURI(e.getURI().toString());
        this.origContentHandler = getContentHandler();
        setContentHandler(this.contentObjectWriter);
        
        return e;
    }
    
    protected SAXElement parseComplete(SAXElement e) throws SAXException {
        // Depends on parseInit having run first, since origContentHandler stays null until then.
        setContentHandler(this.origContentHandler);
        return e;
    }
    
    public byte[] getContentObject () {
        return this.contentObjectOut.toByteArray();
    }
}
