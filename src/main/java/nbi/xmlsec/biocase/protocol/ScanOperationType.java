/*
 * Models a scan request and emits it as SAX events. write opens a scan element and writes
 * requestFormat and concept as simple children through one reused SAXElement. Only when a filter
 * Operator is set does it add a filter element around that Operator's own output.
 */
package nbi.xmlsec.biocase.protocol;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ScanOperationType extends OperationType
{

	static Logger logger = Logger.getLogger( ScanOperationType.class );

	String concept;
	
	Operator filter = null;

	public ScanOperationType( String version )
	{
		super( version );
	}

	public void write( ContentHandler writer ) throws SAXException
	{
		writer.startElement( getProtocolURI(), "scan", "scan", SAXElement.EMPTY_ATTS );
		SAXElement sa = new SAXElement();
		sa.setURI( this.getProtocolURI() );
		sa.setLocalQName( "requestFormat" );
		sa.setValue( getRequestFormat() );
		sa.write( writer );
		sa.setLocalQName( "concept" );
		sa.setValue( getConcept() );
		sa.write( writer );
		// The Operator writes only its contents, so the filter tags are opened and closed here.
		// Without a filter, the scan element ends right after concept.
		if( filter != null ) {
			writer.startElement( getProtocolURI(), "filter", "filter", SAXElement.EMPTY_ATTS );
			filter.write( writer );
			writer.endElement( getProtocolURI(), "filter", "filter" );
		}
		writer.endElement( getProtocolURI(), "scan", "scan" );
	}
	
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( super.toString() );
		if( concept != null ) {
			sb.append( "concept=" + concept );
		}
		sb.append( ")" );
		return sb.toString();
	}


	public String getConcept()
	{
		return concept;
	}


	public void setConcept( String string )
	{
		concept = string;
	}
	
	public void setFilter( Operator filter )
	{
		this.filter = filter;
	}

	
	public Operator getFilter(){
		return filter;
	}
}
