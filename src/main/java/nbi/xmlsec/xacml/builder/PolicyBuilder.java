package nbi.xmlsec.xacml.builder;

import com.sun.xacml.Policy;
import com.sun.xacml.Rule;
import com.sun.xacml.Target;
import com.sun.xacml.combine.RuleCombiningAlgorithm;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link com.sun.xacml.Policy} java object from its rules.
 */
public class PolicyBuilder implements XACMLObjectBuilder {
    URI id;
    RuleCombiningAlgorithm algorithm;
    /**
     * Without a target the built policy gets an empty one, which applies to any request.
     */
    Target target = null;
    List rules = new ArrayList();

    public PolicyBuilder(URI id, RuleCombiningAlgorithm algorithm) {
        this.id = id;
        this.algorithm = algorithm;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public boolean add(Rule rule) {
        return rules.add(rule);
    }

    /**
     * @return A {@link com.sun.xacml.Policy} java object.
     */
    public Policy getInstance() {
        return new Policy(id, algorithm, target != null ? target : new Target(null, null, null), rules);
    }
}
