/*
 * Models one diagnostic message: optional code and severity attributes plus a text value, written
 * as a single "diagnostic" element through SAXElement. The second constructor goes through the
 * setters, so severity keeps only one of the five SEVERITY_* strings.
 */
package nbi.xmlsec.biocase.protocol;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Diagnostic message of the protocol with code, severity and text value.
 * 
 */
public class Diagnostic extends ProtocolType {
	/**
	 * Central logger method for recording a logfile.
	 */
	static Logger logger = Logger.getLogger(Diagnostic.class);
	/**
	 * Statically defined string elements for the different condition "Debug","Error","Fatal","Info" and "Warn"
	 */
	public static final String SEVERITY_DEBUG = "debug", SEVERITY_INFO = "info", SEVERITY_WARN = "warn", SEVERITY_ERROR = "error", SEVERITY_FATAL = "fatal";
	/**
	 * Each of these may be null; a null field is left out of the written element.
	 */
	private String value, code, severity;

	/**
	 * 
	 * @param protocolURI
	 */
	public Diagnostic(String protocolURI) {
		super(protocolURI);
	}

	/**
	 * 
	 * @param protocolURI
	 */
	public Diagnostic(String protocolURI, String code, String severity, String value) {
		super(protocolURI);
		// Because the setter is used, an unknown severity passed here leaves severity null.
		setCode(code);
		setSeverity(severity);
		setValue(value);
	}

	/**
	 * Writing the diagnostic element.
	 */
	public void write(ContentHandler contentHandler) throws SAXException {
		SAXElement saxElement = new SAXElement();
		saxElement.setURI(getProtocolURI());
		saxElement.setLocalQName("diagnostic");
		if (code != null) saxElement.addAttribute(getProtocolURI(), "code", "code", "xsd:string", code);
		if (severity != null) saxElement.addAttribute(getProtocolURI(), "severity", "severity", "xsd:string", severity);
		if (value != null) saxElement.setValue(value);
		saxElement.write(contentHandler);
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		// Order is severity, value, code, and unset fields show as "null"; for example "warn",
		// "slow", "7" give "warn,slow,7".
		strBuf.append(getSeverity());
		strBuf.append(",");
		strBuf.append(getValue());
		strBuf.append(",");
		strBuf.append(getCode());
		return strBuf.toString();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String string) {
		code = string;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		// The match is exact and case-sensitive, so "ERROR" is not accepted. A null or unknown
		// value is silently ignored and the previous severity stays.
		if (SEVERITY_DEBUG.equals(severity) || SEVERITY_ERROR.equals(severity) || SEVERITY_FATAL.equals(severity) || SEVERITY_INFO.equals(severity) || SEVERITY_WARN.equals(severity)) {
			this.severity = severity;
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String string) {
		value = string;
	}

}
