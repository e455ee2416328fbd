// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a found policy, an error status, or nothing.
package com.sun.xacml.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ctx.Status;

public class PolicyFinderResult {

    private AbstractPolicy policy;
    private Status status;

    /** Nothing found (not applicable). */
    public PolicyFinderResult() {
    }

    public PolicyFinderResult(AbstractPolicy policy) {
        this.policy = policy;
    }

    public PolicyFinderResult(Status status) {
        this.status = status;
    }

    public AbstractPolicy getPolicy() {
        return policy;
    }

    public Status getStatus() {
        return status;
    }

    public boolean notApplicable() {
        return policy == null && status == null;
    }

    public boolean indeterminate() {
        return status != null;
    }
}
