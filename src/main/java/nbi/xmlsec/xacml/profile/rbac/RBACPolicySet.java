/*
 * Extends the policy wrapper to XACML PolicySets whose children are policies, policy references or
 * nested policy sets. Each child is built through ReflectionUtil from a caller-supplied class
 * matching its kind. policyRepresentationType decides on output whether plain child policies are
 * embedded or referenced, and parsing sets it from the first child kind while it is still NONE.
 * Output always uses permit-overrides policy combining and writes nested sets as references.
 * encode writes the set's file and then each child's file into the same directory.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicySet;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.combine.PermitOverridesPolicyAlg;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import nbi.util.ReflectionUtil;
import nbi.xmlsec.xacml.builder.PolicySetBuilder;

public class RBACPolicySet extends RBACPolicy {
    
    /**
     * NONE means undecided; on output it is handled like POLICYREF.
     */
    public static final int REPRESENT_POLICIES_AS_NONE = 0;
    public static final int REPRESENT_POLICIES_AS_POLICYREF = 1;
    public static final int REPRESENT_POLICIES_AS_POLICY = 2;

    private int policyRepresentationType = REPRESENT_POLICIES_AS_NONE;

    protected RBACPolicySet() {}

    public RBACPolicySet(URI uri, int policyRepresentationType)
	    throws ParsingException {
	super(uri);
	setPolicyRepresentationType(policyRepresentationType);
    }

    public RBACPolicySet(Identifier id, int policyRepresentationType) {
	super(id);
	setPolicyRepresentationType(policyRepresentationType);
    }

    /**
     * The null-class throws sit inside the try, so a child whose kind has no class is logged and
     * skipped like any other failure. The first child fixes the representation. For example,
     * children [PolicyReference, Policy] turn NONE into POLICYREF, so the Policy is later written
     * as a reference.
     */
    protected void parse(PolicyTreeElement element,
    			Class policyElementClass,
    			Class policyReferenceElementClass,
    			Class policySetElementClass)
	throws ParsingException {
	if(element == null) {
	    throw new ParsingException("Tree element is null");
	}
	// Only a PolicySet or PolicyReference is accepted; the source combining algorithm is not read
	// and permitRule is left unchanged.
	if((element instanceof PolicySet) ||
	   (element instanceof PolicyReference)) {
	    AbstractPolicy policy = (AbstractPolicy) element;
	    setIdentifier(policy.getId());
	    parse(policy.getTarget());
	    List policies = policy.getChildren();
	    Iterator it = policies.iterator();
	    while(it.hasNext()) {
		AbstractPolicy pol = (AbstractPolicy) it.next();
		try {
		if(pol instanceof Policy) {
		    if(policyElementClass != null) {
			RBACPolicyElement rbacPolicy =
			    (RBACPolicyElement) ReflectionUtil.getInstance(
				policyElementClass.getName(),
				Policy.class,
				(Policy) pol);
			add(rbacPolicy);
			if(getPolicyRepresentationType() == REPRESENT_POLICIES_AS_NONE) {
			    setPolicyRepresentationType(REPRESENT_POLICIES_AS_POLICY);
			}
		    }
		    else {
			throw new ParsingException("Unexpected policy element of class type" +
		    				pol.getClass().getName() + ".");			
		    }
		}
		else if(pol instanceof PolicyReference) {
		    if(policyReferenceElementClass != null) {
			RBACPolicyElement rbacPolicyReference =
			    (RBACPolicyElement) ReflectionUtil.getInstance(
				policyReferenceElementClass.getName(),
				PolicyReference.class,
				(PolicyReference) pol);
			add(rbacPolicyReference);
			if(getPolicyRepresentationType() == REPRESENT_POLICIES_AS_NONE) {
			    setPolicyRepresentationType(REPRESENT_POLICIES_AS_POLICYREF);
			}
		    }
		    else {
			throw new ParsingException("Unexpected policy element of class type" +
		    				pol.getClass().getName() + ".");			
		    }
		}
		else if(pol instanceof PolicySet) {
		    if(policySetElementClass != null) {
			RBACPolicyElement rbacPolicySet =
			    (RBACPolicyElement) ReflectionUtil.getInstance(policySetElementClass.getName(),
				PolicySet.class,
				(PolicySet) pol);
			add(rbacPolicySet);
			if(getPolicyRepresentationType() == REPRESENT_POLICIES_AS_NONE) {
			    setPolicyRepresentationType(REPRESENT_POLICIES_AS_POLICYREF);
			}
		    }
		    else {
			throw new ParsingException("Unexpected policy element of class type" +
		    				pol.getClass().getName() + ".");			
		    }
		}
		}catch(Exception e) {
		  logger.error(e.toString());
		}
	    }
	}
	else {
	    throw new ParsingException("Tree element " +
		element.getId() + " is not a policy set");	
	}
    }

    /**
     * With no classes, every child is logged and skipped, leaving only the identifier and target.
     */
    public void parse(PolicyTreeElement element)
	throws ParsingException {
	parse(element, null, null, null);
    }

    /**
     * Every child must be an RBACPolicy, because of the cast. RBACPolicySet is tested first
     * because it is also an RBACPolicy; in the other order, nested sets would be embedded or
     * referenced as plain policies.
     */
    public PolicyTreeElement toPolicyTreeElement() {
	PolicySetBuilder builder = new PolicySetBuilder(getIdentifier().toURI(),
					new PermitOverridesPolicyAlg());
	builder.setTarget(getTarget().toTarget());
	if(elements != null) {
	    Iterator it = elements.iterator();
	    while(it.hasNext()) {
		RBACPolicy elem = (RBACPolicy) it.next();
		if(elem instanceof RBACPolicySet) {
		    builder.add(elem.toPolicyRerence());
		}
		else if(elem instanceof RBACPolicy) {
		    // Only REPRESENT_POLICIES_AS_POLICY embeds; any other value, including one outside the
		    // three constants, produces a reference.
		    if(getPolicyRepresentationType() == REPRESENT_POLICIES_AS_POLICY) {
			builder.add((Policy) elem.toPolicyTreeElement());
		    }
		    else {//REPRESENT_POLICIES_AS_NONE or REPRESENT_POLICIES_AS_POLICYREF
			builder.add(elem.toPolicyRerence());
		    }
		}
	    }
	}
	return builder.getInstance();
    }
    
    /**
     * Uses the policy-set reference type, so a parent set refers to this element as a set.
     */
    public PolicyReference toPolicyRerence() {
	return super.toPolicyRerence(PolicyReference.POLICYSET_REFERENCE);
    }
    
    /**
     * Every child gets its own file even when it is embedded in this set, and nested sets recurse
     * into their own children.
     */
    public void encode(File dir)
	throws IOException {
	super.encode(dir);
	if(elements != null) {
	    Iterator it = elements.iterator();
	    while(it.hasNext()) {
		RBACPolicy elem = (RBACPolicy) it.next();
		elem.encode(dir);
	    }
	}
    }
    
    public int getPolicyRepresentationType() {
	return policyRepresentationType;
    }

    /**
     * No range check is made; parsing replaces the value only while it equals NONE.
     */
    public void setPolicyRepresentationType(int policyRepresentationType) {
	this.policyRepresentationType = policyRepresentationType;
    }
}
