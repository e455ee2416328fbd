package nbi.xmlsec.xacml.builder;

/**
 * This class populates the {@link com.sun.xacml.attr.AttributeDesignator}
 * java object <i>type</i> parameter with the <code>X500Name</code> string.
 *
 * @see nbi.xmlsec.xacml.builder.X500NameSubjectMatchBuilder
 */
public class X500NameSubjectAttributeDesignatorBuilder
       extends SubjectAttributeDesignatorBuilder {

    public X500NameSubjectAttributeDesignatorBuilder() {

        // This data type must agree with the type of the X500NameAttribute match value, so that
        // the designator and the value carry the same data type.
        setType("urn:oasis:names:tc:xacml:1.0:data-type:x500Name");
    }
}
