package nbi.xmlsec.biocase.protocol.filter;

import java.util.Set;

import nbi.xmlsec.biocase.protocol.Request;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;

/**
 * Parameter of the ResponseFilter: the request the response answers, the PDP and the roles.
 */
public class ResponseFilterParameter extends PDPFilterParameter {
    private Request request;

    public ResponseFilterParameter(Request request, RBACPDP pdp, Set roles) {
        super(pdp, roles);
        if (request == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
