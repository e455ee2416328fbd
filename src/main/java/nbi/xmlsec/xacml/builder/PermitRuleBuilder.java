package nbi.xmlsec.xacml.builder;

import java.net.URI;

/**
 * Builds a {@link com.sun.xacml.Rule} java object whose effect is Permit.
 */
public class PermitRuleBuilder extends RuleBuilder {
    public PermitRuleBuilder(URI id) {
        super(id, true);
    }
}
