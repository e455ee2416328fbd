/*
 * Runs as an HTTP handler in front of a data provider and enforces role-based access on the XML
 * requests and responses passing through it. The caller's roles come from the SSL client
 * certificate, or from a certificate forwarded by a trusted client. The request XML is parsed
 * through a SAX filter that consults an RBAC PDP, and the request is forwarded to the configured
 * host with the effective roles and a rebased wrapper URL. The provider's XML answer goes through
 * a response filter, selected elements get an enveloped XML signature made with the keystore key,
 * and the result goes back to the client. handle drives the order getRoles, then (POST only)
 * handleWrapperURLParameter and handleRoleParameter, then filterRequest, openHostConnection and
 * filterResponse, which calls signResponse. The parsed Request object travels between the stages
 * as a request attribute.
 */
package nbi.xmlsec;

import com.sun.xacml.ParsingException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nbi.util.ReflectionUtil;
import nbi.xml.sax.XMLDebugger;
import nbi.xml.sax.XMLWriter;
import nbi.xmlsec.biocase.protocol.Diagnostic;
import nbi.xmlsec.biocase.protocol.Diagnostics;
import nbi.xmlsec.biocase.protocol.Header;
import nbi.xmlsec.biocase.protocol.Request;
import nbi.xmlsec.biocase.protocol.Response;
import nbi.xmlsec.biocase.protocol.filter.PDPFilterParameter;
import nbi.xmlsec.biocase.protocol.filter.RequestFilter;
import nbi.xmlsec.biocase.protocol.filter.ResponseFilter;
import nbi.xmlsec.biocase.protocol.filter.ResponseFilterParameter;
import nbi.xmlsec.xacml.profile.rbac.GuestRoleIdentifier;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;
import nbi.xmlsec.xacml.profile.rbac.RoleAssignmentPolicyIdentifier;
import nbi.xmlsec.xacml.profile.rbac.RoleEnablementAuthority;
import nbi.xmlsec.xacml.profile.rbac.TrustedClientRoleIdentifier;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.UrlBase64;
import org.mortbay.http.HttpException;
import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;
import org.mortbay.http.handler.AbstractHttpHandler;
import org.mortbay.util.IO;
import org.mortbay.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fields are assigned only in the configuring constructor and are read afterwards; per-request
 * data moves through method arguments and request attributes.
 */
public class PEPHandler extends AbstractHttpHandler
{
	static Logger logger = Logger.getLogger(PEPHandler.class);

	/**
	 * Request-stage results from filterRequest: NONE means nothing was parsed (no Content-Type, or
	 * no recognized form field), and handle then passes the request through unfiltered. OK means
	 * the filtered parse succeeded. ERROR means an error document has already been written to the
	 * client.
	 */
	static final int STATUS_REQUEST_NONE  = 0;
	static final int STATUS_REQUEST_OK    = 1;
	static final int STATUS_REQUEST_ERROR = 2;
	/**
	 * Response-stage results returned by filterResponse.
	 */
	static final int STATUS_RESPONSE_OK    = 4;
	static final int STATUS_RESPONSE_ERROR = 8;
	

	private Configuration	config;
	private KeyStore		keystore;
	private PrivateKey 		privKey;
	private X509Certificate	cert;
	private RoleEnablementAuthority	roleEnableAuth;
	private RBACPDP			pdp;
	private String			domain;
	private URI 			host;
	private URI				wrapper;
	
	/**
	 * Written into the header of every error document built by createErrorResponse, together with
	 * this class's name.
	 */
	static final String		version = "alpha1";

	/**
	 * Leaves every field unset; only the Configuration constructor prepares the role authority,
	 * PDP, URIs and signing key that handle relies on.
	 */
	public PEPHandler()
	{
		logger.debug("PEPHandler()");
	}

	/**
	 * Reads attributes and child elements by commons-configuration keys. The role authority and
	 * PDP classes are named in the configuration and instantiated reflectively, each given its own
	 * sub-configuration. Reflection failures propagate to the caller, whereas keystore failures
	 * below are only logged.
	 */
	public PEPHandler(Configuration conf) throws
				ClassNotFoundException,
		 		NoSuchMethodException,
        		InvocationTargetException,
        		InstantiationException,
        		IllegalAccessException
	{
		// Domain
		domain = conf.getString("[@domain]");
		
		// RoleEnablementAuthority
		roleEnableAuth = (RoleEnablementAuthority) ReflectionUtil.getInstance(
				conf.getString("RoleEnablementAuthority[@class]"),
                Configuration.class,
                conf.subset("RoleEnablementAuthority"));

        // PDP
		pdp = (RBACPDP) ReflectionUtil.getInstance(
				conf.getString("PDP[@class]"),
                Configuration.class,
                conf.subset("PDP"));
		
		// Proxy
		host = new URI(conf.getString("Proxy[@url]"));
		
		// Wrapper
		wrapper = new URI(conf.getString("Wrapper[@url]"));
		
		// KeyStore
		try {
			// Any exception in this block is logged as fatal and swallowed, so the handler is
			// still built, but keystore, privKey or cert may stay null.
			keystore = KeyStore.getInstance(conf.getString("KeyStore[@type]"));
			FileInputStream keystoreIn = new FileInputStream(conf.getString("KeyStore[@file]"));
			keystore.load(keystoreIn,
					conf.getString("KeyStore[@password]").toCharArray());
			keystoreIn.close();
			// Lists every alias at debug level, which helps when the configured Key alias does not
			// match an entry.
			logger.debug("KeyStore aliases" + "\n");
			for (Enumeration e = keystore.aliases(); e.hasMoreElements();)
				logger.debug((String)e.nextElement() + "\n");
			
			// One alias names both the private key that signs responses and the certificate that
			// signResponse places into each signature's KeyInfo.
			privKey = (PrivateKey)keystore.getKey(conf.getString("Key[@alias]"),
					conf.getString("Key[@password]").toCharArray());
			cert = (X509Certificate)keystore.getCertificate(conf.getString("Key[@alias]"));
			
		} catch (Exception e) { logger.fatal(e.getMessage()); }
		
	}

	
    /**
     * Extract client certificate from a SSLSocket connection.
     * 
    */

    static X509Certificate getClientCertificate(SSLSocket sslsocket) throws
        SSLPeerUnverifiedException
    {
        // Reads the chain the client presented during the TLS handshake.
        Certificate peerCertificates[] = null;
        peerCertificates = sslsocket.getSession().getPeerCertificates();

        // Index 0 is the peer's own certificate. getPeerCertificates throws
        // SSLPeerUnverifiedException when the client sent no certificate, and getRoles turns that
        // into the guest role.
        return (X509Certificate)peerCertificates[0];
    }
    
    /**
     * Reads a certificate forwarded as a request parameter in URL-safe Base64 and parses the
     * decoded bytes as X.509. getRoles treats a NullPointerException from here as a missing
     * parameter.
     */
    static X509Certificate getClientCertificate(HttpRequest httpRequest, String certParameter) throws
    	CertificateException
    {
    	X509Certificate cert = null;
    	InputStream inputStream = null;
    	
    	inputStream = new ByteArrayInputStream(UrlBase64.decode(httpRequest.getParameter(certParameter)));
    	cert = (X509Certificate)(CertificateFactory.getInstance("X.509").generateCertificate(inputStream));
    	
        logger.debug("Client cert retrieved from parameter " + certParameter + ":" + cert.getSubjectDN().toString());
    	
    	return cert;
    }

    /**
     * Derives the role identifiers for the request's subject. On a plain (non-SSL) connection no
     * lookup happens and the returned set is empty. Every failure path replaces the set with
     * exactly one guest role for the domain.
     */
    private Set getRoles(HttpRequest httpRequest)
    {
    	Set roleIds = new HashSet();
    	X509Certificate clientCert = null;
    	
        try 
		{
        	if (httpRequest.getHttpConnection().getConnection() instanceof SSLSocket)
        	{
        		clientCert = getClientCertificate((SSLSocket)httpRequest.getHttpConnection().getConnection());
        		roleIds = roleEnableAuth.getRoles(domain, clientCert);
        	}        		
			
        	// A trusted client authenticates with its own certificate and forwards the end user's
        	// certificate in the clientCert parameter. The roles of that forwarded certificate
        	// then replace the trusted client's roles.
        	if (roleIds.contains(new TrustedClientRoleIdentifier(domain)))
        	{
        		logger.debug("TrustedClientRoleIdentifier found");
        		try { 
        			clientCert = getClientCertificate(httpRequest, "clientCert");
        			roleIds = roleEnableAuth.getRoles(domain, clientCert);
        		} catch (NullPointerException ne) { logger.debug("Request parameter clientCert is empty."); }
        	}
        	
		} catch (SSLPeerUnverifiedException e) { 
			// A client without a verified certificate gets only the guest role. On POST,
			// handleRoleParameter may later replace a lone guest role with the roles named in the
			// role parameter.
			roleIds.clear();
			roleIds.add(new GuestRoleIdentifier(domain));
			logger.warn("Subject Authentication failed\n" +
					"Reason: " + e.toString() + "\n" +
					"-> role set to " + GuestRoleIdentifier.ROLE_LABEL + "!!!"); 
		} catch (CertificateException ce) {
			// A forwarded certificate that cannot be decoded also falls back to the guest role
			// rather than the trusted client's roles.
			roleIds = new HashSet();
			roleIds.add(new GuestRoleIdentifier(domain));
			logger.warn("Unable to retrieve trusted client certificate\n" +
					"Reason: " + ce.toString() + "\n" +
					"-> role set to " + GuestRoleIdentifier.ROLE_LABEL + "!!!"); 
		} catch (Exception e) {
			roleIds = new HashSet();
			roleIds.add(new GuestRoleIdentifier(domain));
			logger.warn("Request not accepted for subject" + clientCert.getSubjectDN().getName() + "\n" +
					"Reason: " + e.toString() + "\n" +
					"-> role set to " + GuestRoleIdentifier.ROLE_LABEL + "!!!"); 
		}
		
    	return roleIds;
    }
  
    /**
     * Builds the provider URL from the incoming URL and opens a connection with the same method
     * and headers. If there is a body, the request parameters are written as a form body.
     * Exceptions thrown while writing or connecting are printed, and the connection is still
     * returned, so callers may only see the failure when they read from it.
     */
    private HttpURLConnection openHostConnection(HttpRequest httpRequest, Set roleIds) 
    	throws IOException, ParsingException, URISyntaxException
    {
    	// Open connection to the proxied host

    	HttpURLConnection		httpConnection = null;
    	URI						uriHost;
    	
		// The path of the incoming URL is appended to the configured host's path and the queries
		// are joined. For example, host path /biocase and request path /pywrapper.cgi give
		// /biocase/pywrapper.cgi.
		uriHost = new URI(buildHostURL((httpRequest.getRootURL() + httpRequest.getURI().toString()), host.toString()));
		
		// A GET has no body, so the role and url values go into the query string. On POST they
		// travel as parameters, which handle has already rewritten.
		if (httpRequest.getMethod() == "GET")
		{
			// add role parameter to URI 
			addRoleQuery(roleIds, uriHost);
			// add wrapper URL to query parameter url
			addURLQuery(uriHost);
		}
		
		logger.debug("uriHost=" + uriHost.toString());

	    httpConnection = (HttpURLConnection)(new URL(uriHost.toString())).openConnection();
		httpConnection.setRequestMethod(httpRequest.getMethod());
		// A redirect from the provider is not followed by this connection; its status is reported
		// back instead.
		httpConnection.setInstanceFollowRedirects(false);

        // Copy headers
        boolean hasContent = false;
        // Copies every non-null value of every incoming header. Only a Content-Type header marks
        // the request as having a body, and handle sets that header to form-urlencoded before
        // forwarding a filtered request.
        Enumeration headerEnum = httpRequest.getFieldNames();
        while (headerEnum.hasMoreElements())
        {
            String hdr = (String)headerEnum.nextElement();
            if ("Content-Type".equals(hdr))
                hasContent=true;
            for (Enumeration vals=httpRequest.getFieldValues(hdr); vals.hasMoreElements();)
            {
                String val = (String)vals.nextElement();
                if (val!=null)
                {
                    httpConnection.addRequestProperty(hdr,val);
                }
            }
        }
        try
        {
	        if (hasContent)
	        {	        	
	        	httpConnection.setDoOutput(true);
	        	httpConnection.setDoInput(true);
	        	IO.copy(httpRequest.getInputStream(), httpConnection.getOutputStream());
	        	
	        	// Writes the parameters as label=value pairs joined by '&'. Only the first value
	        	// of each parameter is sent, and labels are written as they are. For example,
	        	// role=r and query=<a b/> become role=r&query=%3Ca+b%2F%3E.
	        	Set params = httpRequest.getParameterNames();
	        	if (null != params)
	        	{
	        		Iterator it = params.iterator();
	        		boolean first = true;
	        		OutputStream out = httpConnection.getOutputStream();
	        		while (it.hasNext())
	        		{
	        			if (!first) out.write('&');
	        			else first = false;
	        			String paramLabel = (String)it.next();
	        			String paramValue = httpRequest.getParameter(paramLabel);
	        			logger.debug("paramLabel=" + paramLabel);
	        			logger.debug("paramValue=" + paramValue);
	        			out.write(paramLabel.getBytes());
	        			out.write('=');
	        			// A parameter with a null value is still sent as label= with nothing after
	        			// the equals sign.
	        			if (null != paramValue) out.write(URLEncoder.encode(paramValue, "UTF8").getBytes());
	        		}
	        	}
	        	else {
	        		httpConnection.setDoInput(true);
	        		InputStream in = httpRequest.getInputStream();
	        		if (hasContent)
	        		{
	        			httpConnection.setDoOutput(true);
	        			IO.copy(in,httpConnection.getOutputStream());
	        		}

	        	}
	        }
        	logger.debug("httpConnection vor connect=" + httpConnection);
	        // Sends the request. The response code and stream are read later by filterResponse or
	        // by the pass-through branch of handle.
	        httpConnection.connect();
        } catch (Exception e) { e.printStackTrace(); }
        return httpConnection;
    }
    
	/**
	 * Keeps the path and query of the URL the client named but takes scheme, host and port from
	 * the configured wrapper. The wrapper's path also replaces the path when it is longer than
	 * "/". For example, a request URL with host a, port 80 and path /x/p.cgi, and a wrapper at
	 * host w, port 8081 with path "/", give host w, port 8081 and path /x/p.cgi. A null or empty
	 * request URL returns the wrapper URL unchanged.
	 */
	private String buildWrapperURL(String urlRequest, String urlWrapper)
	{
		URI uriRequest = null;

		logger.debug("buildWrapperURL urlRequest=" + urlRequest + " urlWrapper=" + urlWrapper);
		String result = null;
		if (urlRequest == null || urlRequest.length() <= 0)
		{
			logger.debug("buildWrapperURL returns=" + urlWrapper);
			return urlWrapper;
		}

		URI uriWrapper = new URI(urlWrapper);

		uriRequest = new URI(urlRequest);
		uriRequest.setScheme(uriWrapper.getScheme());
		uriRequest.setHost(uriWrapper.getHost());
		uriRequest.setPort(uriWrapper.getPort());
		logger.debug("buildWrapperURL uriWrapper.getPath()=" + uriWrapper.getPath());
		if (uriWrapper.getPath() != null)
			logger.debug("uriWrapper.getPath().length=" + uriWrapper.getPath().length());
		if (uriWrapper.getPath() != null && uriWrapper.getPath().length() > 1)
			uriRequest.setPath(uriWrapper.getPath());
		result = uriRequest.toString();
		logger.debug("buildWrapperURL returns=" + result);
		return result;
	}

	/**
	 * Appends the request path to the host URL's path and joins the two queries with URI.addPaths.
	 * A null or empty request URL returns the host URL unchanged.
	 */
	private String buildHostURL(String urlRequest, String urlHost)
	{
		logger.debug("buildHostURL urlRequest=" + urlRequest + " urlHost=" + urlHost);
		String result = null;
		if (urlRequest == null || urlRequest.length() <= 0)
		{
			logger.debug("buildHostURL returns=" + urlHost);
			return urlHost;
		}
		URI uriResult = new URI(urlHost);
		URI uriRequest= new URI(urlRequest);
		if (uriRequest.getPath() != null || uriRequest.getPath().length() > 1)
			uriResult.setPath(URI.addPaths(uriResult.getPath(), uriRequest.getPath()));
		logger.debug("buildHostURL urlResult vor setQuery=" + uriResult);
		uriResult.setQuery(URI.addPaths(uriResult.getQuery(), uriRequest.getQuery()));
		logger.debug("buildHostURL urlResult nach setQuery=" + uriResult);

		result = uriResult.toString();
		logger.debug("buildHostURL returns=" + result);
		return result;
	}


	/**
	 * Rebases the client-supplied wrapper_url parameter onto the configured wrapper with
	 * buildWrapperURL. The rewritten value replaces the original in the parameter map, so the form
	 * body written by openHostConnection carries it. An absent or empty parameter is left alone.
	 */
	private void handleWrapperURLParameter(HttpRequest httpRequest) throws MalformedURLException
	{
		String wrapperUrl= httpRequest.getParameter("wrapper_url");
		if (wrapperUrl != null && wrapperUrl.length() > 0)
		{
			wrapperUrl= buildWrapperURL(httpRequest.getParameter("wrapper_url"), wrapper.toString());
			
			if (wrapperUrl != null)
				httpRequest.getParameters().put("wrapper_url", wrapperUrl);
			logger.debug("handleWrapperURL() sets wrapperURL=" + httpRequest.getParameter("wrapper_url"));
		}
		
	}

    /**
     * Returns the raw, undecoded text after the first occurrence of label= up to the next '&' or
     * the end. For example, a=1&url=x&b=2 with label url gives x. It returns null for a null or
     * empty query or when the label is absent.
     */
    private String getQueryParameterValue(final String queryString, final String parameterLabel)
    {
    	String result = null;
    	
    	if (queryString != null && queryString.length() > 0)
    	{
    		final String parameterLabelToken = parameterLabel + "=";
    		final int PARAM_LABEL_NOT_FOUND = -1;
        	int indexParam = PARAM_LABEL_NOT_FOUND;
        	
        	indexParam = queryString.indexOf(parameterLabelToken);

        	if (indexParam != PARAM_LABEL_NOT_FOUND)
        	{
            	// first occurence
    			if (queryString.indexOf("&", indexParam) == PARAM_LABEL_NOT_FOUND)
    				result = queryString.substring(indexParam + parameterLabel.length() + 1,
            				queryString.length());
    			else
            		result = queryString.substring(indexParam + parameterLabel.length() + 1,
            				queryString.indexOf("&", indexParam));
        	}
    	}

    	return result;
    }

    /**
     * Sets label=value in a query string without decoding anything. An empty or null query becomes
     * just the pair, and an absent label is appended after '&'. An existing first occurrence is
     * replaced in place: a=1&role=x&b=2 with role=y gives a=1&role=y&b=2, and a=1&role=x gives
     * a=1&role=y.
     */
    private String addQueryParameter(final String queryString, final String parameterLabel, final String parameterValue)
    {
    	String result = null;

    	if (queryString == null || queryString.length() == 0)
    		result = parameterLabel + "=" + parameterValue;
    	else {
    		final String parameterLabelToken = parameterLabel + "=";
    		final int PARAM_LABEL_NOT_FOUND = -1;
        	int indexParam = PARAM_LABEL_NOT_FOUND;
        	
        	indexParam = queryString.indexOf(parameterLabelToken);
        	// parameter not in query string 
        	if (queryString.indexOf(parameterLabelToken) == PARAM_LABEL_NOT_FOUND)
        	{
        		result = queryString + "&" + parameterLabel + "=" + parameterValue;
        	}
        	else
        	{
            	if (indexParam != PARAM_LABEL_NOT_FOUND)
            	{
            		if (queryString.indexOf("&", indexParam) == PARAM_LABEL_NOT_FOUND)
                		result = queryString.replaceFirst(parameterLabel + "=.*", parameterLabel + "=" + parameterValue);
                	else
                		result = queryString.replaceFirst(parameterLabel + "=.*?&", parameterLabel + "=" + parameterValue + "&");
            	}
        	}
    	}
    	return result;
    }

    private void addRoleQuery(Set roleIds, URI uri) throws ParsingException, URISyntaxException
    {
    	logger.debug("URI vor addRoleQuery=\n" + uri);
    	// Uses the same role-string encoding from PDPFilterParameter that handleRoleParameter
    	// writes into POST parameters.
    	uri.setQuery(addQueryParameter(uri.getQuery(),
    			"role", PDPFilterParameter.getRolesAsString(roleIds)));
    	
    	logger.debug("URI nach addRoleQuery=\n" + uri);
    }
    
    private void addURLQuery(URI uri) throws ParsingException, URISyntaxException
    {
    	logger.debug("URI vor addURLQuery=\n" + uri);
    	
    	// Rebases an existing url parameter onto the configured wrapper. When the query has no url
    	// parameter, the value is null and the wrapper URL itself becomes the parameter value.
    	String wrapperURL = buildWrapperURL(getQueryParameterValue(uri.getQuery(), "url"),
    			wrapper.toString());
    	logger.debug("wrapperURL=\n" + wrapperURL);

    	logger.debug("URI vor setQuery=\n" + uri);
    	logger.debug("URI.getQuery() vor setQuery=\n" + uri.getQuery());  
 
    	uri.setQuery(addQueryParameter(uri.getQuery(), "url", wrapperURL));
    	logger.debug("URI nach addURLQuery=\n" + uri);
    	
    }
   
    /**
     * Only a set holding a single guest role can be replaced by roles taken from the role request
     * parameter; authenticated roles always stand. In every case the role parameter is then
     * overwritten with the effective set, so the provider sees the roles this handler decided on,
     * not the ones the client sent.
     */
    private Set handleRoleParameter(Set roleIds,
    								HttpRequest httpRequest) throws ParsingException, URISyntaxException
    {
    	Set result = roleIds;
    	
    	if (roleIds != null && roleIds.size() == 1 &&
    		((RoleAssignmentPolicyIdentifier)roleIds.toArray()[0]).getLabel().equals(GuestRoleIdentifier.ROLE_LABEL))
    	{
    		// Override default guest role if a role parameter is present
    		logger.debug("handleRoleParameter.getParameter(role)=" + httpRequest.getParameter("role"));

    		// If PDPFilterParameter yields null for the parameter, the guest role is kept.
    		Set roleId = PDPFilterParameter.getRoles(httpRequest.getParameter("role"));
    		if (roleId != null)
    		{
    			logger.debug("Got roles from Request Parameter: " + roleId);
    			result = roleId;
    		}
    		logger.debug("handleRoleParameter.result=" + result);
    	}
    	httpRequest.getParameters().put("role", PDPFilterParameter.getRolesAsString(result));
    	logger.debug("HttpRequest nach handleRoleParameter=\n" + httpRequest);

    	return result;
    }
    
    
    /**
     * Finds the protocol request XML and parses it through the PDP-aware RequestFilter. The parsed
     * Request is kept as a request attribute for the response stage. Without a Content-Type, or
     * without one of the recognized form fields, nothing is parsed and NONE is returned.
     */
    private int filterRequest(HttpRequest		httpRequest,
    							Set				roleIds,
    							HttpResponse	httpResponse) throws
    	ParserConfigurationException,
		SAXException,
		UnsupportedEncodingException,
		IOException
    {
     
		InputStream inputStream = null;

		int status = STATUS_REQUEST_NONE;
		
		logger.debug("httpRequest=\n" + httpRequest);

		
        // Parse request

		logger.debug("httpRequest.getContentType()=" + httpRequest.getContentType());
		
		if (httpRequest.getContentType() != null)
		{
			// The first non-null field in this fixed order is used, which covers the parameter
			// names of several protocols.
			if (httpRequest.getContentType().equals("application/x-www-form-urlencoded"))
			{
				String requestParam = null;
				logger.debug("http.getParameters=" + httpRequest.getParameters());
				// Get request string for different protocols
				if ((requestParam = httpRequest.getParameter("query")) == null &&
					(requestParam = httpRequest.getParameter("search")) == null &&
					(requestParam = httpRequest.getParameter("request")) == null &&
					(requestParam = httpRequest.getParameter("protocol")) == null &&
					(requestParam = httpRequest.getParameter("biocase")) == null &&
					(requestParam = httpRequest.getParameter("doc")) == null)
				{
					logger.debug("No requestParam found");   
				} else {
					logger.debug("requestParam=" + requestParam);
					inputStream = new ByteArrayInputStream(requestParam.getBytes());
				}
			}
			else if (httpRequest.getContentType().equals("application/xml") ||
						httpRequest.getContentType().equals("text/xml"))
			{
				logger.debug("http.getParameters=" + httpRequest.getParameters());
				// The request is forwarded as a form after this parse has read the body, so it goes as field query.
				String requestParam = IO.toString(httpRequest.getInputStream());
				httpRequest.getParameters().put("query", requestParam);
				inputStream = new ByteArrayInputStream(requestParam.getBytes());
			}
			else {
				// IllegalArgumentException is unchecked, so it is not among the exceptions handle
				// catches and it leaves handle.
				throw new IllegalArgumentException("Unexpected Content-Type:" + httpRequest.getContentType());
			}
			
			if (inputStream != null)
			{

				// Events flow from the reader through requestFilter into xmlDebugger, which also
				// forwards them to an XMLWriter. The debug trace and the copy of the request go to
				// files in the working directory, which are overwritten on every request.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				// Client supplied XML must not resolve external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XMLReader xr = spf.newSAXParser().getXMLReader();
				FileOutputStream debugOut = new FileOutputStream("requestDebug.xml");
				FileOutputStream copyOut = new FileOutputStream("request.xml");
				XMLDebugger xmlDebugger = new XMLDebugger(xr,debugOut);
				xmlDebugger.setContentHandler(new XMLWriter(xr,
						copyOut));
				RequestFilter requestFilter = new RequestFilter(
						xr,
						"http://www.biocase.org/schemas/protocol/1.3",
						1);

				// The filter gets the PDP and the role set, so policy decisions are made while the
				// document is being parsed.
				requestFilter.setFilterParameter(new PDPFilterParameter(pdp, roleIds));
				requestFilter.setContentHandler(xmlDebugger);
				xr.setContentHandler(requestFilter);



				try {
					logger.debug("start Request PARSING");
					// The request string is read back as UTF-8 here, while getBytes above used the
					// platform default charset, so non-ASCII text decodes correctly only when the
					// two agree.
					xr.parse(new InputSource(new InputStreamReader(inputStream,"UTF8")));
					logger.debug("stop Request PARSING");
					// kept with the request, since requests share this handler
					httpRequest.setAttribute(Request.class.getName(), requestFilter.getRequest());
					status = STATUS_REQUEST_OK;
					logger.debug("Status set to " + status);
				} catch ( SAXException saxe )  {
					// Any SAXException, including one the filter raises, ends the exchange here.
					// The error document is written to the client, and handle does not contact the
					// provider.
					status = STATUS_REQUEST_ERROR;
					logger.debug("STATUS_REQUEST_ERROR");
					httpResponse = createErrorResponse(
							httpResponse,
							requestFilter.getRequest(),
							saxe.getMessage());
					logger.debug("HttpResponse-->" + httpResponse);
				} finally {
					debugOut.close();
					copyOut.close();
				}

				
			
			}	
        
		}
		logger.debug("filterRequest() returns status " + status);
		return status;

	}

    
    /**
     * Runs only after a request was accepted. It copies the provider's headers and parses the
     * provider body through ResponseFilter into an in-memory buffer, then hands the buffer to
     * signResponse, which writes to the client. Any exception in the parse or signing writes an
     * error document instead.
     */
    private int filterResponse(
    		HttpURLConnection	httpConnection,
    		HttpResponse		httpResponse,
    		Set					roleIds,
    		int					status,
    		Request				request) throws
        	ParserConfigurationException,
    		SAXException,
    		UnsupportedEncodingException,
    		IOException
    {
        // Proxy response
    	if (status == STATUS_REQUEST_OK)
    	{    		
    		logger.debug("STATUS_REQUEST_OK");
    		logger.debug("httpConnection=\n" + httpConnection);
    		// The header at index 0 is the status line, which has a null key and is skipped. The
    		// loop ends at the first index where both key and value are null.
    		int i = 0;
    		String hdrKey = httpConnection.getHeaderFieldKey(i);
    		String hdrValue = httpConnection.getHeaderField(i);
    		while (hdrKey!=null || hdrValue!=null)
    		{
				// The filtered and signed body differs from the provider's, so its length is not copied.
				if (hdrKey!=null && hdrValue!=null && !"Content-Length".equalsIgnoreCase(hdrKey))
				{
					httpResponse.addField(hdrKey,hdrValue);
				}
				i++;
				hdrKey = httpConnection.getHeaderFieldKey(i);
				hdrValue = httpConnection.getHeaderField(i);
    		}

        	
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Events flow from the reader through responseFilter into xmlWriter, which fills the
			// buffer os and passes them on to the debugger and to a file copy.
			OutputStream out = httpResponse.getOutputStream();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XMLWriter xmlWriter = new XMLWriter(os);
			FileOutputStream debugOut = new FileOutputStream("responseDebug.xml");
			FileOutputStream copyOut = new FileOutputStream("response.xml");
			XMLDebugger xmlDebugger = new XMLDebugger(debugOut);
			xmlDebugger.setContentHandler(new XMLWriter(copyOut));
			xmlWriter.setContentHandler(xmlDebugger);
    		
			try {
				XMLReader xr = spf.newSAXParser().getXMLReader();
				ResponseFilter responseFilter = new ResponseFilter(
						xr,
						"http://www.biocase.org/schemas/protocol/1.3",
						1);
				// The Request saved by filterRequest lets the response filter judge content
				// against the original request as well as the roles.
				responseFilter.setFilterParameter(new ResponseFilterParameter(request, pdp, roleIds));
				responseFilter.setContentHandler(xmlWriter);
				xr.setContentHandler(responseFilter);
				logger.debug("start PARSING");
				xr.parse(new InputSource(new InputStreamReader(httpConnection.getInputStream(), "UTF8")));
				
				// The document is buffered because signing needs the complete filtered result, and
				// the set of elements to sign is only known once the parse has finished.
				ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
				logger.debug("stop PARSING");
				signResponse(is, out, responseFilter);
				status = STATUS_RESPONSE_OK;
			} catch ( Exception e )  {
				// If we don't throw exception, we need to send response to client.
				status = STATUS_RESPONSE_ERROR;
				logger.debug("STATUS_RESPONSE_ERROR->\n" + e);
				httpResponse = createErrorResponse(
						httpResponse,
						request,
						e.getMessage());
				logger.debug("HttpResponse-->" + httpResponse);
			} finally {
				debugOut.close();
				copyOut.close();
			}
    	
    	}

		return status;
    }
    

    private List createReferences(ResponseFilter responseFilter,
			XMLSignatureFactory factory) throws
		NoSuchAlgorithmException,
		InvalidAlgorithmParameterException
    {
		List references = new ArrayList();
		Iterator it = responseFilter.getContentFilter().getSignElements().iterator();
		logger.debug("createReferences(): " +
				"responseFilter.getContentFilter().getContentNamespaceURI()= " +
				responseFilter.getContentFilter().getContentNamespaceURI());
		while (it.hasNext())
		{
			String elementPath = ((String)it.next())
				.replaceFirst(responseFilter.getContentFilter().getContentNamespaceURI(), "");
			references.add(createXPathReference(
					"//*[namespace-uri()='" +
					responseFilter.getContentFilter().getContentNamespaceURI() + "']" +
					elementPath, factory));
		}
		return references;
	}

    
    /**
     * The empty URI makes the reference cover the whole document. The XPath Filter 2.0 INTERSECT
     * transform then narrows the digested nodes to those the expression selects, and the digest is
     * SHA-1.
     */
    private Reference createXPathReference(String xpath, XMLSignatureFactory factory) throws
		NoSuchAlgorithmException,
		InvalidAlgorithmParameterException
    {
        logger.debug("createXPathReference( " + xpath + " ):");

        // xpath expression
        XPathType xpt = new XPathType(
                xpath,
                XPathType.Filter.INTERSECT);
        
        ArrayList xpathList = new ArrayList(1);
        xpathList.add(xpt);
        ArrayList transList = new ArrayList(1);
        transList.add(factory.newTransform(
                Transform.XPATH2,
                new XPathFilter2ParameterSpec(xpathList)));

        Reference ref = factory.newReference(
                "", 
                factory.newDigestMethod(
                        DigestMethod.SHA1,
                        null),
                transList,
                null,
                null);

        return ref;
    }


    /**
     * Writes the filtered document to out, either signed or unchanged. It is copied unchanged when
     * nothing is marked for signing or no element named content exists. Otherwise an enveloped
     * RSA-SHA1 signature over the XPath references is added inside the first content element.
     */
    private void signResponse(ByteArrayInputStream bais, OutputStream out, ResponseFilter responseFilter) throws Exception
    {
		// Signing
        logger.debug("START SIGNING: ");
		
		// Prepare content for signing
		if (!responseFilter.getContentFilter().getSignElements().isEmpty())
		{
            logger.debug("Elements to sign: " + responseFilter.getContentFilter().getSignElements());

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	dbf.setNamespaceAware(true);
            
            Document doc = dbf.newDocumentBuilder().parse(bais);
            
            // Create a DOM XMLSignatureFactory that will be used to
            // generate the enveloped signature.
            String providerName = System.getProperty("jsr105Provider",
            		"org.jcp.xml.dsig.internal.dom.XMLDSigRI");
            
            // The XML signature provider class is loaded by name from the jsr105Provider system
            // property, with a default, and instantiated with its no-argument constructor.
            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM",
            		(Provider) Class.forName(providerName).newInstance());
            
            // The References select the elements to sign by XPath filters
            // and use the SHA1 digest algorithm.

            
            // Create the SignedInfo.
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(
                            CanonicalizationMethod.INCLUSIVE,
                            (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
                    createReferences(responseFilter, fac));
            
            // Create a KeyInfo containing the X509 certificate
            KeyInfoFactory kif = fac.getKeyInfoFactory();
            // The signing certificate goes into KeyInfo, so a verifier can check the signature
            // without a separate copy of the key.
            List x509Content = new ArrayList();
            x509Content.add(cert);
            X509Data xd = kif.newX509Data(x509Content);
            List kiItem = new ArrayList();
            kiItem.add(xd);
            KeyInfo ki = kif.newKeyInfo(kiItem);
            
            // Create the XMLSignature (but don't sign it yet).
            XMLSignature signature = fac.newXMLSignature(si, ki);
            
            // Create a DOMSignContext with the private key and the content
            // element as parent of the resulting XMLSignature.
			NodeList nodes = doc.getElementsByTagName("content");
			// getElementsByTagName matches the qualified name, so only an unprefixed content
			// element counts here.
			if (nodes.getLength() == 0)
			{
				logger.debug("No Content Element found to sign.");
				// Parsing consumed the buffer. reset returns a ByteArrayInputStream to its mark,
				// which is the start unless moved, so the whole unsigned document is sent.
				bais.reset();
				IO.copy(bais, out);
			}
			else {
				DOMSignContext dsc = new DOMSignContext(
	                    privKey, nodes.item(0));
	            // Marshal, generate, and sign the enveloped signature.
	            dsc.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
	            signature.sign(dsc);
	            
	            for (Iterator i = signature.getSignedInfo().getReferences().iterator();
	            i.hasNext();)
	            {
	            	Reference ref = (Reference)i.next();
	            	logger.debug("DereferencedData:" + ref.getDereferencedData());
					logger.debug("DigestInputStream:" + ref.getDigestInputStream());
	            }
	            	
	            
	            // Output the resulting document.	
	            TransformerFactory tf = TransformerFactory.newInstance();
	            Transformer trans = tf.newTransformer();
	            Properties prop = new Properties();
	            // No indenting: whitespace added after signing would change the signed content.
	            prop.setProperty(OutputKeys.INDENT, "no");
	            trans.setOutputProperties(prop);
	            // The signed document is serialized twice, once to the client and once to
	            // responseSigned.xml in the working directory.
	            trans.transform(new DOMSource(doc), new StreamResult(out));
	            FileOutputStream signedOut = new FileOutputStream("responseSigned.xml");
	            trans.transform(new DOMSource(doc), new StreamResult(signedOut));
	            signedOut.close();
			}
		}
		else {
			logger.debug("No elements to sign.");
			IO.copy(bais, out);
		}
        logger.debug("STOP SIGNING: ");
    }

    /**
     * Reports a failure inside the protocol rather than through HTTP, so the status is 200 and the
     * body is an error document. The protocol URI comes from the parsed request, or the default
     * 1.3 namespace when there is none.
     */
    private HttpResponse createErrorResponse(
		HttpResponse httpResponse,
		Request request,
		String msg) throws IOException
	{
		httpResponse.setStatus(200);
        String protocolURI = request == null ?
        		"http://www.biocase.org/schemas/protocol/1.3" :
        		request.getProtocolURI();
        
		Response biocasResponse = new Response(protocolURI);
		Header header = new Header(protocolURI);
		Diagnostics diagnostics = new Diagnostics(protocolURI);
		header.addVersion(version, this.getClass().getName());
		header.setSendTime(new Date().toString());
		header.setType("error");
		Diagnostic diagnostic = new Diagnostic(protocolURI);
		diagnostic.setValue(msg);
		diagnostics.addDiagnostic(diagnostic);
		biocasResponse.setHeader(header);
		biocasResponse.setDiagnostics(diagnostics);
		// The document is serialized into a buffer first so the Content-Length is known. If
		// writing fails with a SAXException the buffer stays empty, and no body or content headers
		// are set.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XMLWriter xmlWriter = new XMLWriter(os);
		try {
			biocasResponse.write(xmlWriter);
		} catch (SAXException e) {
			e.printStackTrace();
		}

		if (os.size() > 0)
		{
            httpResponse.setContentLength(os.size());
            httpResponse.setContentType("text/xml");
        	IO.copy(new ByteArrayInputStream(os.toByteArray()), httpResponse.getOutputStream());
		}
		return httpResponse;
	}
    

    /**
     * Entry point for each request: roles are resolved first, then on POST the wrapper_url and
     * role parameters are rewritten. Depending on the filterRequest result, the request is
     * filtered and signed, passed through unchanged, or already answered with an error.
     */
    public void handle(String pathInContext,
                       String pathParams,
                       HttpRequest httpRequest,
                       HttpResponse httpResponse)
  		throws HttpException,
  		IOException
  	{
    	HttpURLConnection		httpConnection = null;
    	Set						roleIds = null;
    	
        logger.debug("handle().request.getParameters=" + httpRequest.getParameters());
        
    	roleIds = getRoles(httpRequest);
        try {
        	if (httpRequest.getMethod() == "POST")
        	{
        		handleWrapperURLParameter(httpRequest);
        		logger.debug("roleIds=" + roleIds);
            	roleIds = handleRoleParameter(roleIds, httpRequest);
            	logger.debug("roleIds=" + roleIds);
        	}
        	
        	int status = filterRequest(		httpRequest,
  								roleIds,
  		    					httpResponse);
        	
        	if (status == STATUS_REQUEST_OK)
        	{
        		logger.debug("STATUS_REQUEST_OK");
        		// A filtered request is forwarded as a form because an XML body was moved into the
        		// query parameter. This header makes openHostConnection treat the request as
        		// having content and write the parameters as the body.
        		httpRequest.setContentType("application/x-www-form-urlencoded");
        		// Open Biocase Connection
                httpConnection = openHostConnection(httpRequest, roleIds);
                filterResponse(httpConnection,
                				httpResponse,
                				roleIds,
                				status,
                				(Request)httpRequest.getAttribute(Request.class.getName()));
        	}
        	else if (status == STATUS_REQUEST_NONE)
        	{
                InputStream in = null;
                
                // In the pass-through branch the provider's status, reason and body are relayed
                // unfiltered.
                httpConnection = openHostConnection(httpRequest, roleIds);
                if (httpConnection != null)
                {
	                in = httpConnection.getErrorStream();
	                httpResponse.setStatus(httpConnection.getResponseCode());
                	httpResponse.setReason(httpConnection.getResponseMessage());
                }
                	
                   
                if (in == null)
                {
                    try
                    {
                        in = httpConnection.getInputStream();
                    }
                    catch (Exception e)
                    {
                        in = httpConnection.getErrorStream();
                    }
                }
                
                // Must kill Date and Server fields because the agregate response
                // from a server and a proxy can not have multi instance of theses
                // headers.
                httpResponse.removeField("Date");
                httpResponse.removeField("Server");
                
                if (in!=null)
    	        	IO.copy(in,httpResponse.getOutputStream());
        	}
	        
			// Marks the request as answered. This step is skipped when one of the exceptions below
			// is caught, which leaves the request unhandled for the server.
			httpRequest.setHandled(true);
        	
        } catch (ParsingException e) {
			e.printStackTrace();
        } catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
        } catch (SAXException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}
    }
}
