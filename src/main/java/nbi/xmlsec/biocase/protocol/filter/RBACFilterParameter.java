package nbi.xmlsec.biocase.protocol.filter;

import java.util.Set;

import nbi.xmlsec.biocase.protocol.Diagnostics;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;

/**
 * Parameter of the RBACFilter: the action id the elements are checked with (e.g.
 * "search-response"), the PDP, the roles, and the diagnostics that receive a SecurityDiagnostic
 * per left out element.
 */
public class RBACFilterParameter extends PDPFilterParameter {
    private String name;
    private Diagnostics diagnostics;

    public RBACFilterParameter(String name, RBACPDP pdp, Set roles, Diagnostics diagnostics) {
        super(pdp, roles);
        if (name == null || diagnostics == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
        this.name = name;
        this.diagnostics = diagnostics;
    }

    public String getName() {
        return name;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }
}
