package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AttributeDesignator;

/**
 * Builds subject attribute designators, by default for the
 * <code>subject-id</code> attribute.
 */
public class SubjectAttributeDesignatorBuilder extends AttributeDesignatorBuilder {
    public SubjectAttributeDesignatorBuilder() {
        this("urn:oasis:names:tc:xacml:1.0:subject:subject-id");
    }

    protected SubjectAttributeDesignatorBuilder(String attributeId) {
        super(AttributeDesignator.SUBJECT_TARGET, attributeId);
    }
}
