/*
 * Represents a logical operator element whose tag name is the type given at construction. write
 * emits that element with an optional syntax attribute and nests the SAX output of each child
 * Operator in list order. Children are managed by index through setOperator and
 * removeOperator(int), which accept only positions 0 and 1, or are appended without limit through
 * addOperator.
 */
package nbi.xmlsec.biocase.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class LOP extends Operator {

	/** Logger */
	static Logger logger = Logger.getLogger(LOP.class);

	protected String syntax;
	protected List operators;
	
	/**
	* Constructs an empty <code>LOP</code> object.
	* @param protocolURI   
	* @param tagtype   the tagtype for this particular LOP 
	*/
	public LOP(String protocolURI, String tagtype) {
		super(protocolURI, tagtype);
		this.type = tagtype;
	}

	public void write(ContentHandler handler) throws SAXException {

		// Copies the shared empty attribute set so adding syntax does not alter
		// SAXElement.EMPTY_ATTS.
		AttributesImpl attributes = new AttributesImpl(SAXElement.EMPTY_ATTS);
		if (getSyntax() != null) {
			attributes.addAttribute(getProtocolURI(), "syntax", "syntax", "xsd:string", getSyntax());
		}
		
		handler.startElement(getProtocolURI(), getType(), getType(), attributes);

		if (operators != null) {
			Operator tmp;
			Iterator iterator = operators.iterator();
			while (iterator.hasNext()) {
				tmp = (Operator) iterator.next();
				tmp.write(handler);
			}
		}
		handler.endElement(getProtocolURI(), getType(), getType());
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public String getSyntax() {
		return syntax;
	}

	/**
	 * @return the operators
	 */
	public List getOperators() {
		return operators;
	}

	public Operator getOperator() {
		// return first occurrence
		return getOperator(0);
	}

	/**
	 * Returns null when no operator was ever added, but an index past the end of an existing list
	 * throws.
	 */
	public Operator getOperator(int index) {
		return (operators == null ? null : (Operator) operators.get(index));
	}

	/**
	 * @param operators the operators to set
	 */
	public void setOperators(List operators) {
		this.operators = operators;
	}

	public void setOperator(int index, Operator operator) {
		if (index >= 0 && index < 2) {
			if (operators == null) {
				// default size is 2!
				operators = new ArrayList(2);
			}
			// An index beyond the current size appends instead, so setOperator(1, x) on an empty
			// list places x at position 0.
			if (operators.size() <= index)
			{
				// no operator at this index yet
				operators.add(operator);
			} else {
				operators.set(index, operator);
			}
		}
	}

	public void addOperator(Operator operator) {
		if (operators == null) {
			operators = new ArrayList();
		}
		operators.add(operator);
	}

	public void removeOperator(Operator operator) {
		operators.remove(operator);
	}

	public void removeOperator(int index) {
		if (index >= 0 && index < 2) {
			operators.remove(index);
		}
	}

	/**
	 * Extends the Operator text, such as "(Type=t,", with "syntax=...,"; no closing parenthesis is
	 * added here.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(super.toString());

		if (syntax != null) {
			result.append("syntax=" + syntax + ",");
		}

		return result.toString();
	}
}
