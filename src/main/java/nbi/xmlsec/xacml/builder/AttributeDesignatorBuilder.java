package nbi.xmlsec.xacml.builder;

import com.sun.xacml.attr.AttributeDesignator;

import java.net.URI;

/**
 * Builds a {@link com.sun.xacml.attr.AttributeDesignator} java object. The
 * sub-classes fix the target section and the attribute id; the data type is
 * set with {@link #setType(String)}.
 */
public abstract class AttributeDesignatorBuilder implements XACMLObjectBuilder {
    /**
     * The designator's target section: subject, resource or action.
     */
    int target;
    /**
     * The id of the designated attribute.
     */
    URI id;
    /**
     * The data type of the designated attribute (<code>null</code> until set).
     */
    URI type = null;

    protected AttributeDesignatorBuilder(int target, String attributeId) {
        this.target = target;
        this.id = URI.create(attributeId);
    }

    /**
     * @param dataTypeUri The URI of the designated attribute's data type.
     */
    public void setType(String dataTypeUri) {
        this.type = URI.create(dataTypeUri);
    }

    /**
     * @return A {@link com.sun.xacml.attr.AttributeDesignator} java object.
     */
    public Object getInstance() {
        return new AttributeDesignator(target, type, id, false);
    }
}
