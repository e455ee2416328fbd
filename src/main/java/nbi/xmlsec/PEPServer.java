package nbi.xmlsec;

import java.util.logging.LogManager;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationFactory;
import org.apache.log4j.xml.DOMConfigurator;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SslListener;
import org.mortbay.util.InetAddrPort;

/**
 * Starts the PEP: a Jetty HTTP server with one SSL listener, which wants but does not need a
 * client certificate, and a root context holding the PEPHandler built from the PEP section of
 * <code>config.xml</code>.
 */
public class PEPServer {

	public static void main(String[] args) throws Exception {
		LogManager.getLogManager().reset();
		DOMConfigurator.configure("log4j.xml");
		start(new ConfigurationFactory("config.xml").getConfiguration().subset("PEP"));
	}

	public static HttpServer start(Configuration conf) throws Exception {
		// The PEP opens its provider connections with HttpsURLConnection for https URLs.
		HttpsURLConnection.setDefaultHostnameVerifier(new PermitAllHostNameVerifier());

		// Jetty 5 checks client certificates against the default trust store.
		System.setProperty("javax.net.ssl.trustStore", conf.getString("Listener[@truststore]"));
		System.setProperty("javax.net.ssl.trustStorePassword", conf.getString("Listener[@password]"));
		SslListener listener = new SslListener(new InetAddrPort(conf.getInt("Listener[@port]")));
		listener.setKeystore(conf.getString("Listener[@keystore]"));
		listener.setPassword(conf.getString("Listener[@password]"));
		listener.setKeyPassword(conf.getString("Listener[@password]"));
		listener.setWantClientAuth(true);

		HttpServer server = new HttpServer();
		server.addListener(listener);
		server.getContext("/").addHandler(new PEPHandler(conf));
		server.start();
		return server;
	}
}
