/*
 * A policy set that accepts only PermissionPolicy elements, representing its policies as policy
 * references, with an RBACTarget built and parsed by the permission-specific factories. It is
 * either created empty from a domain and id or a URI, or filled by parsing an existing PolicySet
 * or PolicyReference. When its target is parsed, any subject match is rejected.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicySet;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;

import java.net.URI;

import nbi.xmlsec.xacml.profile.rbac.builder.PermissionTargetMatchBuilderFactory;
import nbi.xmlsec.xacml.profile.rbac.parser.PermissionTargetMatchParserFactory;
import nbi.xmlsec.xacml.util.TargetUtil;

public class PermissionPolicySet extends RBACPolicySet {
	/**
	 * Possible values of defaultPermit; -1 marks that none is chosen.
	 */
	final static int DEFAULT_PERMIT_NONE			= -1;
	final static int DEFAULT_PERMIT_PERMIT			= 0;
	final static int DEFAULT_PERMIT_DENY			= 1;
	final static int DEFAULT_PERMIT_NOT_APPLICABLE  = 3;
	final static int DEFAULT_PERMIT_INDETERMINATE   = 2;
	
	int defaultPermit = DEFAULT_PERMIT_NONE;
	

	public PermissionPolicySet(String domain, String id) {
		super(new PermissionPolicySetIdentifier(domain, id), REPRESENT_POLICIES_AS_POLICYREF);
		setTarget(new RBACTarget(PermissionTargetMatchBuilderFactory.getInstance(), PermissionTargetMatchParserFactory.getInstance()));
	}
	
	public PermissionPolicySet(URI identifier) throws ParsingException {
		super(Identifier.getInstance(identifier), REPRESENT_POLICIES_AS_POLICYREF);
		setTarget(new RBACTarget(PermissionTargetMatchBuilderFactory.getInstance(), PermissionTargetMatchParserFactory.getInstance()));
	}
		
	/**
	 * The implicit no-argument super constructor runs here, so everything else comes from parse.
	 * The target is set first because parse(Target) fills getTarget() rather than creating a
	 * target.
	 */
	public PermissionPolicySet(PolicySet abstractPolicy) throws ParsingException {
		setTarget(new RBACTarget(PermissionTargetMatchBuilderFactory.getInstance(), PermissionTargetMatchParserFactory.getInstance()));
		parse(abstractPolicy);
	}

	public PermissionPolicySet(PolicyReference abstractPolicyReference) throws ParsingException {
		setTarget(new RBACTarget(PermissionTargetMatchBuilderFactory.getInstance(), PermissionTargetMatchParserFactory.getInstance()));
		parse(abstractPolicyReference);
	}

	/**
	 * Adds the element only if it is an instance of {@link PermissionPolicy}.
	 * @see nbi.xmlsec.xacml.profile.rbac.RBACPolicySet#add(nbi.xmlsec.xacml.profile.rbac.RBACPolicyElement)
	 */
	public boolean add(RBACPolicyElement element) {
		boolean retVal = false;
		// Any other element type, and null (instanceof is false for null), is ignored and false is
		// returned without calling super.add.
		if (element instanceof PermissionPolicy) {
			retVal = super.add(element);
		}
		return retVal;
	}
	
	/**
	 * Removes the element only if it is an instance of {@link PermissionPolicy}.
	 * @see nbi.xmlsec.xacml.profile.rbac.RBACPolicySet#remove(nbi.xmlsec.xacml.profile.rbac.RBACPolicyElement)
	 */
	public boolean remove(RBACPolicyElement element) {
		boolean retVal = false;
		// Mirrors add: elements that are not PermissionPolicy are left alone and reported as not
		// removed.
		if (element instanceof PermissionPolicy) {
			retVal = super.remove(element);
		}
		return retVal;
	}
		
	/**
	 * Checks that the target has no subject matches before parsing it.
	 * @see nbi.xmlsec.xacml.profile.rbac.RBACPolicySet#parse(com.sun.xacml.Target)
	 * @throws ParsingException if the target contains subject matches
	 */
	public void parse(Target target) throws ParsingException {
		// A target with one subject match gives a size of 1 > 0, so parsing fails and the message
		// names this set's identifier; resource and action matches are accepted.
		if (TargetUtil.getTargetMatchSize(target, TargetMatch.SUBJECT) > 0) {
			StringBuffer msg = new StringBuffer();
			msg.append("Target subject of the " + PermissionPolicySet.class.getSimpleName() + " ");
			msg.append(getIdentifier().toString());
			msg.append(" must be empty.");
			throw new ParsingException(msg.toString());			
		}
		// Delegates to the RBACTarget set in the constructor, which uses the permission parser
		// factory.
		getTarget().parse(target);
	}

	/**
	 * Serves both parsing constructors, since PolicySet and PolicyReference are each a
	 * PolicyTreeElement.
	 */
	public void parse(PolicyTreeElement policyElement) throws ParsingException {
		super.parse(policyElement, 
				PermissionPolicy.class, 
				PermissionPolicy.class, 
				null);
	}
}
