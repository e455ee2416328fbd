/*
 * Models a search request and emits it as SAX events. write opens a search element and adds
 * requestFormat, then responseFormat with limit and start attributes, then count and an optional
 * filter wrapping the Operator's output. Paging values and the count flag start at defaults (start
 * 0, limit 10, count false). The setters and getters fall back to these on null or, for paging,
 * negative input, so write always has a limit and start to place in the attributes.
 */
package nbi.xmlsec.biocase.protocol;

import nbi.xml.sax.SAXElement;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SearchOperationType extends OperationType
{

	static Logger logger = Logger.getLogger( SearchOperationType.class );

	/**
	 * Used by the field initializers, and by setters and getters whenever a supplied or stored
	 * value is null or, for start and limit, negative.
	 */
	private static final Integer DEFAULT_RESPONSEFORMAT_START = new Integer( 0 );

	private static final Integer DEFAULT_RESPONSEFORMAT_LIMIT = new Integer( 10 );

	private static final Boolean DEFAULT_COUNT = Boolean.FALSE;

	String responseFormat = null;
	
	Integer responseFormatStart = DEFAULT_RESPONSEFORMAT_START;

	Integer responseFormatLimit = DEFAULT_RESPONSEFORMAT_LIMIT;

	String responseFormatTransformation = null;

	Operator filter = null;

	Boolean count = DEFAULT_COUNT;

	public SearchOperationType( String version )
	{
		super( version );
	}

	public void write( ContentHandler writer ) throws SAXException
	{
		writer.startElement( getProtocolURI(), "search", "search", SAXElement.EMPTY_ATTS );
		// One SAXElement is reused for every simple child, and its name, value and attributes
		// persist between writes. Each branch therefore sets what its element needs.
		SAXElement sa = new SAXElement();
		sa.setURI( this.getProtocolURI() );
		if( getRequestFormat() != null ) {
			sa.setLocalQName( "requestFormat" );
			sa.setValue( getRequestFormat() );
			sa.write( writer );
		}
		if( getResponseFormat() != null ) {
			sa.setLocalQName( "responseFormat" );
			// Attributes are added only here, after requestFormat has already been written, so
			// requestFormat carries none.
			sa.addAttribute( this.getProtocolURI(), "limit", "limit", getResponseFormatLimit() );
			sa.addAttribute( this.getProtocolURI(), "start", "start", getResponseFormatStart() );
			if( getResponseFormatTransformation() != null ) {
				sa.addAttribute( this.getProtocolURI(), "transformation", "transformation", getResponseFormatTransformation() );
			}
			sa.setValue( getResponseFormat() );
			sa.write( writer );
		}
		if( getCount() != null ) {
			// Removes the limit, start and transformation attributes left from responseFormat so
			// they are not repeated on the count element.
			sa.clearAttributes();
			sa.setLocalQName( "count" );
			sa.setValue( getCount().toString() );
			sa.write( writer );
		}
		if( filter != null ) {
			writer.startElement( getProtocolURI(), "filter", "filter", SAXElement.EMPTY_ATTS );
			filter.write( writer );
			writer.endElement( getProtocolURI(), "filter", "filter" );
		}
		writer.endElement( getProtocolURI(), "search", "search" );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( super.toString() );
		if( responseFormat != null ) {
			sb.append( "responseFormat=" + responseFormat + "," );
		}
		sb.append( "responseFormatStart=" + responseFormatStart + "," );
		sb.append( "responseFormatLimit=" + responseFormatLimit + "," );
		if( responseFormatTransformation != null ) {
			sb.append( "responseFormatTransformation=" + responseFormatTransformation + "," );
		}
		if( filter != null ) {
			sb.append( "filter=" + filter.toString() + "," );
		}
		sb.append( "count=" + count );
		sb.append( ")" );
		return sb.toString();
	}

	public boolean isCount()
	{
		// Treats a null count as false, since the package-visible field can be assigned without
		// going through the setters.
		return ( count == null ? DEFAULT_COUNT.booleanValue() : count.booleanValue() );
	}

	/**
	 * @return Returns the responseFormatLimit.
	 */
	public Integer getResponseFormatLimit()
	{
		// Guards against null assigned directly in the package; the setters themselves never store
		// null here.
		return responseFormatLimit == null ? DEFAULT_RESPONSEFORMAT_LIMIT : responseFormatLimit;
	}

	/**
	 * @return Returns the responseFormatStart.
	 */
	public Integer getResponseFormatStart()
	{
		return responseFormatStart == null ? DEFAULT_RESPONSEFORMAT_START : responseFormatStart;
	}

	/**
	 * @param count The count to set.
	 */
	public void setCount( Boolean count )
	{
		this.count = (count == null ? Boolean.FALSE : count);
	}
	
	/**
	 * @param count The count to set.
	 */
	public void setCount( String count )
	{
		// Boolean.valueOf yields true only for "true" in any letter case. So "TRUE" gives true,
		// while "yes", "1" and null all give false.
		this.count = (count == null ? Boolean.FALSE : Boolean.valueOf( count ));
	}
	
	/**
	 * @param responseFormatLimit The responseFormatLimit to set.
	 */
	public void setResponseFormatLimit( Integer responseFormatLimit )
	{
		// Resets to the default first, so a null or negative argument leaves 10. For example, -5
		// gives 10, while 0 and 25 are kept as given.
		this.responseFormatLimit = DEFAULT_RESPONSEFORMAT_LIMIT;
		if( responseFormatLimit != null ) {
			if( responseFormatLimit.intValue() >= 0 ) {
				this.responseFormatLimit = responseFormatLimit;
			}
		}
	}
	
	/**
	 * @param responseFormatStart The responseFormatStart to set.
	 */
	public void setResponseFormatStart( Integer responseFormatStart )
	{
		// Same rule as the limit: null or negative falls back to 0. For example, -3 gives 0 and 20
		// is kept.
		this.responseFormatStart = DEFAULT_RESPONSEFORMAT_START;
		if( responseFormatStart != null ) {
			if( responseFormatStart.intValue() >= 0 ) {
				this.responseFormatStart = responseFormatStart;
			}
		}
	}
	
	public Operator getFilter()
	{
		return filter;
	}

	public void setFilter( Operator filter )
	{
		this.filter = filter;
	}

	public String getResponseFormat()
	{
		return responseFormat;
	}

	public void setResponseFormat( String responseFormat )
	{
		this.responseFormat = responseFormat;
	}

	public String getResponseFormatTransformation()
	{
		return responseFormatTransformation;
	}

	public void setResponseFormatTransformation( String responseFormatTransformation )
	{
		this.responseFormatTransformation = responseFormatTransformation;
	}

	public Boolean getCount()
	{
		return count;
	}
}
