// Part of the small replacement of Sun's XACML 1.x library (served by no registry): asks its modules for the policy
// applicable to a request, or for the policy a reference names.
package com.sun.xacml.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PolicyFinder {

    private Set modules = new HashSet();

    /** modules is a Set of PolicyFinderModule. */
    public void setModules(Set modules) {
        this.modules = modules == null ? new HashSet() : modules;
    }

    /** Calls init(this) on every module. */
    public void init() {
        for (Iterator it = modules.iterator(); it.hasNext();) {
            ((PolicyFinderModule) it.next()).init(this);
        }
    }

    /** The one applicable policy; an error when a module fails or two modules each found one; empty when none. */
    public PolicyFinderResult findPolicy(EvaluationCtx context) {
        AbstractPolicy found = null;
        for (Iterator it = modules.iterator(); it.hasNext();) {
            PolicyFinderModule module = (PolicyFinderModule) it.next();
            if (!module.isRequestSupported()) {
                continue;
            }
            PolicyFinderResult result = module.findPolicy(context);
            if (result.indeterminate()) {
                return result;
            } else if (result.getPolicy() != null) {
                if (found != null) {
                    return new PolicyFinderResult(Status.error(Status.STATUS_PROCESSING_ERROR,
                        "too many applicable top-level policies"));
                }
                found = result.getPolicy();
            }
        }
        return found == null ? new PolicyFinderResult() : new PolicyFinderResult(found);
    }

    /** The first policy a module finds; otherwise a result whose status tells why (a module's error if one came back). */
    public PolicyFinderResult findPolicy(URI idReference, int type) {
        PolicyFinderResult error = null;
        for (Iterator it = modules.iterator(); it.hasNext();) {
            PolicyFinderModule module = (PolicyFinderModule) it.next();
            if (!module.isIdReferenceSupported()) {
                continue;
            }
            PolicyFinderResult result = module.findPolicy(idReference, type);
            if (result.getPolicy() != null) {
                return result;
            } else if (result.indeterminate() && error == null) {
                error = result;
            }
        }
        return error != null ? error : new PolicyFinderResult(Status.error(Status.STATUS_PROCESSING_ERROR,
            "no policy finder module found the policy " + idReference));
    }
}
