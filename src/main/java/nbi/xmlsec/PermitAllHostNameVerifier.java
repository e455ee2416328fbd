package nbi.xmlsec;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * PermitAllHostNameVerifier is used for setting a HostnameVerifier that leaves host name verification to the platform's default HostnameVerifier.
 */

public class PermitAllHostNameVerifier implements HostnameVerifier {
    /**
     * This is captured once, when the class is initialized. A default verifier installed
     * afterwards, including an instance of this class, is never consulted, so verify cannot end up
     * calling itself.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
	 * 
	 * @param hostName Hostname given.
	 * @param sslSession SSLSession .
	 * @return The result of the platform's default HostnameVerifier.
	 */
    public boolean verify (String hostName, SSLSession sslSession) {
        return DEFAULT_VERIFIER.verify(hostName, sslSession);
    }

}
