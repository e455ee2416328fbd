package nbi.xmlsec.xacml.profile.rbac.builder;

import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;

/**
 * Factory for role policy set targets. Only a subject builder is registered, keyed by URI values.
 */
public class RolePolicySetTargetMatchBuilderFactory extends
		TargetMatchBuilderFactory {
	private static RolePolicySetTargetMatchBuilderFactory factory = null;
	
	private RolePolicySetTargetMatchBuilderFactory() {
		
	}
	
	/**
	 * Created and registered on the first call, then reused.
	 */
	public static RolePolicySetTargetMatchBuilderFactory getInstance() {
		if (factory==null) {
			factory = new RolePolicySetTargetMatchBuilderFactory();
			factory.registerSubjectMatchBuilder(uriClass==null?uriClass=classForName("java.net.URI"):uriClass,
					new RolePolicySetSubjectMatchBuilder());
		}
		return factory;
	}
	static Class uriClass;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
