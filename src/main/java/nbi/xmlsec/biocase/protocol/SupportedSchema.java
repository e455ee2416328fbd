package nbi.xmlsec.biocase.protocol;

import java.util.Iterator;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Describes one supported schema: namespace, request and response flags as attributes, and one
 * concept child per entry.
 */
public class SupportedSchema extends ProtocolType
{
	static Logger logger = Logger.getLogger( SupportedSchema.class );

	public static final String LN_ROOT = "SupportedSchema";

	public static final String LN_SUPPORTEDSCHEMA_NAMESPACE = "namespace";

	public static final String LN_SUPPORTEDSCHEMA_REQUEST = "request";

	public static final String LN_SUPPORTEDSCHEMA_RESPONSE = "response";

	/**
	 * attribute namespace
	 */
	private String namespace;

	/**
	 * attribute request
	 */
	private Boolean request;

	/**
	 * attribute response
	 */
	private Boolean response;

	/**
	 * element sequence concept
	 */
	private java.util.Vector concepts;

	public SupportedSchema( String version )
	{
		super( version );
	}

	public void write( ContentHandler writer ) throws SAXException
	{
		AttributesImpl ai = new AttributesImpl();
		// Each attribute is only added when its field is non-null, so unset flags are omitted
		// rather than written as false.
		if( namespace != null ) {
			ai.addAttribute( getProtocolURI(), LN_SUPPORTEDSCHEMA_NAMESPACE, LN_SUPPORTEDSCHEMA_NAMESPACE, "xsd:anyURI", namespace );
		}
		if( request != null ) {
			ai.addAttribute( getProtocolURI(), LN_SUPPORTEDSCHEMA_REQUEST, LN_SUPPORTEDSCHEMA_REQUEST, "xsd:boolean", request.toString() );
		}
		if( response != null ) {
			ai.addAttribute( getProtocolURI(), LN_SUPPORTEDSCHEMA_RESPONSE, LN_SUPPORTEDSCHEMA_RESPONSE, "xsd:boolean", response.toString() );
		}
		writer.startElement( getProtocolURI(), LN_ROOT, LN_ROOT, ai );
		// A single element is reused for every concept. Concepts are written in list order, and
		// nothing is written when the list is null or empty.
		SAXElement sa = new SAXElement();
		sa.setURI( this.getProtocolURI() );
		sa.setLocalQName( "concept" );
		String concept;
		if( concepts != null ) {
			for( java.util.Iterator iter = concepts.iterator(); iter.hasNext(); ) {
				concept = (String) iter.next();
				sa.setValue( concept );
				sa.write( writer );
			}
		}
		writer.endElement( getProtocolURI(), LN_ROOT, LN_ROOT );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "(" );
		if( namespace != null ) {
			sb.append( "nameSpace=" + namespace + "," );
		}
		sb.append( "request=" + request + "," );
		sb.append( "response=" + response + "," );
		sb.append( "concepts=" );
		if( concepts != null ) {
			if( concepts.isEmpty() ) {
				sb.append( "empty" );
			} else {
				sb.append( "(\n" );
				Iterator iterator = concepts.iterator();
				// Concepts are numbered from 1 in the output.
				int i = 1;
				while( iterator.hasNext() ) {
					sb.append( i + ":" + (String) iterator.next() );
					if( iterator.hasNext() ) {
						sb.append( ",\n" );
					}
					i++;
				}
			}
		}
		sb.append( ")" );
		return sb.toString();
	}

	public String getConcept( int index )
	{
		String concept = null;
		if( concepts != null ) {
			// Returns null when no list exists. An index outside the list makes Vector.get throw
			// ArrayIndexOutOfBoundsException.
			concept = (String) concepts.get( index );
		}
		return concept;
	}

	public boolean addConcept( String concept )
	{
		// The list is only created on first add. Duplicates are allowed, and Vector.add returns
		// true.
		if( concepts == null ) { // create if required
			concepts = new java.util.Vector();
		}
		return concepts.add( concept );
	}

	public boolean removeConcept( String concept )
	{
		boolean success = false;
		if( concepts != null ) {
			// Removes only the first equal entry. Returns false if the list was never created or
			// holds no such entry.
			success = concepts.remove( concept );
		}
		return success;
	}

	/**
	 * <p>Getter for the field <code>concepts</code>.</p>
	 *
	 * @return Returns the concepts.
	 */
	public java.util.Vector getConcepts()
	{
		// Returns the stored Vector itself, so changes to it show up in later write and toString
		// calls.
		return concepts;
	}

	/**
	 * <p>Setter for the field <code>concepts</code>.</p>
	 *
	 * @param concepts The concepts to set.
	 */
	public void setConcepts( java.util.Vector concepts )
	{
		// Stores the given reference. Null clears the concepts, and write then emits no concept
		// elements.
		this.concepts = concepts;
	}

	/**
	 * <p>Getter for the field <code>namespace</code>.</p>
	 *
	 * @return Returns the namespace.
	 */
	public String getNamespace()
	{
		return namespace;
	}

	/**
	 * <p>Setter for the field <code>namespace</code>.</p>
	 *
	 * @param namespace The namespace to set.
	 */
	public void setNamespace( String namespace )
	{
		this.namespace = namespace;
	}

	/**
	 * <p>Getter for the field <code>request</code>.</p>
	 *
	 * @return Returns the request.
	 */
	public Boolean getRequest()
	{
		return request;
	}

	/**
	 * <p>Setter for the field <code>request</code>.</p>
	 *
	 * @param request The request to set.
	 */
	public void setRequest( Boolean request )
	{
		this.request = request;
	}

	/**
	 * <p>Getter for the field <code>response</code>.</p>
	 *
	 * @return Returns the response.
	 */
	public Boolean getResponse()
	{
		return response;
	}

	/**
	 * <p>Setter for the field <code>response</code>.</p>
	 *
	 * @param response The response to set.
	 */
	public void setResponse( Boolean response )
	{
		this.response = response;
	}
}
