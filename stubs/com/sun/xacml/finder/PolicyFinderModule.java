// Part of the small replacement of Sun's XACML 1.x library (served by no registry): base of the modules a PolicyFinder
// asks; by default a module supports nothing and finds nothing.
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;

import java.net.URI;

public abstract class PolicyFinderModule {

    /** Called by PolicyFinder.init(); modules load their policies here. */
    public void init(PolicyFinder finder) {
    }

    public boolean isRequestSupported() {
        return false;
    }

    public boolean isIdReferenceSupported() {
        return false;
    }

    public PolicyFinderResult findPolicy(EvaluationCtx context) {
        return new PolicyFinderResult();
    }

    /** type is PolicyReference.POLICY_REFERENCE or POLICYSET_REFERENCE. */
    public PolicyFinderResult findPolicy(URI idReference, int type) {
        return new PolicyFinderResult();
    }
}
