package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;

import java.io.File;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * The base class of several types of identifiers according to RBAC profile. 
 */

public class Identifier {
	private final static Logger logger = Logger.getLogger(Identifier.class);
	
	/* Static integers to determine the elements contained in the array format. */
	private static int iDOMAIN = 0;
	private static int iTYPE = 1;
	private static int iLABEL = 2;
	
	private String domain = null;
	private String type = null;
	private String label = null;
	private boolean enableFile = false;
	
	/**
	 * check rejects a null type or label; domain may be null and is then left out of the URI.
	 */
	public Identifier(String domain, String type, String label, boolean enableFile) {
		this.domain = domain;
		this.type = type;
		this.label = label;
		this.enableFile = enableFile;
		check();
	}
	
	protected Identifier() {}

	private void check() throws IllegalArgumentException {		
		if(type == null || label == null) {
			throw new IllegalArgumentException("fields type and label must not be null");
		}
		return; 
	}
	
	/**
	 * A factory method to get an Identifier from the identifierUri.
	 * The uri must of the format <domain>:<typeId>:<label> where domain is a string
	 * field for root node domains. The string typeId is used to 
	 * identify the specific subclass of Identifier while label is a human-readable 
	 * description.
	 *   
	 * @param identifierUri a URI of an Identifier
	 * @return the Identifier subclass matching the typeId
	 * @throws ParsingException Thrown if the typeId is unknown
	 */
	public static Identifier getInstance(URI identifierUri) throws ParsingException{
		// The type part is matched exactly and case-sensitively against each TYPEID; e.g.
		// x:permission:read yields a PermissionIdentifier.
		Identifier id = null;
		String[] ids = parse(identifierUri);
				
		if(ids[iTYPE].equals(AssignmentIdentifier.TYPEID)) {
			id = new AssignmentIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(RolePolicySetIdentifier.TYPEID)) {
			id = new RolePolicySetIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(PermissionIdentifier.TYPEID)) {
			id = new PermissionIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(PermissionPolicyIdentifier.TYPEID)) {
			id = new PermissionPolicyIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(PermissionPolicySetIdentifier.TYPEID)) { 
			id = new PermissionPolicySetIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(RoleValueIdentifier.TYPEID)) {
			id = new RoleValueIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(RoleAssignmentPolicySetIdentifier.TYPEID)) {
			id = new RoleAssignmentPolicySetIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else if(ids[iTYPE].equals(RoleAssignmentPolicyIdentifier.TYPEID)) {
			id = new RoleAssignmentPolicyIdentifier(ids[iDOMAIN], ids[iLABEL]);
		}
		else {
			throw new ParsingException("Unknown identifier type"+" "+ids[iTYPE]);
		}
		
		return id;
	}
	
	/**
	 * A factory method to get an Identifier from the identifierUri as a string.
	 * 
	 * @param identifierUri a String representation of a URI.
	 * @return the retrieved identifier
	 * @throws ParsingException Thrown if the typeId is unknown
	 */
	public static Identifier getInstance(String identifierUri) throws ParsingException {
		return getInstance(URI.create(identifierUri));		
	}
	
	/**
	 * Parse an Identifier represented by the string elements and store them in an array.
	 * inner element of the array contains the domain, type and label respectively. 
	 * 
	 * @param uri A string to be parsed to an identifier
	 * @return the domain, type and label of the identifier
	 */
	public static String[] parse (String uri) throws ParsingException{
		String[] ids = new String[3];
		
		// Splitting from the right lets the domain contain colons: "a:b:permission:read" gives
		// label "read", type "permission", domain "a:b". A string with no colon makes the type
		// substring throw StringIndexOutOfBoundsException.
		int pos2 = uri.lastIndexOf(':');		
		ids[iLABEL] = uri.substring(pos2+1, uri.length());
		
		int pos1 = uri.lastIndexOf(':', pos2-1);	
		ids[iTYPE] = uri.substring(pos1+1, pos2);
			
		// pos1 > 0 rather than >= 0, so a leading colon as in ":permission:read" also gives a null
		// domain.
		if(pos1 > 0) {
			ids[iDOMAIN] = uri.substring(0, pos1);
		}
		else {
			ids[iDOMAIN] = null;
		}
		
		return ids;
	}
	
	/**
	 * @param uri A URI object to be parsed to an Identifier
	 * @return the domain, type and label of the identifier
	 */
	public static String[] parse (URI uri) throws ParsingException {
		return parse(uri.toString());
	}

	/**
	 * Sets the root domain.
	 * 
	 * @param domain A string of the root domain of this Identifier. 
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * @return A string of the root domain of this Identifier. 
	 */
	public String getDomain() {
		return domain;
	}

	protected void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
		
	public boolean isEnableFile() {
		return enableFile;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	public URI toURI() {
		// URI.create throws IllegalArgumentException if the joined string is not a valid URI, e.g.
		// a label with spaces.
		return URI.create(toString());
	}

	/**
	 * Display the URI in the format <domain>:<typeId>:<label> where domain is a string
	 * field for root node domains. The string typeId is used to 
	 * identify the specific subclass of Identifier while label is a human-readable 
	 * description.
	 */
	public String toString() {
		// Checked again because setLabel can clear the label after construction.
		check();
		
		StringBuffer tmpstr = new StringBuffer();
		// A null domain is omitted, giving type:label, which parse reads back with a null domain.
		if(domain != null) tmpstr.append(domain+":");
		if(type != null) tmpstr.append(type+":");
		if(label != null) tmpstr.append(label);
		
		return tmpstr.toString();
	}
	
	public File toFile(String directoryName) {
		return toFile(new File(directoryName));
	}
	
	/*
	 * Return a File object for the identifier based on the directory.
	 */
	public File toFile(File directory) {
		File ret = null;
		// Only identifiers built with enableFile true map to a file; others return null. Example:
		// domain d, type PermissionPolicy, label p gives d/PermissionPolicy/p.xml under directory.
		if(enableFile) {
			check();
			StringBuffer tmpstr = new StringBuffer();
			if(domain != null) tmpstr.append(domain+File.separator);
			if(type != null) tmpstr.append(type+File.separator);
			if(label != null) tmpstr.append(label);
			tmpstr.append(".xml");
			ret = new File(directory, tmpstr.toString());
		}
		return ret;
	}
	
	/**
	 * Checks if the identfier has the same URI as the <code>id</code> does.
	 */
	public boolean equals(Object id) {
		boolean ret = false;
		if (id instanceof Identifier) {
			// Equality and hashCode both come from toString, so they agree and ignore the
			// subclass. Changing domain or label changes the hash, so an identifier held in a
			// hash-based collection must not be mutated.
			ret = toString().equals(id.toString());
		}
		return ret;
	}
	
	public int hashCode() {
		return toString().hashCode();
	}

}
