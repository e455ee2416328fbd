/*
 * Groups role assignments as the rules of one XACML policy whose target must be empty. parse reads
 * a Policy or PolicyReference, rejects a non-empty target, and wraps each child rule as an
 * Assignment. toPolicyTreeElement rebuilds a Policy from the stored assignments under
 * permit-overrides rule combining. The add and remove overrides let only Assignment elements into
 * the inherited element set.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Rule;
import com.sun.xacml.combine.PermitOverridesRuleAlg;

import java.net.URI;
import java.util.Iterator;
import java.util.Set;

import nbi.xmlsec.xacml.builder.PolicyBuilder;
import nbi.xmlsec.xacml.util.TargetUtil;

import org.apache.log4j.Logger;

public class RoleAssignmentPolicy extends RBACPolicy {
    static Logger logger = Logger.getLogger(RoleAssignmentPolicy.class);
    
    public RoleAssignmentPolicy(String domain, String label)
    {
	    	super(new RoleAssignmentPolicyIdentifier(domain, label));
		setTarget(new RBACTarget());
    }
    
    public RoleAssignmentPolicy(URI identifier)
    	throws ParsingException
    {
        super(Identifier.getInstance(identifier));
        setTarget(new RBACTarget());
    }
    
    /**
     * Parses an existing policy; the identifier comes from the policy's id inside parse rather
     * than from a constructor argument.
     */
    public RoleAssignmentPolicy(Policy policy)
	throws ParsingException
    {
	setTarget(new RBACTarget());
	parse(policy);
    }
    
    public RoleAssignmentPolicy(PolicyReference reference)
	throws ParsingException
    {
	setTarget(new RBACTarget());
	parse(reference);
    }
    
    public void parse(PolicyTreeElement policyTreeElement)
        throws ParsingException
    {
        if (policyTreeElement == null) {
	    	throw new ParsingException("Tree element is null");
	    }
        // A PolicyReference passes this check too, and in Sun XACML it is itself an
        // AbstractPolicy, so the cast below holds for both kinds.
        if (!(policyTreeElement instanceof Policy || policyTreeElement instanceof PolicyReference)) {
	    	throw new ParsingException("Unsupported tree element class:" + policyTreeElement.getClass().getName());
	    }

        AbstractPolicy ap = (AbstractPolicy)policyTreeElement;
    	Iterator iterator;
    	
    	// The identifier is set before the target check so that the error message below can name
    	// this policy.
    	setIdentifier(ap.getId());
        
        if (TargetUtil.isEmpty(ap.getTarget()) == false)
        	throw new ParsingException("Target of the RoleAssignmentPolicy " + getIdentifier().toString() + " must be empty.");
        
        // Every child is cast to Rule, so a child of any other kind ends parsing with a
        // ClassCastException. Each rule becomes an Assignment added through add.
        iterator = ap.getChildren().iterator();
        while(iterator.hasNext())
        	add(new Assignment((Rule)iterator.next()));
    }
    
    public PolicyTreeElement toPolicyTreeElement()
    {
        // Under permit-overrides, the built policy permits as soon as any assignment rule permits.
        PolicyBuilder builder = new PolicyBuilder(getIdentifier().toURI(), new PermitOverridesRuleAlg());
        Iterator iterator;
        
        if(elements != null) {
        	iterator = elements.iterator();
        	while (iterator.hasNext())
        		builder.add((Rule)((Assignment)iterator.next()).toPolicyTreeElement());
        }
        
        return builder.getInstance();
    }
    
    public PolicyReference toPolicyReference()
    {
	return super.toPolicyRerence(PolicyReference.POLICY_REFERENCE);
    }
    
    public boolean add(RBACPolicyElement assignment)
    {
    	boolean added = false;
    	
    	if (assignment instanceof Assignment)
    		added = super.add(assignment);
    	
    	return added;
    }
    
    public boolean remove(RBACPolicyElement assignment)
    {
    	boolean removed = false;
    	
    	if (assignment instanceof Assignment)
    		removed = super.remove(assignment);
    	
    	return removed;
    }
    
    /**
     * Returns the inherited elements field itself, not a copy.
     */
    public Set getAssignments()
    {
    	return elements;
    }
}
