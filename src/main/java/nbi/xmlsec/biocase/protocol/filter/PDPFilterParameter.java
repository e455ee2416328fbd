/*
 * Holds the PDP and role set used for authorization filtering, both required to be non-null, and
 * converts role sets to and from a comma-separated string.
 */
package nbi.xmlsec.biocase.protocol.filter;

import com.sun.xacml.ParsingException;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nbi.xmlsec.xacml.profile.rbac.Identifier;
import nbi.xmlsec.xacml.profile.rbac.RBACPDP;
import nbi.xmlsec.xacml.profile.rbac.RoleAssignmentPolicyIdentifier;

public class PDPFilterParameter {
    private RBACPDP pdp;
    private Set roles;
    
    public PDPFilterParameter(RBACPDP pdp, Set roles) {
        this.pdp = pdp;
        this.roles = roles;
        
        checkInit();
    }
    
    private void checkInit () {
        if (this.pdp == null || this.roles == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
    }
    
    public RBACPDP getPdp() {
        return pdp;
    }
    
    public Set getRoles() {
        return roles;
    }
    
    /**
     * Joins the identifiers with commas in the set's iteration order, so a set of A and B gives
     * A,B or B,A; every element must be a RoleAssignmentPolicyIdentifier, and a null or empty set
     * gives null.
     */
    public static String getRolesAsString (Set rolePolicySet) {
        StringBuffer rolePolicies= null;
        
        if (rolePolicySet != null) {
            Iterator it = rolePolicySet.iterator();
            while (it.hasNext()) {
                if (rolePolicies == null) {
                    rolePolicies = new StringBuffer (((RoleAssignmentPolicyIdentifier) it.next()).toString());
                } else {
                    rolePolicies.append(","+((RoleAssignmentPolicyIdentifier) it.next()).toString());                    
                }
            }
        }
        
        return (rolePolicies == null) ? null: rolePolicies.toString();
    }
    
    /**
     * Inverse of getRolesAsString: each comma-separated piece becomes an Identifier, and null
     * input or no pieces give null rather than an empty set. Tracing a,b: the loop finds the comma
     * at index 1, adds a and moves to index 2; no comma follows, so b is added after the loop. A
     * trailing comma, as in a, adds no extra piece.
     */
    public static Set getRoles (String rolePolicies) throws ParsingException, URISyntaxException {
        Set rolePolicySet = new HashSet();
        if (rolePolicies != null) {
            int commaPos = 0, commaLastPos = 0;
            while ((commaPos = rolePolicies.indexOf(',', commaLastPos)) != -1) {
                rolePolicySet.add(Identifier.getInstance(rolePolicies.substring(commaLastPos, commaPos)));
                commaLastPos = commaPos + 1;
            }
            // the part after the last comma
            if (commaPos == -1 && commaLastPos < rolePolicies.length()) {
                rolePolicySet.add(Identifier.getInstance(rolePolicies.substring(commaLastPos)));
            }
        }
        
        return (rolePolicySet.isEmpty()) ? null : rolePolicySet;
    }
}
