package nbi.xmlsec.xacml.builder;

import com.sun.xacml.PolicyReference;

import java.net.URI;

/**
 * Builds a {@link com.sun.xacml.PolicyReference} java object. It is only
 * written out; a reference read back from a policy file is resolved through
 * the finder that loaded it.
 */
public class PolicyReferenceBuilder implements XACMLObjectBuilder {
    URI id;
    /**
     * {@link PolicyReference#POLICY_REFERENCE} or {@link PolicyReference#POLICYSET_REFERENCE}.
     */
    int referenceType;

    public PolicyReferenceBuilder(URI id, int referenceType) {
        this.id = id;
        this.referenceType = referenceType;
    }

    /**
     * @return A {@link com.sun.xacml.PolicyReference} java object without a finder.
     */
    public PolicyReference getInstance() {
        return new PolicyReference(id, referenceType, null);
    }
}
