/*
 * Runs the PEP end to end. start writes roles and policies with TestConfiguration.roleManager,
 * starts the provider and then a PEPServer listening for TLS on a free port, and stop shuts both
 * down; the static fields hold this state for every test. Each test sends protocol documents
 * through send or post, with the certificate of a named keystore or none. It then checks the
 * answer for kept and left-out elements, access-denied diagnostics and the signature reference, or
 * checks the text that TestConfiguration.printed captured during the call.
 */
package nbi.xmlsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biocase.provider.Provider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.UrlBase64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The PEP jobs P1-P7 and K1: requests through a PEP started as PEPServer starts it, on free
 * localhost ports, in front of the provider replacement, over policies written by RoleManager.
 */
public class PEPTest {
    static final String NAME = "/DataSets/DataSet/Units/Unit/Identifications/Identification/Result/TaxonIdentified/ScientificName/FullScientificName";
    /**
     * COUNTRY lies under Unit/Gathering, which the guest policy nogeo matches, so a guest scan of
     * it is denied; NAME lies outside it.
     */
    static final String COUNTRY = "/DataSets/DataSet/Units/Unit/Gathering/Country/Name";
    static File keys;
    static String pep;
    static HttpServer provider;
    static org.mortbay.http.HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        // A new key directory; client, other, pep and truststore files are read from it by name.
        keys = TestConfiguration.makeKeys();
        TestConfiguration t = new TestConfiguration();
        // Each row is one roleManager call: -R names the role, -U gives a certificate for it, and
        // -y and -z hold conditions in ConditionTypeBuilder's function[value] scheme on element
        // paths and on operation names such as search-response. The guest rows nogeo and
        // noconcepts produce the Gathering and concept denials the tests assert.
        String[][] commands = {
            { "-R", "guest", "-P", "open", "-d" },
            { "-R", "guest", "-P", "open", "-p", "all", "-y", "string-match[/.*]", "-z", "string-match[.*]" },
            { "-R", "guest", "-P", "open", "-p", "nogeo", "-d", "-y", "string-match[/DataSets/DataSet/Units/Unit/Gathering(/.*)?]", "-z", "string-match[(scan|search)-.*]" },
            { "-R", "guest", "-P", "open", "-p", "noconcepts", "-d", "-y", "string-equal[/capabilities/SupportedSchema/concept]", "-z", "string-equal[capabilities-response]" },
            { "-R", "researcher", "-U", new File(keys, "client.pem").getPath() },
            { "-R", "researcher", "-P", "full", "-p", "all", "-y", "string-match[/.*]", "-z", "string-match[.*]" },
            { "-R", "trustedClient", "-U", new File(keys, "other.pem").getPath() } };
        for (int i = 0; i < commands.length; i++) {
            // Three fixed arguments go ahead of each row, so the five entries of the first row
            // become eight: -a -D biocase -R guest -P open -d.
            String[] args = new String[commands[i].length + 3];
            args[0] = "-a";
            args[1] = "-D";
            args[2] = "biocase";
            System.arraycopy(commands[i], 0, args, 3, commands[i].length);
            t.roleManager(args);
        }
        provider = Provider.start(0, new File("stubs/biocase/provider/units.xml"));
        String providerUrl = "http://localhost:" + provider.getAddress().getPort() + "/";
        int port;
        // A socket on port 0 finds a free port and is closed again before the PEP listener is
        // configured to bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Proxy and Wrapper both point at the provider, which is why forwarded url and wrapper_url
        // values are expected to name its port.
        t.config.setProperty("PEP.Proxy[@url]", providerUrl);
        t.config.setProperty("PEP.Wrapper[@url]", providerUrl);
        // pep.p12 is used twice, for PEP.KeyStore and for the listener's key store.
        t.config.setProperty("PEP.KeyStore[@file]", new File(keys, "pep.p12").getPath());
        t.config.setProperty("PEP.Listener[@port]", port);
        t.config.setProperty("PEP.Listener[@keystore]", new File(keys, "pep.p12").getPath());
        t.config.setProperty("PEP.Listener[@truststore]", new File(keys, "truststore.p12").getPath());
        // subset strips the PEP prefix, so PEPServer sees keys such as Listener[@port].
        server = PEPServer.start(t.config.subset("PEP"));
        pep = "https://localhost:" + port + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop(true);
        provider.stop(0);
    }

    /**
     * Wraps an operation in a protocol 1.3 request with a header type; request("capabilities", "")
     * gives a header and no operation element.
     */
    static String request(String type, String operation) {
        return "<request xmlns='http://www.biocase.org/schemas/protocol/1.3'><header><type>" + type + "</type></header>" + operation + "</request>";
    }

    static String scan(String concept, String filter) {
        return request("scan", "<scan><requestFormat>http://www.tdwg.org/schemas/abcd/2.06</requestFormat><concept>" + concept
            + "</concept>" + filter + "</scan>");
    }

    /**
     * A guest-visible search for names like quercus*, with start 0 and limit 10, shared by several
     * tests.
     */
    static final String SEARCH = request("search", "<search><requestFormat>http://www.tdwg.org/schemas/abcd/2.06</requestFormat>"
        + "<responseFormat start='0' limit='10'>http://www.tdwg.org/schemas/abcd/2.06</responseFormat>"
        + "<filter><like path='" + NAME + "'>quercus*</like></filter></search>");

    /** Sends a request over TLS, with the client certificate of keyStore (or none), and returns the answer. */
    static String send(String keyStore, String method, String query, String form, String contentType) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        KeyStore ks = null;
        // Without a keyStore, ks stays null and no client certificate is loaded, which the tests
        // treat as the guest case.
        if (keyStore != null) {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(new FileInputStream(new File(keys, keyStore + ".p12")), "changeit".toCharArray());
        }
        kmf.init(ks, "changeit".toCharArray());
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(new FileInputStream(new File(keys, "truststore.p12")), "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ts);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Every request goes to pywrapper.cgi at the PEP, with query appended as given, e.g.
        // "?dsa=units".
        HttpsURLConnection connection = (HttpsURLConnection) new URL(pep + "pywrapper.cgi" + query).openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getInputStream throws on an HTTP error status, so such an answer fails the calling test
        // instead of returning text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String post(String keyStore, String document, String... fields) throws Exception {
        // Fields come as name-value pairs after the query field, e.g. "role", r adds &role=r; an
        // odd count makes fields[i + 1] fail.
        StringBuffer form = new StringBuffer("query=" + URLEncoder.encode(document, "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) {
            form.append("&" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send(keyStore, "POST", "", form.toString(), "application/x-www-form-urlencoded");
    }

    /** Validates the response's signature as a client does, against the given truststore. */
    static boolean validate(String response, File truststore) throws Exception {
        // PEPClientKeySelector gets no truststore argument; these properties are the only place
        // the truststore is given.
        System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
        // item(0) is the first Signature element; with none it is null, which DOMValidateContext
        // rejects.
        DOMValidateContext context = new DOMValidateContext(new PEPClientKeySelector(),
            doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        // the PEP signs with RSA-SHA1, which Java's secure validation refuses
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        // validate returns false on a digest or signature mismatch, while a key the selector
        // cannot find surfaces as an XMLSignatureException, as the last test expects.
        return factory.unmarshalXMLSignature(context).validate(context);
    }

    @Test
    public void capabilitiesAreFilteredAndSigned() throws Exception {
        String response = post(null, request("capabilities", ""));
        // noconcepts denies /capabilities/SupportedSchema/concept for guest, so SupportedSchema
        // stays, its concepts go, and a diagnostic names the path.
        assertTrue(response, response.contains("<SupportedSchema") && !response.contains("<concept>"));
        assertTrue(response, response.contains("Access denied: /capabilities/SupportedSchema/concept left out of the capabilities-response"));
        // The signature reference selects the content's root element by local name, here
        // capabilities.
        assertTrue(response, response.contains("[local-name()='capabilities']</XPath>"));
    }

    @Test
    public void scanComesBackSigned() throws Exception {
        String response = post(null, scan(NAME, "<filter><like path='" + NAME + "'>quercus*</like></filter>"));
        // The like filter quercus* keeps Quercus robur L. and drops the Abies unit.
        assertTrue(response, response.contains("<value>Quercus robur L.</value>") && !response.contains("Abies"));
        assertTrue(response, response.contains("[local-name()='scan']</XPath>"));
    }

    @Test
    public void searchLeavesOutWhatTheRoleMayNotSee() throws Exception {
        // Guest gets names but not Gathering, which nogeo denies, plus a diagnostic for it; the
        // client certificate's role researcher, under the full policy, gets Gathering and no
        // denial.
        String guest = post(null, SEARCH);
        assertTrue(guest, guest.contains("<FullScientificName>Quercus robur L.</FullScientificName>"));
        assertFalse(guest, guest.contains("<Gathering>"));
        assertTrue(guest, guest.contains("Access denied: /DataSets/DataSet/Units/Unit/Gathering left out of the search-response"));
        assertTrue(guest, guest.contains("[local-name()='DataSets']</XPath>"));
        String researcher = post("client", SEARCH);
        assertTrue(researcher, researcher.contains("<Gathering>") && !researcher.contains("Access denied"));
    }

    @Test
    public void deniedRequestIsAnsweredWithAnErrorAndNotForwarded() throws Exception {
        String[] response = new String[1];
        // The array lets the lambda hand out the response; an empty capture shows the denied scan
        // was not forwarded.
        String forwarded = TestConfiguration.printed(false, () -> response[0] = post(null, scan(COUNTRY, "")));
        assertTrue(response[0], response[0].contains("<type>error</type>"));
        assertTrue(response[0], response[0].contains("Access denied: scan-request on " + COUNTRY));
        assertEquals("", forwarded);
    }

    @Test
    public void rolesComeFromTheCertificateOrTheRoleParameter() throws Exception {
        String scan = scan(COUNTRY, "");
        // The client certificate is tied to researcher, so it may see the country; a role
        // parameter gives the same to a request without a certificate.
        assertTrue(post("client", scan).contains("<value>Germany</value>"));
        assertTrue(post(null, scan, "role", "biocase:RoleAssignmentPolicy:researcher").contains("<value>Germany</value>"));
        assertTrue("the role parameter replaces only guest", post("client", scan, "role", "biocase:RoleAssignmentPolicy:guest").contains("<value>Germany</value>"));
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(new FileInputStream(new File(keys, "client.p12")), "changeit".toCharArray());
        // clientCert carries the client certificate's encoded bytes in URL-safe Base64, for
        // trustedClient to act for.
        String endUser = new String(UrlBase64.encode(client.getCertificate("client").getEncoded()), "US-ASCII");
        assertTrue("trustedClient acts for clientCert", post("other", scan, "clientCert", endUser).contains("<value>Germany</value>"));
        // The pep certificate has no role row, so its GET goes on as guest; the other
        // certificate's goes on as trustedClient.
        String forwarded = TestConfiguration.printed(false, () -> send("pep", "GET", "", null, null));
        assertTrue("a certificate without a role is guest", forwarded.contains("role=biocase:RoleAssignmentPolicy:guest"));
        forwarded = TestConfiguration.printed(false, () -> send("other", "GET", "", null, null));
        assertTrue("trustedClient without clientCert", forwarded.contains("role=biocase:RoleAssignmentPolicy:trustedClient"));
        String capabilities = request("capabilities", "");
        // A clientCert that is no readable certificate leaves the caller as guest, who still gets
        // capabilities.
        assertTrue("an unreadable clientCert is guest", post("other", capabilities, "clientCert", "AAAA").contains("<SupportedSchema"));
    }

    @Test
    public void concurrentRequestsAreFilteredEachAsItsOwn() throws Exception {
        // Sixteen searches and sixteen GETs share eight threads; each search must still come back
        // filtered for guest, so no filter state carries over between requests.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> searches = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            searches.add(pool.submit(() -> post(null, SEARCH)));
            pool.submit(() -> send(null, "GET", "?dsa=units", null, null));
        }
        for (Future<String> search : searches) {
            String guest = search.get();
            assertTrue(guest, guest.contains("Quercus robur L.") && !guest.contains("<Gathering>"));
        }
        pool.shutdown();
    }

    @Test
    public void textXmlRequestIsForwardedToo() throws Exception {
        // A text/xml body is the document itself rather than a query field; with no filter, the
        // scan also returns Abies alba.
        String response = send(null, "POST", "", scan(NAME, ""), "text/xml");
        assertTrue(response, response.contains("<value>Abies alba Mill.</value>"));
    }

    @Test
    public void getPassesThroughWithRoleAndUrl() throws Exception {
        // The client's url parameter is replaced with the provider's, and the guest role is added.
        String forwarded = TestConfiguration.printed(false, () -> send(null, "GET", "?dsa=units&url=http://elsewhere.example/pywrapper.cgi", null, null));
        assertTrue(forwarded, forwarded.contains("role=biocase:RoleAssignmentPolicy:guest"));
        assertTrue(forwarded, forwarded.contains("url=http://localhost:" + provider.getAddress().getPort() + "/pywrapper.cgi"));
    }

    @Test
    public void wrapperUrlIsRewrittenToTheConfiguredWrapper() throws Exception {
        // wrapper_url keeps its path and dsa query but takes the provider's host and port.
        String forwarded = TestConfiguration.printed(false, () -> post(null, scan(NAME, ""), "wrapper_url", "http://elsewhere.example:9000/pywrapper.cgi?dsa=units"));
        assertTrue(forwarded, forwarded.contains("wrapper_url=http://localhost:" + provider.getAddress().getPort() + "/pywrapper.cgi?dsa=units"));
    }

    @Test
    public void clientValidatesTheSignatureAgainstItsTruststore() throws Exception {
        String response = post("client", SEARCH);
        assertTrue(validate(response, new File(keys, "truststore.p12")));
        // Fresh keys give a truststore without the PEP's signing certificate, so the key selector
        // finds no key.
        File otherKeys = TestConfiguration.makeKeys();
        try {
            validate(response, new File(otherKeys, "truststore.p12"));
            fail("a signing certificate the truststore does not trust");
        } catch (XMLSignatureException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cannot find validation key"));
        }
    }
}
