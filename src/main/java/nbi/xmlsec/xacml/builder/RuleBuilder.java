package nbi.xmlsec.xacml.builder;

import com.sun.xacml.Rule;
import com.sun.xacml.Target;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.ctx.Result;

import java.net.URI;

/**
 * Builds a {@link com.sun.xacml.Rule} java object.
 */
public class RuleBuilder implements XACMLObjectBuilder {
    URI id;
    /**
     * <code>true</code> for the Permit effect, <code>false</code> for Deny.
     */
    boolean permit;
    Target target = null;
    Apply condition = null;

    public RuleBuilder(URI id, boolean permit) {
        this.id = id;
        this.permit = permit;
    }

    /**
     * @param target The rule's target; without one the rule applies to any request.
     */
    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * @param condition The rule's condition, or <code>null</code> for none.
     */
    public void setCondition(Apply condition) {
        this.condition = condition;
    }

    /**
     * @return A {@link com.sun.xacml.Rule} java object.
     */
    public Rule getInstance() {
        return new Rule(id, permit ? Result.DECISION_PERMIT : Result.DECISION_DENY, null,
                        target != null ? target : new Target(null, null, null), condition);
    }
}
