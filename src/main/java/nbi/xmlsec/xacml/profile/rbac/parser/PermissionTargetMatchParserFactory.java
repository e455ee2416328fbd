package nbi.xmlsec.xacml.profile.rbac.parser;

import java.net.URI;

import nbi.xmlsec.xacml.parser.TargetMatchParserFactory;

/**
 * This should be used to get the TargetMatchParsers when matching is required
 * for Resouce or Action elements of the PermissionAssignment profile.
 * Create a default golbal factory:
 * <ul><li>RESOURCE_TARGET Match parser: PermissionMatchParser (string, anyURI, x500Name)</li>
 * <li>ACTION_TARGET Match parser: PermissionMatchParser (string, anyURI, x500Name)
 * </li></ul>
 * @see nbi.xmlsec.xacml.profile.rbac.parser.PermissionMatchParser
 */

public class PermissionTargetMatchParserFactory  extends
	TargetMatchParserFactory {

	private static PermissionTargetMatchParserFactory factory = null;
	
	private PermissionTargetMatchParserFactory() {
		super();
	}
	
	public static PermissionTargetMatchParserFactory getInstance() { 
		// Built once, on the first call, and shared afterwards. Resource and action each get their
		// own PermissionMatchParser for each data type a permission target may have: string,
		// anyURI and x500Name.
		if (factory == null) {
			factory = new PermissionTargetMatchParserFactory();
			factory.registerResourceMatchParser(
					URI.create(
							"http://www.w3.org/2001/XMLSchema#string"),
					new PermissionMatchParser());
			factory.registerActionMatchParser(
					URI.create(
							"http://www.w3.org/2001/XMLSchema#string"),
					new PermissionMatchParser());
			factory.registerResourceMatchParser(URI.create("http://www.w3.org/2001/XMLSchema#anyURI"), new PermissionMatchParser());
			factory.registerActionMatchParser(URI.create("http://www.w3.org/2001/XMLSchema#anyURI"), new PermissionMatchParser());
			factory.registerResourceMatchParser(URI.create("urn:oasis:names:tc:xacml:1.0:data-type:x500Name"), new PermissionMatchParser());
			factory.registerActionMatchParser(URI.create("urn:oasis:names:tc:xacml:1.0:data-type:x500Name"), new PermissionMatchParser());
		}
		return (factory);
	}

}
