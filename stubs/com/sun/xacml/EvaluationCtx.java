// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the request being evaluated; answers
// attribute look-ups by category, id and data type. Environment attributes missing from the request come from the AttributeFinder.
package com.sun.xacml;

import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.finder.AttributeFinder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EvaluationCtx {

    private RequestCtx request;
    private AttributeFinder attributeFinder;

    public EvaluationCtx(RequestCtx request, AttributeFinder attributeFinder) {
        this.request = request;
        this.attributeFinder = attributeFinder;
    }

    /** A bag of the values with that id and data type; target is one of the AttributeDesignator *_TARGET constants. */
    public EvaluationResult getAttribute(int target, URI type, URI id) {
        List values = new ArrayList();
        switch (target) {
        case AttributeDesignator.SUBJECT_TARGET:
            if (request.getSubjects() != null) {
                for (Iterator it = request.getSubjects().iterator(); it.hasNext();) {
                    Subject subject = (Subject) it.next();
                    // designators here carry no SubjectCategory, so only the default (access-subject) category is searched
                    if (Subject.DEFAULT_CATEGORY.equals(subject.getCategory())) {
                        collect(subject.getAttributes(), type, id, values);
                    }
                }
            }
            break;
        case AttributeDesignator.RESOURCE_TARGET:
            collect(request.getResource(), type, id, values);
            break;
        case AttributeDesignator.ACTION_TARGET:
            collect(request.getAction(), type, id, values);
            break;
        default:
            collect(request.getEnvironmentAttributes(), type, id, values);
            if (values.isEmpty() && attributeFinder != null) {
                return attributeFinder.findAttribute(type, id, target, this);
            }
        }
        return new EvaluationResult(new BagAttribute(type, values));
    }

    private static void collect(Collection attributes, URI type, URI id, List values) {
        if (attributes == null) {
            return;
        }
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            if (attribute.getId().equals(id) && type.equals(attribute.getType())) {
                values.add(attribute.getValue());
            }
        }
    }
}
