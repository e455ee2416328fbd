package nbi.xmlsec.xacml.builder;

import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds a {@link com.sun.xacml.ctx.RequestCtx} java object. Subjects and
 * attributes are kept in sets, so adding an equal one twice has no effect.
 */
public class RequestCtxBuilder implements XACMLObjectBuilder {
    Set subjects = new HashSet();
    Set resources = new HashSet();
    Set actions = new HashSet();
    /**
     * Stays empty; the PDP's attribute finder supplies the environment.
     */
    Set environment = new HashSet();

    public boolean add(Subject subject) {
        return subjects.add(subject);
    }

    public boolean remove(Subject subject) {
        return subjects.remove(subject);
    }

    public boolean addResource(Attribute resource) {
        return resources.add(resource);
    }

    public boolean removeResource(Attribute resource) {
        return resources.remove(resource);
    }

    public boolean addAction(Attribute action) {
        return actions.add(action);
    }

    public boolean removeAction(Attribute action) {
        return actions.remove(action);
    }

    /**
     * @return A {@link com.sun.xacml.ctx.RequestCtx} java object over copies of the sets.
     */
    public RequestCtx getInstance() {
        return new RequestCtx(new HashSet(subjects), new HashSet(resources), new HashSet(actions),
                              new HashSet(environment));
    }
}
