/*
 * Collects RoleAssignmentPolicy objects keyed by role label in a policy set whose target must be
 * empty, and routes single assignments to them. Adding an Assignment finds the policy named after
 * the assignment's role label in this set's domain, or creates one when absent. The assignment is
 * added to that policy, and the policy is then added to the set. Removal looks up the same policy
 * and removes only the assignment. getAssignments flattens the assignments of all policies into
 * one new set.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicySet;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Target;
import com.sun.xacml.finder.PolicyFinder;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nbi.util.CollectionUtil;
import nbi.xmlsec.xacml.util.TargetUtil;

import org.apache.log4j.Logger;

public class RoleAssignmentPolicySet extends RBACPolicySet 
{
    static Logger  logger = Logger.getLogger(RoleAssignmentPolicySet.class);
    PolicyFinder   policyFinder = null;

    public RoleAssignmentPolicySet(String domain, String name) 
    {
    	super(new RoleAssignmentPolicySetIdentifier(domain, name), REPRESENT_POLICIES_AS_POLICYREF);
        setTarget(new RBACTarget());
    }

    public RoleAssignmentPolicySet(URI uri)
        throws ParsingException
    {
    	super(Identifier.getInstance(uri), REPRESENT_POLICIES_AS_POLICYREF);
        setTarget(new RBACTarget());
    }

    public RoleAssignmentPolicySet(PolicySet policySet)
        throws ParsingException 
    {
        setTarget(new RBACTarget());
        parse(policySet);
    }

    public RoleAssignmentPolicySet(PolicySet policySet, PolicyFinder policyFinder)
        throws ParsingException 
    {
        setTarget(new RBACTarget());
        setPolicyFinder(policyFinder);
        parse(policySet);
    }

    public void parse(Target target)
        throws ParsingException
    {
        // The target of the role assignment policy set must be empty.
        if (TargetUtil.isEmpty(target) == false)
            throw new ParsingException("Target of the RoleAssignmentPolicySet " + getIdentifier().toString() + " must be empty.");
    }

    public void parse(PolicyTreeElement policySet)
        throws ParsingException
    {
        // Hands parsing to the superclass, naming RoleAssignmentPolicy as the class for both of
        // its class arguments.
        super.parse(policySet, RoleAssignmentPolicy.class, RoleAssignmentPolicy.class, null);
    }

    /**
     * Looks up the policy named by label in this set's domain, then the assignment with the same
     * label and domain inside it. Returns null when either lookup finds nothing, so an assignment
     * is found only when it carries the same label as its policy.
     */
    public Assignment searchAssignment(String label)
    {
        Assignment            assignment = null;
        RoleAssignmentPolicy  policy = null;

        policy = (RoleAssignmentPolicy)search(new RoleAssignmentPolicyIdentifier(getIdentifier().getDomain(), label));
        if (policy != null)
            assignment = (Assignment)policy.search(new AssignmentIdentifier(getIdentifier().getDomain(), label));

        return assignment;
    }

    /**
     * To add an RoleAssignmentPolicy to the RoleAssignmentPolicySet.
     */
    public boolean add(RBACPolicyElement policy) 
    {
        boolean added = false;

        // Any other element kind returns false without reaching the superclass, so the set stays
        // unchanged.
        if (policy instanceof RoleAssignmentPolicy)
            added = super.add(policy);

        return added;
    }
    
    /**
     * To add an assignment to the RoleAssignmentPolicySet.
     */
    public boolean add(Assignment assignment) 
    {
        // The returned flag comes from adding the policy to this set, not from adding the
        // assignment. If the policy refuses the assignment, the set is not touched and false is
        // returned.
        boolean                 added = false;
        RoleAssignmentPolicy    roleAssignmentPolicy = null;

        // Check if a RoleAssignmentPolicy exists for the role, for which the assignment comes.
        roleAssignmentPolicy = (RoleAssignmentPolicy) 
            search(new RoleAssignmentPolicyIdentifier(getIdentifier().getDomain(), assignment.getRoleIdentifier().getLabel()));

        // If the RoleAssignmentPolicy does not exist at all, create a new RoleAssignmentPolicy.
        if (roleAssignmentPolicy == null)
            roleAssignmentPolicy = new RoleAssignmentPolicy(getIdentifier().getDomain(), assignment.getRoleIdentifier().getLabel());

        // Add the assignment to the RoleAssignmentPolicy and add the RoleAssignmentPolicy to the RoleAssignmentPolicySet.
        if (roleAssignmentPolicy.add(assignment))
            added = add(roleAssignmentPolicy);

        return added;
    }

    /**
     * To remove an Assignment from the RoleAssignmentPolicySet.
     */
    public boolean remove(Assignment assignment) 
    {
        // A null assignment skips the lookup and returns false. When an assignment is removed, its
        // policy stays in this set even if it has no assignments left.
        boolean                removed = false;
        RoleAssignmentPolicy   roleAssignmentPolicy = null;

        // Look up the RoleAssignmentPolicy of the role the assignment belongs to.
        if (assignment != null)
            roleAssignmentPolicy = (RoleAssignmentPolicy) 
                search(new RoleAssignmentPolicyIdentifier(getIdentifier().getDomain(), assignment.getRoleIdentifier().getLabel()));

        if (roleAssignmentPolicy != null)
            removed = roleAssignmentPolicy.remove(assignment);

        return removed;
    }
    
    /**
     * To remove an assignment policy from the RoleAssignmentPolicySet.
     */
    public boolean remove(RBACPolicyElement policy) {
        boolean removed = false;

        if (policy instanceof RoleAssignmentPolicy)
            removed = super.remove(policy);

        return removed;
    }

    /**
     * To set the policyFinder of the role assignment policy set.
     */
    public void setPolicyFinder(PolicyFinder policyFinder) 
    {
        this.policyFinder = policyFinder;
    }

    /**
     * Returns null when there are no policies. Otherwise it returns a new HashSet holding the
     * elements of every policy, so adding to or removing from it does not change the policies.
     */
    public Set getAssignments()
    {
    	HashSet assignments = null;
    	Set     policies = getRoleAssignmentPolicies();
    	
        if (policies != null) {
        	Iterator iterator = policies.iterator();
        	assignments = new HashSet();
        	while (iterator.hasNext()) {
        		CollectionUtil.addAll(assignments, ((RoleAssignmentPolicy)iterator.next()).getElements());
        	}
        }
    	
    	return assignments;
    }
    
    /**
     * Maps both a missing and an empty element set to null, so callers need to test only for null.
     * Otherwise it returns the inherited set itself.
     */
    public Set getRoleAssignmentPolicies() 
    {
        Set result = null;
        
        if (getElements() != null && !getElements().isEmpty())
        	result = getElements();
        
        return result;
    }
}
