package nbi.xmlsec.xacml.profile.rbac.builder;

import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;
import nbi.xmlsec.xacml.builder.X500NameSubjectMatchBuilder;

/**
 * Factory for role assignment targets. It registers subject, resource and action match builders,
 * each keyed by the class of the attribute value it accepts.
 */
public class AssignmentTargetMatchBuilderFactory extends
		TargetMatchBuilderFactory {
	private static AssignmentTargetMatchBuilderFactory factory = null;
	
	private AssignmentTargetMatchBuilderFactory() {
		
	}
	
	/**
	 * The builders are created and registered on the first call only. Later calls return the same
	 * factory.
	 */
	public static AssignmentTargetMatchBuilderFactory getInstance() {
		if (factory==null) {
			factory = new AssignmentTargetMatchBuilderFactory();
			factory.registerSubjectMatchBuilder(x500PrincipalClass==null?x500PrincipalClass=classForName("javax.security.auth.x500.X500Principal"):x500PrincipalClass,
					new X500NameSubjectMatchBuilder());
			factory.registerResourceMatchBuilder(roleValueIdentifierClass==null?roleValueIdentifierClass=classForName("nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier"):roleValueIdentifierClass,
					new RoleResourceMatchBuilder());
			factory.registerActionMatchBuilder(uriClass==null?uriClass=classForName("java.net.URI"):uriClass,
					new EnableRoleActionMatchBuilder());
		}
		return factory;
	}
	/**
	 * Class objects are looked up by name on first use and cached in these fields.
	 */
	static Class x500PrincipalClass;
	static Class roleValueIdentifierClass;
	static Class uriClass;

    /**
     * Turns a failed lookup into NoClassDefFoundError, so callers get an unchecked error instead
     * of a checked exception.
     */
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
