/*
 * Writes RBAC policies once with RoleManager into a temporary policy folder, then pushes BioCASe
 * request and response strings through SAX chains built around RequestFilter and ResponseFilter,
 * both consulting the one static RBACPDP. request() returns the Request the filter assembled, and
 * a denial or malformed request surfaces as a SAXException from parse, whose message the tests
 * compare. response() needs such a Request, because the response is judged against the operation
 * that was asked for, and writes the filtered response into a byte buffer that parse(), select()
 * and count() reread as DOM. Every helper relies on policies() having set pdp first.
 */
package nbi.xmlsec.biocase.protocol.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import nbi.xml.sax.XMLDebugger;
import nbi.xml.sax.XMLWriter;
import nbi.xmlsec.TestConfiguration;
import nbi.xmlsec.biocase.protocol.COP;
import nbi.xmlsec.biocase.protocol.LOP;
import nbi.xmlsec.biocase.protocol.Request;
import nbi.xmlsec.biocase.protocol.ScanOperationType;
import nbi.xmlsec.biocase.protocol.SearchOperationType;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;
import nbi.xmlsec.xacml.profile.rbac.RoleAssignmentPolicyIdentifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The rules of the request and response filters, wired as PEPHandler wires them, over policies
 * written by RoleManager: researcher may make and see everything but the gathering country in
 * searches; guest may ask for capabilities and scan names, but see only capabilities.
 */
public class FilterRulesTest {
    /**
     * Namespace the filters are built with; a request or response whose root element is in another
     * namespace is refused, as the last assertions of two tests show.
     */
    static final String NS = "http://www.biocase.org/schemas/protocol/1.3";
    /**
     * Used both as the requested format and as the namespace of the unit data inside a search
     * response.
     */
    static final String ABCD = "http://www.tdwg.org/schemas/abcd/2.06";
    static final String UNIT = "/DataSets/DataSet/Units/Unit";
    static final String NAME = UNIT + "/Identifications/Identification/Result/TaxonIdentified/ScientificName/FullScientificName";
    /**
     * COUNTRY lies inside the pattern of the noCountry permission, Country optionally followed by
     * a slash and more, while NAME does not.
     */
    static final String COUNTRY = UNIT + "/Gathering/Country/Name";
    /**
     * Shared by every test and built only once, so no test may change the policies.
     */
    static RBACPDP pdp;

    /**
     * Each -P command without -p creates a permission policy for the role; each later one with -p
     * adds a permission whose -y matchers test the resource path and whose -z matchers test the
     * action, which is the operation type joined with request or response.
     */
    @BeforeClass
    public static void policies() throws Exception {
        TestConfiguration t = new TestConfiguration();
        // With -d on the policy, a deny permission in it wins over a permit, as RBACDecisionTest
        // shows, so noCountry below beats the all permission.
        t.roleManager("-a", "-D", "biocase", "-R", "researcher", "-P", "read", "-d");
        // Any path starting with a slash, for all three operation types in both directions; insert
        // and other types stay unpermitted.
        t.roleManager("-a", "-D", "biocase", "-R", "researcher", "-P", "read", "-p", "all", "-y", "string-match[/.*]",
                "-z", "string-match[(capabilities|scan|search)-(request|response)]");
        // Deny for the Country element and its whole subtree, in both search requests and search
        // responses.
        t.roleManager("-a", "-D", "biocase", "-R", "researcher", "-P", "read", "-p", "noCountry", "-d",
                "-y", "string-match[" + UNIT + "/Gathering/Country(/.*)?]", "-z", "string-match[search-.*]");
        t.roleManager("-a", "-D", "biocase", "-R", "guest", "-P", "look");
        // Lets guest send capabilities and scan operations; searches are not covered.
        t.roleManager("-a", "-D", "biocase", "-R", "guest", "-P", "look", "-p", "ops", "-y", "string-match[/(capabilities|scan)]",
                "-z", "string-match[(capabilities|scan)-request]");
        // Only the exact NAME path, and only in scan requests, so a scan concept or filter path
        // must be NAME for guest.
        t.roleManager("-a", "-D", "biocase", "-R", "guest", "-P", "look", "-p", "names", "-y", "string-equal[" + NAME + "]",
                "-z", "string-equal[scan-request]");
        // Guest may see capabilities content in responses; no guest permission covers
        // scan-response, so scan results are withheld from guest.
        t.roleManager("-a", "-D", "biocase", "-R", "guest", "-P", "look", "-p", "caps", "-y", "string-match[/capabilities.*]",
                "-z", "string-equal[capabilities-response]");
        // Reads the same configuration, whose policy base directories now point at the temporary
        // folder written above.
        pdp = new RBACPDP(t.config.subset("PEP.PDP"));
    }

    static Set role(String label) {
        return Collections.singleton(new RoleAssignmentPolicyIdentifier("biocase", label));
    }

    /**
     * Namespace awareness lets the filters match by namespace URI: requests use a default
     * namespace, responses the prefix b, and both must be recognised as NS.
     */
    static XMLReader reader() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        return spf.newSAXParser().getXMLReader();
    }

    /** As PEPHandler.filterRequest. */
    static Request request(String role, String xml) throws Exception {
        // Events flow from the reader into the request filter, then to the debugger and on to a
        // writer; both outputs go to throwaway buffers, only the built Request is kept.
        XMLReader xr = reader();
        XMLDebugger xmlDebugger = new XMLDebugger(xr, new ByteArrayOutputStream());
        xmlDebugger.setContentHandler(new XMLWriter(xr, new ByteArrayOutputStream()));
        RequestFilter requestFilter = new RequestFilter(xr, NS, 1);
        requestFilter.setFilterParameter(new PDPFilterParameter(pdp, role(role)));
        requestFilter.setContentHandler(xmlDebugger);
        xr.setContentHandler(requestFilter);
        xr.parse(new InputSource(new StringReader(xml)));
        // The Request is complete only after parse has returned; a denial never gets here.
        return requestFilter.getRequest();
    }

    /**
     * Returns the denial message; fail throws, so the null after it is never returned.
     */
    static String requestDenied(String role, String xml) throws Exception {
        try {
            request(role, xml);
        } catch (SAXException e) {
            return e.getMessage();
        }
        fail("request passed");
        return null;
    }

    /**
     * The header type decides the action checked, e.g. type scan gives scan-request.
     */
    static String req(String type, String body) {
        return "<request xmlns='" + NS + "'><header><version>1.3</version><type>" + type + "</type></header>" + body + "</request>";
    }

    /**
     * An empty filter string gives a scan without filter.
     */
    static String scan(String concept, String filter) {
        return req("scan", "<scan><requestFormat>" + ABCD + "</requestFormat><concept>" + concept + "</concept>" + filter + "</scan>");
    }

    /**
     * The limit of 3 is what requestIsParsedWithItsFilter reads back; an empty filter string
     * leaves an empty filter element.
     */
    static String search(String filter) {
        return req("search", "<search><requestFormat>" + ABCD + "</requestFormat><responseFormat start='0' limit='3'>" + ABCD
                + "</responseFormat><filter>" + filter + "</filter><count>false</count></search>");
    }

    /** As PEPHandler.filterResponse: the filtered response goes to an XMLWriter, then to a debugger and a writer. */
    static ResponseFilter response(String role, Request request, String xml, ByteArrayOutputStream os) throws Exception {
        // Only os receives the filtered response; the debugger and its writer get throwaway
        // buffers.
        XMLWriter xmlWriter = new XMLWriter(os);
        XMLDebugger xmlDebugger = new XMLDebugger(new ByteArrayOutputStream());
        xmlDebugger.setContentHandler(new XMLWriter(new ByteArrayOutputStream()));
        xmlWriter.setContentHandler(xmlDebugger);
        XMLReader xr = reader();
        ResponseFilter responseFilter = new ResponseFilter(xr, NS, 1);
        // The Request tells the filter which response type to expect and which action, such as
        // search-response, to check.
        responseFilter.setFilterParameter(new ResponseFilterParameter(request, pdp, role(role)));
        responseFilter.setContentHandler(xmlWriter);
        xr.setContentHandler(responseFilter);
        xr.parse(new InputSource(new StringReader(xml)));
        // Returned so tests can inspect its content filter after the parse.
        return responseFilter;
    }

    static String responseFailure(String role, Request request, String xml) throws Exception {
        try {
            response(role, request, xml, new ByteArrayOutputStream());
        } catch (SAXException e) {
            return e.getMessage();
        }
        fail("response passed");
        return null;
    }

    /**
     * Content and diagnostics are inserted verbatim, so either may be empty.
     */
    static String resp(String type, String content, String diagnostics) {
        return "<b:response xmlns:b='" + NS + "'><b:header><b:type>" + type + "</b:type></b:header>" + content + diagnostics + "</b:response>";
    }

    /**
     * One unit whose Gathering holds LocalityText beside a Country subtree, so a denied Country
     * can be seen to leave its sibling and the schemaLocation attribute on DataSets untouched.
     */
    static final String UNITS = "<b:content recordCount='1'><a:DataSets xmlns:a='" + ABCD + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
            + " xsi:schemaLocation='" + ABCD + " abcd.xsd'><a:DataSet><a:Units><a:Unit><a:UnitID>u1</a:UnitID><a:Gathering><a:LocalityText>Hainich</a:LocalityText>"
            + "<a:Country><a:Name>Germany</a:Name></a:Country></a:Gathering></a:Unit></a:Units></a:DataSet></a:DataSets></b:content>";

    /**
     * Rereading the filtered bytes also proves the filter produced well-formed XML.
     */
    static Document parse(ByteArrayOutputStream os) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(os.toByteArray()));
    }

    static NodeList select(Document doc, String xpath) throws Exception {
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
    }

    /**
     * The wildcard namespace counts elements of any prefix or namespace by local name.
     */
    static int count(Document doc, String localName) {
        return doc.getElementsByTagNameNS("*", localName).getLength();
    }

    @Test
    public void requestIsParsedWithItsFilter() throws Exception {
        Request r = request("researcher", search("<and><like path='" + NAME + "'>Q*</like><in path='" + UNIT
                + "/UnitID'><value>u1</value><value>u2</value></in></and>"));
        assertEquals("search", r.getHeader().getType());
        SearchOperationType search = (SearchOperationType) r.getOpType();
        assertEquals(ABCD, search.getResponseFormat());
        assertEquals(Integer.valueOf(3), search.getResponseFormatLimit());
        LOP and = (LOP) search.getFilter();
        assertEquals("and", and.getType());
        assertEquals("Q*", ((COP) and.getOperator(0)).getValue());
        assertEquals(2, ((COP) and.getOperator(1)).getValues().size());
        // A capabilities request has no operation element, so no operation type is set.
        assertNull(request("guest", req("capabilities", "")).getOpType());
    }

    @Test
    public void writtenOperatorsAreReadBack() throws Exception {
        // Builds a not with one like child, serialises it, embeds that text as a search filter and
        // checks the parsed copy keeps the syntax attribute and the path.
        LOP not = new LOP(NS, "not");
        not.setSyntax("x");
        COP like = new COP(NS, "like");
        like.setPath(NAME);
        like.addValue("Q*");
        // The value is added and removed again, so the like is written with no value.
        like.removeValue("Q*");
        not.addOperator(like);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        not.write(new XMLWriter(os));
        LOP read = (LOP) ((SearchOperationType) request("researcher", search(os.toString("UTF-8"))).getOpType()).getFilter();
        assertEquals("x", read.getSyntax());
        assertEquals(NAME, ((COP) read.getOperator(0)).getPath());
    }

    @Test
    public void logicalOperatorIndexesStartAtZero() {
        COP a = new COP(NS, "isNull"), b = new COP(NS, "isNotNull");
        LOP and = new LOP(NS, "and");
        // Indexes are zero-based: setting 0 and then 1 on an empty list gives two operators in
        // that order.
        and.setOperator(0, a);
        and.setOperator(1, b);
        assertSame(a, and.getOperator(0));
        assertSame(b, and.getOperator(1));
        and.removeOperator(0);
        assertEquals(Collections.singletonList(b), and.getOperators());
        LOP or = new LOP(NS, "or");
        // Index 1 on an empty list leaves no gap: the only operator held is a.
        or.setOperator(1, a);
        assertEquals(Collections.singletonList(a), or.getOperators());
    }

    @Test
    public void requestWithOnlyAVersionIsPrinted() throws Exception {
        assertTrue(request("guest", req("capabilities", "")).toString().startsWith("header=(version=(1:1.3,null)"));
    }

    @Test
    public void operationNeedsPermissionOfItsType() throws Exception {
        // Guest may send this because the ops permission covers capabilities-request.
        assertEquals("capabilities", request("guest", req("capabilities", "")).getHeader().getType());
        // The refused resource is the path of the operation element itself, before any concept
        // path is looked at.
        assertEquals("Access denied: search-request on /search", requestDenied("guest", search("<isNull path='" + NAME + "'/>")));
        // Researcher's all permission lists only capabilities, scan and search, so insert-request
        // finds no permit.
        assertEquals("Access denied: insert-request on /insert", requestDenied("researcher", req("insert", "")));
    }

    @Test
    public void everyConceptPathOfTheRequestIsChecked() throws Exception {
        // Both the concept and the filter path equal NAME, which the names permission covers
        // exactly.
        ScanOperationType scan = (ScanOperationType) request("guest", scan(NAME, "<filter><like path='" + NAME + "'>A*</like></filter>")).getOpType();
        assertEquals(NAME, scan.getConcept());
        assertEquals("Access denied: scan-request on " + COUNTRY, requestDenied("guest", scan(COUNTRY, "")));
        // A path nested in a not inside the filter is checked too, and its denial stops the whole
        // request.
        assertEquals("Access denied: scan-request on " + COUNTRY,
                requestDenied("guest", scan(NAME, "<filter><not><equals path='" + COUNTRY + "'>X</equals></not></filter>")));
        // One denied branch of an or refuses the request; the message names the path that failed,
        // here the in operator's COUNTRY, not the allowed NAME.
        assertEquals("Access denied: search-request on " + COUNTRY, requestDenied("researcher", search("<or><equals path='"
                + NAME + "'>X</equals><in path='" + COUNTRY + "'><value>X</value><value>Y</value></in></or>")));
    }

    @Test
    public void requestThatCannotBeCheckedIsRefused() throws Exception {
        // Without a header type there is no action to check, so the request is refused before any
        // policy is asked.
        assertEquals("Invalid request: no header type", requestDenied("researcher", "<request xmlns='" + NS + "'/>"));
        assertEquals("Invalid request: header type capabilities does not match the operation",
                requestDenied("researcher", req("capabilities", "<scan><concept>" + NAME + "</concept></scan>")));
        // The root is in another namespace, so the filter never finds a request element to read.
        assertEquals("No request element of " + NS + " found", requestDenied("researcher", "<request xmlns='urn:x'/>"));
    }

    @Test
    public void deniedElementIsLeftOutWithItsSubtree() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        response("researcher", request("researcher", search("")), resp("search", UNITS, ""), os);
        Document doc = parse(os);
        // Name occurs in UNITS only under Country, so no Name left shows the whole denied subtree
        // went, not only the Country tag.
        assertEquals(0, count(doc, "Country"));
        assertEquals(0, count(doc, "Name"));
        assertEquals("Hainich", doc.getElementsByTagNameNS(ABCD, "LocalityText").item(0).getTextContent());
        assertEquals(ABCD + " abcd.xsd", ((org.w3c.dom.Element) doc.getElementsByTagNameNS(ABCD, "DataSets").item(0))
                .getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));
    }

    @Test
    public void leftOutElementsAreReportedInTheDiagnostics() throws Exception {
        // One Request serves three responses: without diagnostics, with an empty diagnostics
        // element and with one provider entry.
        Request r = request("researcher", search(""));
        String[] diagnostics = {"", "<b:diagnostics/>", "<b:diagnostics><b:diagnostic severity='info'>provider</b:diagnostic></b:diagnostics>"};
        for (int i = 0; i < diagnostics.length; i++) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            response("researcher", r, resp("search", UNITS, diagnostics[i]), os);
            Document doc = parse(os);
            // In each case exactly one diagnostics element results, so the filter adds to an
            // existing one and creates one only when absent.
            assertEquals(1, count(doc, "diagnostics"));
            NodeList d = doc.getElementsByTagNameNS(NS, "diagnostic");
            // With the provider's entry present there are two, and the security entry comes first
            // as item 0.
            assertEquals(i == 2 ? 2 : 1, d.getLength());
            org.w3c.dom.Element security = (org.w3c.dom.Element) d.item(0);
            assertEquals("SECURITY", security.getAttribute("code"));
            // The report names the left-out Country element once, not each of its descendants.
            assertEquals("Access denied: " + UNIT + "/Gathering/Country left out of the search-response", security.getTextContent());
        }
    }

    @Test
    public void keptContentRootIsSigned() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ContentFilter content = response("researcher", request("researcher", search("")), resp("search", UNITS, ""), os).getContentFilter();
        // Each sign element reads as the namespace URI followed by a local-name predicate for the
        // kept content root.
        assertEquals(Collections.singleton(ABCD + "[local-name()='DataSets']"), content.getSignElements());
        // the XPath of PEPHandler.createReferences
        String xpath = "//*[namespace-uri()='" + content.getContentNamespaceURI() + "']"
                + ((String) content.getSignElements().iterator().next()).replaceFirst(content.getContentNamespaceURI(), "");
        Document doc = parse(os);
        assertEquals(1, select(doc, xpath).getLength());
        assertEquals("DataSets", select(doc, xpath).item(0).getLocalName());
        assertEquals(1, doc.getElementsByTagName("content").getLength());

        os = new ByteArrayOutputStream();
        // In a scan response the content root b:scan is in the protocol namespace, so that becomes
        // the content namespace and the sign element.
        content = response("researcher", request("researcher", scan(NAME, "")),
                resp("scan", "<b:content><b:scan><b:value>Abies alba</b:value></b:scan></b:content>", ""), os).getContentFilter();
        assertEquals(Collections.singleton(NS + "[local-name()='scan']"), content.getSignElements());
        assertEquals(NS, content.getContentNamespaceURI());
    }

    @Test
    public void deniedContentRootLeavesNothingToSign() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ContentFilter content = response("guest", request("guest", scan(NAME, "")),
                resp("scan", "<b:content><b:scan><b:value>Abies alba</b:value></b:scan></b:content>", ""), os).getContentFilter();
        // Guest has no scan-response permission, so the scan root is dropped and nothing is left
        // to sign.
        assertTrue(content.getSignElements().isEmpty());
        Document doc = parse(os);
        assertEquals(0, count(doc, "scan"));
        // The diagnostic names /scan, the denied content root.
        assertEquals("Access denied: /scan left out of the scan-response", doc.getElementsByTagNameNS(NS, "diagnostic").item(0).getTextContent());

        os = new ByteArrayOutputStream();
        content = response("guest", request("guest", req("capabilities", "")), resp("capabilities", "<b:content><b:capabilities><b:SupportedSchema namespace='"
                + ABCD + "'><b:concept>" + NAME + "</b:concept></b:SupportedSchema></b:capabilities></b:content>", ""), os).getContentFilter();
        // The caps pattern matches the capabilities root and, as the kept concept shows, the
        // elements below it.
        assertFalse(content.getSignElements().isEmpty());
        assertEquals(1, count(parse(os), "concept"));
    }

    @Test
    public void responseThatCannotBeFilteredEndsInAnError() throws Exception {
        Request r = request("researcher", search(""));
        // A scan response does not fit the search Request it answers.
        assertEquals("Invalid response type", responseFailure("researcher", r, resp("scan", UNITS, "")));
        // With no content, the error diagnostic is carried into the failure message.
        assertEquals("Response without content: (1:error,no such concept,null)", responseFailure("researcher", r,
                resp("search", "", "<b:diagnostics><b:diagnostic severity='error'>no such concept</b:diagnostic></b:diagnostics>")));
        assertEquals("No response element of " + NS + " found", responseFailure("researcher", r, "<response xmlns='urn:x'><content/></response>"));
    }
}
