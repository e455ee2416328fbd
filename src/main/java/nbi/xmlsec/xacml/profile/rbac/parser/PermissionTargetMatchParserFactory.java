package nbi.xmlsec.xacml.profile.rbac.parser;

import java.net.URI;

import nbi.xmlsec.xacml.parser.TargetMatchParserFactory;

/**
 * This should be used to get the TargetMatchParsers when matching is required
 * for Resouce or Action elements of the PermissionAssignment profile.
 * Create a default golbal factory:
 * <ul><li>RESOURCE_TARGET Match parser: PermissionMatchParser (string)</li>
 * <li>ACTION_TARGET Match parser: PermissionMatchParser (string)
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
		// own PermissionMatchParser, and both are keyed on the string data type.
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
		}
		return (factory);
	}

}
