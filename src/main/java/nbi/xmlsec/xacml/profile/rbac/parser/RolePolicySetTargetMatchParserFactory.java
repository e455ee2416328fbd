package nbi.xmlsec.xacml.profile.rbac.parser;

import java.net.URI;

import nbi.xmlsec.xacml.parser.TargetMatchParserFactory;

/**
 * This should be used to get the TargetMatchParsers when matching is required
 * for Subject, Resouce or Action elements of the RolePolicy profile.
 * Create a default golbal factory:
 * <ul><li>SUBJECT_TARGET Match parser: RolePolicySetMatchParser - 
 * AnyURIMatchParser</li></ul>
 */
public class RolePolicySetTargetMatchParserFactory extends
		TargetMatchParserFactory {

	private static RolePolicySetTargetMatchParserFactory factory = null;
	
	private RolePolicySetTargetMatchParserFactory() {
		super();
	}
	
	public static RolePolicySetTargetMatchParserFactory getInstance() { 
		// Built once, on the first call, and shared afterwards. Only a subject parser for the
		// anyURI data type is registered here.
		if (factory == null) {
			factory = new RolePolicySetTargetMatchParserFactory();
			factory.registerSubjectMatchParser(
					URI.create(
							"http://www.w3.org/2001/XMLSchema#anyURI"),
					new RolePolicySetMatchParser());
		}
		return (factory);
	}

}
