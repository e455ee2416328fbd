// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a request (subjects, resource, action, environment).
package com.sun.xacml.ctx;

import java.util.Set;

public class RequestCtx {

    private Set subjects;
    private Set resource;
    private Set action;
    private Set environment;

    public RequestCtx(Set subjects, Set resource, Set action, Set environment) {
        this.subjects = subjects;
        this.resource = resource;
        this.action = action;
        this.environment = environment;
    }

    public Set getSubjects() {
        return subjects;
    }

    public Set getResource() {
        return resource;
    }

    public Set getAction() {
        return action;
    }

    public Set getEnvironmentAttributes() {
        return environment;
    }
}
