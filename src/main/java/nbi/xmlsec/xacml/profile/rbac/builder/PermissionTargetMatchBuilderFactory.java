package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.TargetMatch;

import nbi.xmlsec.xacml.builder.TargetMatchBuilder;
import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;

import org.apache.log4j.Logger;

/**
 * Factory for permission targets. Both the resource and the action builders are keyed by String
 * values.
 */
public class PermissionTargetMatchBuilderFactory extends
		TargetMatchBuilderFactory {
	static Logger logger = Logger.getLogger(PermissionTargetMatchBuilderFactory.class);
	private static PermissionTargetMatchBuilderFactory factory = null;
	
	private PermissionTargetMatchBuilderFactory() {
		
	}
	
	public static PermissionTargetMatchBuilderFactory getInstance() {
		if (factory==null) {
			factory = new PermissionTargetMatchBuilderFactory();
			factory.registerResourceMatchBuilder(String.class,
					new PermissionMatchBuilder(TargetMatch.RESOURCE));
			factory.registerActionMatchBuilder(String.class,
					new PermissionMatchBuilder(TargetMatch.ACTION));
		}
		return factory;
	}
	
	/**
	 * attr must be a String of the form type-function[value]. A malformed string, or a type and
	 * function pair without a match function, throws IllegalArgumentException.
	 */
	public TargetMatchBuilder getInstance(int type ,Object attr) {
		PermissionMatchBuilder tmb = (PermissionMatchBuilder) super.getInstance(type, attr);
		try {
			tmb.setAttribute((String)attr); // Just a string
		} catch (Exception e) {
			throw new IllegalArgumentException("Malformed target "+attr+": "+e.getMessage());
		}
		return tmb;
	}

}
