package nbi.xmlsec.xacml.profile.rbac.parser;

import java.net.URI;

import nbi.xmlsec.xacml.parser.TargetMatchParserFactory;
import nbi.xmlsec.xacml.parser.X500NameMatchParser;

/**
 * This should be used to get the TargetMatchParsers when matching is required
 * for Subject, Resouce or Action elements of the Assignment profile.
 * Create a default golbal factory:
 * <ul><li>RESOURCE_TARGET Match parser: RoleMatchParser - AnyURIMatchParser</li>
 * <li>ACTION_TARGET Match parser: EnableRoleMatchParser - AnyURIMatchParser</li>
 * <li>SUBJECT_TARGET Match Parser: X500NameMatchParser</li></ul>
 */

public class AssignmentTargetMatchParserFactory  extends
		TargetMatchParserFactory {
	
	private static AssignmentTargetMatchParserFactory factory = null;
	
	private AssignmentTargetMatchParserFactory() {
		super();
	}
	
	public static synchronized AssignmentTargetMatchParserFactory getInstance() { 
		// Parsers are registered once, on the first call; synchronized, so that no caller gets the
		// instance before that. Every later caller gets the same instance and shares these parser
		// objects.
		if (factory == null) {
			factory = new AssignmentTargetMatchParserFactory();
			factory.registerSubjectMatchParser(
					URI.create("urn:oasis:names:tc:xacml:1.0:data-type:x500Name"),
					new X500NameMatchParser());
			// Resource and action both use the anyURI data type. They sit in separate categories,
			// so resources are parsed as roles and actions as enable-role ids.
			factory.registerResourceMatchParser(
					URI.create("http://www.w3.org/2001/XMLSchema#anyURI"),
					new RoleMatchParser());
			factory.registerActionMatchParser(
					URI.create("http://www.w3.org/2001/XMLSchema#anyURI"),
					new EnableRoleMatchParser());
		}
		return (factory);
	}

}
