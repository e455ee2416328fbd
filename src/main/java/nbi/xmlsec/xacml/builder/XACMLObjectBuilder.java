package nbi.xmlsec.xacml.builder;

/**
 * This interface is used as <code>marker interface</code> to indicate which classes
 * can be used to build XACML objects and which cannot.
 */
public interface XACMLObjectBuilder {
    
}
