/*
 * Collects Diagnostic entries in a lazily created Vector and serializes them as SAX events. write
 * opens the root element named by DiagnosticsFilter.LN_ROOT in the protocol namespace, lets each
 * entry write itself in insertion order, then closes the element. Entries arrive one at a time
 * through addDiagnostic or in bulk from another Diagnostics, and toString renders them as a
 * numbered list.
 */
package nbi.xmlsec.biocase.protocol;

import java.util.Iterator;
import java.util.Vector;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.filter.DiagnosticsFilter;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class Diagnostics extends ProtocolType {
	
	/** Logger */
	static Logger logger = Logger.getLogger(Diagnostics.class);
	
	/**
	 * Stays null until the first add or set; write iterates it without a check, so it must be set
	 * before write is called.
	 */
	Vector diagnostics = null;
	
	public Diagnostics(String protocolURI) {
		super(protocolURI);
	}

	public void write(ContentHandler handler) throws SAXException {

		// no attributes
		handler.startElement(getProtocolURI(), DiagnosticsFilter.LN_ROOT, DiagnosticsFilter.LN_ROOT, SAXElement.EMPTY_ATTS);
		Diagnostic tmp;
		Iterator iterator = diagnostics.iterator();
		while (iterator.hasNext()) {
			tmp = (Diagnostic) iterator.next();
			tmp.write(handler);
		}
		handler.endElement(getProtocolURI(), DiagnosticsFilter.LN_ROOT, DiagnosticsFilter.LN_ROOT);
	}

	/**
	 * A null list yields an empty string, an empty list yields "empty", and two entries a and b
	 * yield "(1:a),(2:b)".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		if (diagnostics != null) {
			if (diagnostics.isEmpty()) {
				result.append("empty");
			} else {
				Iterator iterator = diagnostics.iterator();
				Diagnostic tmp;
				int number = 1;
				while (iterator.hasNext()) {
					result.append("(");
					tmp = (Diagnostic) iterator.next();
					result.append(number + ":" + tmp.toString());
					result.append(")");
					if (iterator.hasNext()) {
						result.append(",");
					}
					number++;
				}
			}
		}

		return result.toString();
	}

	public void addDiagnostic(Diagnostic diag) {
		if (diagnostics == null) {
			diagnostics = new Vector();
		}
		diagnostics.add(diag);
	}

	public void addDiagnostics(Diagnostics diags) {
		// Copies entries one by one through addDiagnostic; a null, unset or empty source leaves
		// this list unchanged.
		if (diags != null && diags.getDiagnostics() != null && ! diags.getDiagnostics().isEmpty()) {
			Iterator iterator = diags.getDiagnostics().iterator();
			Diagnostic tmp;
			while (iterator.hasNext()) {
				tmp = (Diagnostic) iterator.next();
				addDiagnostic(tmp);
			}
		}
	}

	/**
	 * Removes only the first equal entry. A null argument or an unset list returns false.
	 */
	public boolean removeDiagnostic(Diagnostic diag) {
		boolean removed = false;
		if (diag != null && diagnostics != null) {
			removed = diagnostics.remove(diag);
		}
		return removed;
	}

	public Diagnostic getDiagnostic(int index) {
		return (Diagnostic) diagnostics.get(index);
	}

	/**
	 * @return the diagnostics
	 */
	public Vector getDiagnostics() {
		return diagnostics;
	}

	/**
	 * @param diagnostic the diagnostics to set
	 */
	public void setDiagnostics(Vector diagnostic) {
		this.diagnostics = diagnostic;
	}
}
