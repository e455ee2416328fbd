package nbi.xmlsec.xacml.builder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.PolicySet;
import com.sun.xacml.Target;
import com.sun.xacml.combine.PolicyCombiningAlgorithm;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link com.sun.xacml.PolicySet} java object from policies, policy
 * sets and references to them.
 */
public class PolicySetBuilder implements XACMLObjectBuilder {
    URI id;
    PolicyCombiningAlgorithm algorithm;
    /**
     * Without a target the built policy set gets an empty one, which applies to any request.
     */
    Target target = null;
    List policies = new ArrayList();

    public PolicySetBuilder(URI id, PolicyCombiningAlgorithm algorithm) {
        this.id = id;
        this.algorithm = algorithm;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * @param policy A Policy, PolicySet or PolicyReference, kept in the order added.
     */
    public boolean add(AbstractPolicy policy) {
        return policies.add(policy);
    }

    /**
     * @return A {@link com.sun.xacml.PolicySet} java object.
     */
    public PolicySet getInstance() {
        return new PolicySet(id, algorithm, target != null ? target : new Target(null, null, null), policies);
    }
}
