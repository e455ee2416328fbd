/*
 * Small replacement of a BioCASe provider for local runs and tests; the real provider is another program that
 * cannot be had here. It answers BioCASe protocol 1.3 requests (capabilities, scan, search with COP/LOP filters)
 * from a small data file (units.xml), in the XML shapes the classes of nbi.xmlsec.biocase.protocol write and read.
 * Plain JDK only, so it builds and runs without the project's classes.
 */
package biocase.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Usage: java biocase.provider.Provider [port] [dataFile] (defaults 8081 and stubs/biocase/provider/units.xml).
 * Tests start it in-process with start(0, file) and stop it with server.stop(0).
 */
public class Provider implements HttpHandler {

	public static final String PROTOCOL_NS = "http://www.biocase.org/schemas/protocol/1.3";
	public static final String ABCD_NS = "http://www.tdwg.org/schemas/abcd/2.06";
	static final String UNIT = "/DataSets/DataSet/Units/Unit";
	/** Form fields that may hold the request document, as PEPHandler reads them. */
	static final String[] QUERY_FIELDS = {"query", "search", "request", "protocol", "biocase", "doc"};
	static final List COPS = Arrays.asList(new String[] {"equals", "notEquals", "like", "lessThan", "lessThanOrEquals",
			"greaterThan", "greaterThanOrEquals", "isNull", "isNotNull", "in"});

	private String name;
	// concept paths in ABCD order
	private List concepts = new ArrayList();
	// concept path -> unit attribute name
	private Map fields = new HashMap();
	// one Map (attribute name -> value) per unit, in file order
	private List units = new ArrayList();

	public Provider(File data) throws Exception {
		Element root = parse(new InputSource(data.toURI().toString())).getDocumentElement();
		name = root.getAttribute("name");
		for (Iterator it = children(root).iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if ("concept".equals(e.getLocalName())) {
				if (!value(e).startsWith(UNIT + "/")) throw new IllegalArgumentException("Concept not below " + UNIT + ": " + value(e));
				concepts.add(value(e));
				fields.put(value(e), e.getAttribute("field"));
			} else if ("unit".equals(e.getLocalName())) {
				Map unit = new HashMap();
				NamedNodeMap atts = e.getAttributes();
				for (int i = 0; i < atts.getLength(); i++) {
					if (atts.item(i).getNodeValue().length() > 0) unit.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
				}
				units.add(unit);
			}
		}
	}

	/**
	 * Starts a provider on localhost; port 0 takes a free port (see getAddress().getPort()).
	 */
	public static HttpServer start(int port, File data) throws IOException {
		Provider provider;
		try {
			provider = new Provider(data);
		} catch (Exception e) {
			throw new IOException("Cannot read data file " + data + ": " + e.getMessage(), e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", provider);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		File data = new File(args.length > 1 ? args[1] : "stubs/biocase/provider/units.xml");
		HttpServer server = start(port, data);
		System.out.println("BioCASe provider replacement listening on http://localhost:" + server.getAddress().getPort() + "/ with " + data);
	}

	/**
	 * POST: the request document in a form field (query, ...) or as a raw XML body. GET: a capabilities response,
	 * or the answer to a query parameter.
	 */
	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			Map params = new LinkedHashMap();
			decodeForm(exchange.getRequestURI().getRawQuery(), params);
			boolean post = "POST".equals(exchange.getRequestMethod());
			String query = null;
			if (post) {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if ((type != null && type.indexOf("xml") >= 0) || body.trim().startsWith("<")) query = body;
				else decodeForm(body, params);
			}
			for (int i = 0; query == null && i < QUERY_FIELDS.length; i++) {
				query = (String) params.get(QUERY_FIELDS[i]);
			}
			if (post && query == null) query = "";
			// One line per request, so that a user sees what the PEP forwarded (role, url, wrapper_url).
			Map shown = new LinkedHashMap(params);
			shown.remove("query");
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + shown);
			String source = "http://localhost:" + exchange.getLocalAddress().getPort() + exchange.getRequestURI().getPath();
			answer = write(answer(query, source, exchange.getRemoteAddress().getHostString()));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/**
	 * Builds the protocol response to a request document (null: capabilities). Every failure becomes a response
	 * of type "error" with an error diagnostic.
	 */
	Document answer(String query, String source, String remote) throws Exception {
		Document out = newDocumentBuilder().newDocument();
		Element response = out.createElementNS(PROTOCOL_NS, "response");
		response.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", PROTOCOL_NS);
		out.appendChild(response);
		// the header goes first; it is filled once the type is known
		Element header = add(response, "header");
		Element request = null;
		String type = "capabilities";
		String error = null;
		try {
			if (query != null) {
				if (query.trim().length() == 0) throw new IllegalArgumentException("No request document (form field query or an XML body)");
				try {
					request = parse(new InputSource(new StringReader(query))).getDocumentElement();
				} catch (Exception e) {
					throw new IllegalArgumentException("Unparsable request: " + e.getMessage());
				}
				type = requestType(request);
			}
			// each throws before it adds content, so an error response holds no content
			if ("capabilities".equals(type)) capabilities(response);
			else if ("scan".equals(type)) scan(response, child(request, "scan"));
			else search(response, child(request, "search"));
		} catch (Exception e) {
			error = e.getMessage() == null ? e.toString() : e.getMessage();
			type = "error";
		}
		// header: version, sendTime, source, destination, type (as Header.write orders them)
		text(add(header, "version"), "1.3").setAttribute("software", getClass().getName());
		text(add(header, "sendTime"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		text(add(header, "source"), source).setAttribute("resource", name);
		Element from = request == null || child(request, "header") == null ? null : child(child(request, "header"), "source");
		Element destination = text(add(header, "destination"), from == null ? remote : value(from));
		if (from != null && from.hasAttribute("resource")) destination.setAttribute("resource", from.getAttribute("resource"));
		text(add(header, "type"), type);
		if (error != null) text(add(add(response, "diagnostics"), "diagnostic"), error).setAttribute("severity", "error");
		return out;
	}

	String requestType(Element request) {
		if (!PROTOCOL_NS.equals(request.getNamespaceURI()) || !"request".equals(request.getLocalName())) {
			throw new IllegalArgumentException("Not a protocol 1.3 request: {" + request.getNamespaceURI() + "}" + request.getLocalName());
		}
		Element header = child(request, "header");
		Element type = header == null ? null : child(header, "type");
		String result = type != null ? value(type) : child(request, "scan") != null ? "scan" : child(request, "search") != null ? "search" : "capabilities";
		if (!"capabilities".equals(result) && !"scan".equals(result) && !"search".equals(result)) {
			throw new IllegalArgumentException("Unsupported request type: " + result);
		}
		if (!"capabilities".equals(result) && child(request, result) == null) {
			throw new IllegalArgumentException("Request of type " + result + " without " + result + " element");
		}
		return result;
	}

	void capabilities(Element response) {
		Element schema = add(add(add(response, "content"), "capabilities"), "SupportedSchema");
		schema.setAttribute("namespace", ABCD_NS);
		schema.setAttribute("request", "true");
		schema.setAttribute("response", "true");
		for (Iterator it = concepts.iterator(); it.hasNext();) {
			text(add(schema, "concept"), (String) it.next());
		}
	}

	/**
	 * The distinct (sorted) values of the scanned concept among the units that match the filter.
	 */
	void scan(Element response, Element scan) {
		checkFormat(child(scan, "requestFormat"));
		Element concept = child(scan, "concept");
		if (concept == null) throw new IllegalArgumentException("Scan without concept");
		String field = field(value(concept));
		TreeSet values = new TreeSet();
		for (Iterator it = select(child(scan, "filter")).iterator(); it.hasNext();) {
			Object v = ((Map) it.next()).get(field);
			if (v != null) values.add(v);
		}
		Element content = add(response, "content");
		content.setAttribute("recordCount", String.valueOf(values.size()));
		Element result = add(content, "scan");
		for (Iterator it = values.iterator(); it.hasNext();) {
			text(add(result, "value"), (String) it.next());
		}
	}

	/**
	 * The matching units from responseFormat@start, at most responseFormat@limit (defaults 0 and 10 as in
	 * SearchOperationType), as an ABCD document in the responseFormat namespace.
	 */
	void search(Element response, Element search) {
		checkFormat(child(search, "requestFormat"));
		Element format = child(search, "responseFormat");
		if (format == null) throw new IllegalArgumentException("Search without responseFormat");
		checkFormat(format);
		int start = number(format, "start", 0);
		int limit = number(format, "limit", 10);
		List hits = select(child(search, "filter"));
		List page = hits.subList(Math.min(start, hits.size()), (int) Math.min(hits.size(), (long) start + limit));
		Element content = add(response, "content");
		content.setAttribute("recordStart", String.valueOf(start));
		content.setAttribute("recordCount", String.valueOf(page.size()));
		content.setAttribute("totalSearchHits", String.valueOf(hits.size()));
		Element dataSets = add(content, ABCD_NS, "DataSets");
		dataSets.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", ABCD_NS);
		Element units = add(add(dataSets, ABCD_NS, "DataSet"), ABCD_NS, "Units");
		for (Iterator it = page.iterator(); it.hasNext();) {
			Map unit = (Map) it.next();
			Element u = add(units, ABCD_NS, "Unit");
			for (Iterator c = concepts.iterator(); c.hasNext();) {
				String path = (String) c.next();
				String v = (String) unit.get(fields.get(path));
				if (v == null) continue;
				// reuse the last child on the way when it has the same name, so siblings share their parents
				Element e = u;
				String[] steps = path.substring(UNIT.length() + 1).split("/");
				for (int i = 0; i < steps.length; i++) {
					Node last = e.getLastChild();
					e = i < steps.length - 1 && last != null && steps[i].equals(last.getLocalName()) ? (Element) last : add(e, ABCD_NS, steps[i]);
				}
				text(e, v);
			}
		}
	}

	void checkFormat(Element format) {
		if (format != null && !ABCD_NS.equals(value(format))) {
			throw new IllegalArgumentException("Unsupported schema: " + value(format) + " (supported: " + ABCD_NS + ")");
		}
	}

	int number(Element e, String attribute, int fallback) {
		try {
			int result = e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute).trim()) : fallback;
			if (result >= 0) return result;
		} catch (NumberFormatException ex) {
			// reported below
		}
		throw new IllegalArgumentException("Invalid " + attribute + ": " + e.getAttribute(attribute));
	}

	String field(String path) {
		String result = (String) fields.get(path);
		if (result == null) throw new IllegalArgumentException("Unknown concept: \"" + path + "\"");
		return result;
	}

	/**
	 * The units that match the filter's operator (all units without filter or operator).
	 */
	List select(Element filter) {
		List operators = filter == null ? new ArrayList() : children(filter);
		if (operators.size() > 1) throw new IllegalArgumentException("Filter with more than one operator");
		List result = new ArrayList();
		for (Iterator it = units.iterator(); it.hasNext();) {
			Map unit = (Map) it.next();
			if (operators.isEmpty() || matches((Element) operators.get(0), unit)) result.add(unit);
		}
		return result;
	}

	/**
	 * LOP: and, or (one or more operands), not (one operand). COP: concept path in the path attribute, the value
	 * as text or, for in, as value children. A comparison on a null value is false (isNull excepted).
	 */
	boolean matches(Element op, Map unit) {
		String type = op.getLocalName();
		List operands = children(op);
		if ("and".equals(type) || "or".equals(type) || "not".equals(type)) {
			if (operands.isEmpty() || ("not".equals(type) && operands.size() > 1)) {
				throw new IllegalArgumentException("Wrong number of operands in " + type);
			}
			boolean all = true, any = false;
			// every operand is evaluated, so an unknown concept anywhere in the filter is reported
			for (Iterator it = operands.iterator(); it.hasNext();) {
				boolean m = matches((Element) it.next(), unit);
				all &= m;
				any |= m;
			}
			return "and".equals(type) ? all : "or".equals(type) ? any : !all;
		}
		if (!COPS.contains(type)) throw new IllegalArgumentException("Unknown operator: " + type);
		if (!op.hasAttribute("path")) throw new IllegalArgumentException("Operator " + type + " without path");
		String v = (String) unit.get(field(op.getAttribute("path")));
		if ("isNull".equals(type) || "isNotNull".equals(type)) return (v == null) == "isNull".equals(type);
		List values = new ArrayList();
		for (Iterator it = operands.iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if ("value".equals(e.getLocalName())) values.add(value(e));
		}
		if (values.isEmpty()) values.add(value(op));
		String x = (String) values.get(0);
		if (v == null) return false;
		if ("in".equals(type)) return values.contains(v);
		if ("equals".equals(type)) return v.equals(x);
		if ("notEquals".equals(type)) return !v.equals(x);
		if ("like".equals(type)) {
			// * is the wildcard, case is ignored
			String[] parts = x.split("\\*", -1);
			StringBuffer regex = new StringBuffer();
			for (int i = 0; i < parts.length; i++) {
				regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
			}
			return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(v).matches();
		}
		int c = compare(v, x);
		return "lessThan".equals(type) ? c < 0 : "lessThanOrEquals".equals(type) ? c <= 0 : "greaterThan".equals(type) ? c > 0 : c >= 0;
	}

	/**
	 * Numbers compare as numbers, anything else (e.g. ISO dates) as strings.
	 */
	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	static void decodeForm(String form, Map params) throws IOException {
		if (form == null) return;
		String[] pairs = form.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) continue;
			int eq = pairs[i].indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
	}

	static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder();
	}

	static Document parse(InputSource in) throws Exception {
		DocumentBuilder db = newDocumentBuilder();
		// parse errors are thrown and reported in the response, not printed to stderr
		db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
		return db.parse(in);
	}

	static byte[] write(Document doc) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	static Element add(Element parent, String localName) {
		return add(parent, PROTOCOL_NS, localName);
	}

	static Element add(Element parent, String ns, String localName) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(ns, localName));
	}

	static Element text(Element e, String text) {
		e.setTextContent(text);
		return e;
	}

	static String value(Element e) {
		return e.getTextContent().trim();
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
		}
		return null;
	}

	static List children(Element parent) {
		List result = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) result.add(n);
		}
		return result;
	}
}
