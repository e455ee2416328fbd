// Part of the small replacement of Sun's XACML 1.x library (served by no registry): asks its modules, in list order, for
// attribute values the request lacks.
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeFinder {

    private List modules = new ArrayList();

    /** modules is a List of AttributeFinderModule. */
    public void setModules(List modules) {
        this.modules = modules == null ? new ArrayList() : modules;
    }

    /** The first non-empty bag (or error) a module returns; else an empty bag. */
    public EvaluationResult findAttribute(URI type, URI id, int designatorType, EvaluationCtx ctx) {
        for (Iterator it = modules.iterator(); it.hasNext();) {
            EvaluationResult result = ((AttributeFinderModule) it.next()).findAttribute(type, id, designatorType, ctx);
            if (result.indeterminate() || !((BagAttribute) result.getAttributeValue()).isEmpty()) {
                return result;
            }
        }
        return new EvaluationResult(new BagAttribute(type, null));
    }
}
