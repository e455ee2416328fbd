/*
 * Serializes the SAX events that pass through a filter chain as UTF-8 XML, writing each event
 * before forwarding it. A stack of default namespaces is pushed in startElement and popped in
 * endElement, and it decides where an xmlns declaration is needed, so start and end events must
 * nest. Output goes to the stream event by event and is flushed only at endDocument. Stream
 * failures surface as SAXException.
 */
package nbi.xml.sax;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Writes SAX events as UTF-8 XML to a stream, event by event, and passes each event on to its
 * content handler if one is set.
 *
 * <p>Elements are written unprefixed with a default namespace declaration wherever their URI
 * differs from the one in scope, since they arrive with an unprefixed qName and without
 * startPrefixMapping (prefix mappings are ignored). Unprefixed attributes are written without
 * namespace; a prefixed one gets its prefix declared on its element.</p>
 */
public class XMLWriter extends XMLFilterImpl {
    private OutputStream out;
    // default namespace of each open element
    private ArrayList namespaces = new ArrayList();

    public XMLWriter(OutputStream out) {
        super();
        this.out = out;
    }

    public XMLWriter(XMLReader parent, OutputStream out) {
        super(parent);
        this.out = out;
    }

    public void startDocument() throws SAXException {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        super.startDocument();
    }

    public void endDocument() throws SAXException {
        try {
            out.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
        super.endDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // A null URI counts as no namespace, so the comparison with the scope below works.
        uri = uri == null ? "" : uri;
        // Without namespace support a parser may give an empty localName, and the qName is written
        // instead.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        // Outside any element the scope is no namespace, so a root whose URI is "" gets no
        // declaration.
        String inScope = namespaces.isEmpty() ? "" : (String) namespaces.get(namespaces.size() - 1);
        StringBuffer sb = new StringBuffer("<").append(name);
        // Example: a root in "A" gets xmlns="A", its child in "A" gets none, and a grandchild in
        // "" gets xmlns="" to undeclare it.
        if (!uri.equals(inScope)) {
            sb.append(" xmlns=\"").append(escape(uri, true)).append('"');
        }
        // Pushed even when nothing was declared, so each endElement pops exactly one entry.
        namespaces.add(uri);
        HashSet prefixes = new HashSet();
        for (int i = 0; i < atts.getLength(); i++) {
            String attName = atts.getQName(i);
            if (attName == null || attName.length() == 0) {
                attName = atts.getLocalName(i);
            }
            // Incoming namespace declarations are dropped because the writer declares the
            // namespaces itself.
            if (attName.equals("xmlns") || attName.startsWith("xmlns:")) {
                continue;
            }
            int colon = attName.indexOf(':');
            // A prefix is declared once per element, with the URI of its first attribute. The xml
            // prefix is predeclared and is never written.
            if (colon > 0 && !attName.startsWith("xml:") && prefixes.add(attName.substring(0, colon))) {
                sb.append(" xmlns:").append(attName.substring(0, colon)).append("=\"").append(escape(atts.getURI(i), true)).append('"');
            }
            sb.append(' ').append(attName).append("=\"").append(escape(atts.getValue(i), true)).append('"');
        }
        write(sb.append('>').toString());
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pops the entry that the matching startElement pushed.
        namespaces.remove(namespaces.size() - 1);
        write("</" + (localName == null || localName.length() == 0 ? qName : localName) + ">");
        super.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // Escaped for element content: quotes, tabs and newlines stay literal.
        write(escape(new String(ch, start, length), false));
        super.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Whitespace needs no escaping, so it is written as it came.
        write(new String(ch, start, length));
        super.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        // Null or empty data writes just "<?target?>".
        write("<?" + target + (data == null || data.length() == 0 ? "" : " " + data) + "?>");
        super.processingInstruction(target, data);
    }

    private void write(String s) throws SAXException {
        try {
            // Encoded as UTF-8 to match the declaration written in startDocument.
            out.write(s.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * In attribute mode quotes, tabs and newlines become character references, so attribute value
     * normalization keeps them. Carriage returns are always encoded, so line-end normalization
     * cannot turn them into newlines. Example: "a\tb" in an attribute becomes "a&#9;b".
     */
    static String escape(String s, boolean attribute) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
