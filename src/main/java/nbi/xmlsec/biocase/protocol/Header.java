/*
 * Holds the header of a protocol message and serializes it as SAX events. Version, source and
 * destination are each kept as two parallel lists, one for the element text and one for its
 * attribute. write emits these lists through writeStringLists, in the fixed order version,
 * sendTime, source, destination, type, inside the root element named by HeaderFilter.LN_ROOT. The
 * add methods keep each pair of lists the same length, which toString relies on when it walks both
 * lists together.
 */
package nbi.xmlsec.biocase.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nbi.xml.sax.SAXElement;
import nbi.xmlsec.biocase.protocol.filter.HeaderFilter;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class Header extends ProtocolType{

	/** Logger */
	static Logger logger = Logger.getLogger(Header.class);
	
	/**
	 * Paired with versionSoftware by index; both lists are created together in addVersion.
	 */
	private ArrayList version = null;
	private ArrayList versionSoftware = null;
	private String sendTime;
	/**
	 * Holds at most one entry; addSource seeds both lists with one placeholder and then overwrites
	 * index 0.
	 */
	private ArrayList source = null;
	private ArrayList sourceResource = null;
	private ArrayList destination = null;
	private ArrayList destinationResource = null;
	private String type; 
	
	/**
	 * Constructs a new <code>Header</code> object.
	 * @param protocolURI   
	 */
	public Header(String protocolURI) {
		super(protocolURI);
	}

	/**
	 * Walks both lists in step and stops at the end of the shorter one, writing one element per
	 * pair with the pair's attribute only when it is non-null.
	 */
	public void writeStringLists(ContentHandler handler, List values, List attributes, String main, String attribute) throws SAXException {
		SAXElement elem = null;
		Iterator source = values.iterator();
		Iterator resource = attributes.iterator();
        // One element is reused for every pair, so attributes are cleared after each write to keep
        // them from piling onto the next element.
        elem = new SAXElement();
        elem.setURI(protocolURI);
        elem.setLocalQName(main);

        while (source.hasNext() && resource.hasNext()) {
            String current = (String) source.next();
            String res = (String) resource.next();
            if (res != null) {
                elem.addAttribute(protocolURI, attribute, attribute, "xsd:string", res);
            }
            if (current != null) {
                elem.setValue(current);
            }
            elem.write(handler);
            elem.clearAttributes();
        }
	}
	
	public void write(ContentHandler handler) throws SAXException {
        SAXElement elem = null;
		
        // This element is reused for sendTime and type, which carry no attributes.
        elem = new SAXElement();
        elem.setURI(protocolURI);

        handler.startElement(protocolURI, HeaderFilter.LN_ROOT, HeaderFilter.LN_ROOT, SAXElement.EMPTY_ATTS);

        // Both lists of a pair must be set for anything to be written; fields are emitted in this
        // order regardless of the order they were set.
        if (version != null && versionSoftware != null) {
        	writeStringLists(handler, version, versionSoftware, "version", "software");
        }
        
        if (sendTime != null) {
        	elem.setLocalQName("sendTime");
            elem.setValue(sendTime);
            elem.write(handler);
        }

        if (source != null && sourceResource != null) {
        	writeStringLists(handler, source, sourceResource, "source", "resource");
        }
        
        if (destination != null && destinationResource != null) {
        	writeStringLists(handler, destination, destinationResource, "destination", "resource");
        }
        if (type != null) {
        	elem.setLocalQName("type");
            elem.setValue(type);
            elem.write(handler);
        }
        
        handler.endElement(protocolURI, HeaderFilter.LN_ROOT, HeaderFilter.LN_ROOT);
	}
	
	/**
	 * Example: one version "1.2" with software "x" gives "(version=(1:1.2,x),source=empty,destination=empty,)".
	 */
	public String toString() {
		StringBuffer tmp = new StringBuffer();
		Iterator iterator;
		Iterator iterator2;
		int i;
		
		tmp.append("(");
		if (version == null || version.isEmpty()) {
			tmp.append("version=empty,");
		} else {
			tmp.append("version=");
			iterator = version.iterator();
			// Assumes versionSoftware has at least as many entries as version, which addVersion
			// guarantees by adding to both.
			iterator2 = versionSoftware.iterator();
			for (i = 0; i < version.size(); i++) {
				tmp.append("(");
				
				tmp.append((i+1) + ":" + (String) (iterator.next()) + "," + (String) (iterator2.next()));
				
				tmp.append(")");
				if (i < version.size()-1) {
					tmp.append(",");
				}
			}
			tmp.append(",");
		}
    	if (sendTime != null) {
    		tmp.append("sendTime=" + sendTime + ",");
    	}
    	if (source == null || source.isEmpty()) {
			tmp.append("source=empty,");
		} else {
			tmp.append("source=");
			iterator = source.iterator();
			iterator2 = sourceResource.iterator();
			for (i = 0; i < source.size(); i++) {
				tmp.append("(");
				
				tmp.append((i+1) + ":" + (String) (iterator.next()) + "," + (String) (iterator2.next()));
				
				tmp.append(")");
				if (i < source.size()-1) {
					tmp.append(",");
				}
			}
			tmp.append(",");
		}
    	if (destination == null || destination.isEmpty()) {
			tmp.append("destination=empty,");
		} else {
			tmp.append("destination=");
			iterator = destination.iterator();
			iterator2 = destinationResource.iterator();
			for (i = 0; i < destination.size(); i++) {
				tmp.append("(");
				
				tmp.append((i+1) + ":" + (String) (iterator.next()) + "," + (String) (iterator2.next()));
				
				tmp.append(")");
				if (i < destination.size()-1) {
					tmp.append(",");
				}
			}
			tmp.append(",");
		}
    	if (type != null) {
    		tmp.append("type=" + type);
    	}
    	tmp.append(")");
		
		return tmp.toString();
	}

	public ArrayList getDestination() {
		return destination;
	}

	public ArrayList getDestinationResource() {
		return destinationResource;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSource() {
		String result = null;
		if (source != null && !source.isEmpty()) {
			result = (String) source.get(0);
		}
		return result;
	}

	public String getSourceResource() {
		// Requires addSource to have been called; unlike getSource it does not check for an unset
		// list.
		return (String) sourceResource.get(0);
	}

	public String getType() {
		return type;
	}

	public ArrayList getVersion() {
		return version;
	}

	public ArrayList getVersionSoftware() {
		return versionSoftware;
	}

    /**
     * @param 	version the version to add.  
     * @param  	software the software of this version. 
     */
	public void addVersion(String version, String software) {
		// A null version is ignored, but a null software is still added so that the two lists stay
		// aligned by index.
		if (version != null) {
			if (this.version == null) {
				this.version = new ArrayList();
				versionSoftware = new ArrayList();
			}
			logger.debug("addVersion(" + version + ", " + software +")");
			this.version.add(version);
			versionSoftware.add(software);
		}
	}

    /**
     * Sets the single source entry.
     * @param 	newSource the source.  
     * @param  	resource the source resource. 
     */
	public void addSource(String newSource, String resource) {
		if (newSource != null) {
			if (source == null) {
				// Each call replaces the single entry instead of appending, so two calls leave
				// only the second source.
				source = new ArrayList(1);
				source.add("");
				sourceResource = new ArrayList(1);
				sourceResource.add("");
			}
			source.set(0, newSource);
			sourceResource.set(0, resource);
		}
	}
	
    /**
     * @param 	newDestination the destination to add.  
     * @param  	resource the destination resource. 
     */
	public void addDestination(String newDestination, String resource) {
		// Unlike addSource, destinations accumulate; a null destination is skipped, while a null
		// resource is stored as is and write then omits its attribute.
		if (newDestination != null) {
			if (destination == null) {
				destination = new ArrayList();
				destinationResource = new ArrayList();
			}
			destination.add(newDestination);
			destinationResource.add(resource);
		}
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setType(String type) {
		this.type = type;
	}

}
