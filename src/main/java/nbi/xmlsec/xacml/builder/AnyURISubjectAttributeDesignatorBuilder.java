package nbi.xmlsec.xacml.builder;

/**
 * Builds subject attribute designators of the <code>anyURI</code> data type
 * for the given attribute id.
 */
public class AnyURISubjectAttributeDesignatorBuilder extends SubjectAttributeDesignatorBuilder {
    public AnyURISubjectAttributeDesignatorBuilder(String attributeId) {
        super(attributeId);
        setType("http://www.w3.org/2001/XMLSchema#anyURI");
    }
}
