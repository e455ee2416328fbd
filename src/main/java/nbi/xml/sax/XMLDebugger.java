package nbi.xml.sax;

import java.io.OutputStream;

import org.xml.sax.XMLReader;

/**
 * Passes SAX events on unchanged and writes a copy of them as XML to its stream (a debug dump of
 * what goes through a filter chain).
 */
public class XMLDebugger extends XMLWriter {

    public XMLDebugger(OutputStream out) {
        super(out);
    }

    public XMLDebugger(XMLReader parent, OutputStream out) {
        super(parent, out);
    }
}
