/*
 * Bundles the request, PDP and roles handed to the parent class with the response header and
 * diagnostics that ContentFilter needs. The constructor rejects a null header or null diagnostics.
 */
package nbi.xmlsec.biocase.protocol.filter;

import java.util.Set;

import nbi.xmlsec.biocase.protocol.Diagnostics;
import nbi.xmlsec.biocase.protocol.Header;
import nbi.xmlsec.biocase.protocol.Request;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;

public class ContentFilterParameter extends ResponseFilterParameter {

    Header responseHeader;
    Diagnostics diagnostics;

    ContentFilterParameter(Request request, Header responseHeader, RBACPDP pdp, Set roles, Diagnostics diagnostics) {
        super(request, pdp, roles);
        this.responseHeader = responseHeader;
        // Diagnostics must be stored before checkInit runs, since the check reads the field;
        // setDiagnostics itself checks nothing, so the non-null rule is enforced only at
        // construction.
        setDiagnostics(diagnostics);
        checkInit();
    }

    private void checkInit () {
        if (responseHeader == null || diagnostics == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
    }

    public Header getResponseHeader () {
        return this.responseHeader;
    }

    /**
     * @param diagnostics the diagnostics to set
     */
    public void setDiagnostics(Diagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    /**
     * @return the diagnostics
     */
    public Diagnostics getDiagnostics() {
        return diagnostics;
    }
}
