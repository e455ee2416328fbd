// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the finders a PDP works with.
package com.sun.xacml;

import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;

public class PDPConfig {

    private AttributeFinder attributeFinder;
    private PolicyFinder policyFinder;

    /** resourceFinder is not used (multiple-resource requests are not supported); callers pass null. */
    public PDPConfig(AttributeFinder attributeFinder, PolicyFinder policyFinder, Object resourceFinder) {
        this.attributeFinder = attributeFinder;
        this.policyFinder = policyFinder;
    }

    public AttributeFinder getAttributeFinder() {
        return attributeFinder;
    }

    public PolicyFinder getPolicyFinder() {
        return policyFinder;
    }
}
