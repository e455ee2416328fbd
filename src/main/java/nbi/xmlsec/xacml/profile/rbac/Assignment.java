package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Rule;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import nbi.xmlsec.xacml.builder.PermitRuleBuilder;
import nbi.xmlsec.xacml.profile.rbac.builder.AssignmentTargetMatchBuilderFactory;
import nbi.xmlsec.xacml.profile.rbac.parser.AssignmentTargetMatchParserFactory;

import org.apache.log4j.Logger;

/**
 * The class to display the information from role assignment rules of RBAC.
 * This is derived from Rule to contain the rbac profile information.
 * A rule contains a Target element of a Policy. 
 * An assignment rule displays a role to which the subject (values)
 * specified in the Target belonging. 
 */
public class Assignment	extends RBACPolicyElement {
	static Logger logger = Logger.getLogger(Assignment.class);
	
	/* New action id for RBAC Assignment Rules*/
	public final static URI enableRoleActionId = 
			URI.create("urn:oasis:names:tc:xacml:2.0:actions:enableRole");
		
	/**
	 * A constructor to build an Assignment which includes a single Role Value Identifier, 
	 * and an empty Target which is to be added subjects and enableRole action. 
	 * 
	 * @param rootDomain Root domain of access control
	 * @param label Label of this Assignment rule
	 * @param roleIdentifier Body role identifier this Assignment applies to
	 */
	public Assignment(String rootDomain, String label, RoleValueIdentifier roleIdentifier) {		
		super();
		setIdentifier(new AssignmentIdentifier(rootDomain, label));
		// The target must exist before the role and action are written, since setRoleIdentifier
		// and setEnableRoleActionId both work through getTarget().
		setTarget(new RBACTarget(AssignmentTargetMatchBuilderFactory.getInstance(),
				AssignmentTargetMatchParserFactory.getInstance()));
		setRoleIdentifier(roleIdentifier);
		setEnableRoleActionId();
	}
	
	/**
	 * A constructor to build an Assignment which includes a single Role Value Identifier, 
	 * and an empty Target which is to be added subjects and enableRole action.
	 *  
	 * @param idUri URI of this Assignment 
	 * @param roleIdentifier Body role identifier this Assignment applies to
	 * @throws ParsingException Thrown if idUri cannot be parsed to an identifier
	 */
	public Assignment(URI idUri, RoleValueIdentifier roleIdentifier) throws ParsingException {
		super();
		setIdentifier(idUri);
		setTarget(new RBACTarget(AssignmentTargetMatchBuilderFactory.getInstance(),
				AssignmentTargetMatchParserFactory.getInstance()));
		setRoleIdentifier(roleIdentifier);
		setEnableRoleActionId();
	}
	
	/**
	 * Creates a new Assignment based on the <code>policyElement</code>.
	 * The policyElement is considered to be instance of an XACML's 
	 * {@link com.sun.xacml.Rule Rule}. 
	 * 
	 * @param ruleElement A Rule Element
	 * @throws ParsingException Thrown if the ruleElement does not meet the requirements of the RBAC profile.
	 */
	public Assignment(Rule ruleElement) throws ParsingException {
		super();
		// The target is created before parse fills it; the identifier, role and action all come
		// from the rule, not from this constructor.
		setTarget(new RBACTarget(AssignmentTargetMatchBuilderFactory.getInstance(),
				AssignmentTargetMatchParserFactory.getInstance()));
		parse(ruleElement);
	}
	
	/**
	 * Alias of addSubject on the Target of this Assignment.
	 * It adds the Subject values to this assignment rule.
	 * 
	 * @param subjectSet A Set object of subject values
	 * @return boolean true if the subjectSet id added successfully.
	 */
	public boolean add(Set subjectSet) {
		return getTarget().addSubject(subjectSet);
	}
	
	/**
	 * Removes the subjects represented by subjectSet.
	 * 
	 * @param subjectSet A Set object of subject values which are to be removed.
	 * @return boolean false if the removal operation returns false.
	 */
	public boolean remove(Set subjectSet) {
		return getTarget().removeSubject(subjectSet);
	}
	
	/**
	 * Alias of addSubject on the Target of this Assignment.
	 * It adds the Subject' Identifier to the assignment rule.
	 * 
	 * @param principal X500Principal of the Subject.  
	 * @return boolean true if principal is added successfully.
	 */
	
     public boolean add(X500Principal principal){
		return getTarget().addSubject(principal);
	}
	
	/**
	 * Removes a subject of which principal id <code>principal</code>. 
	 * 
	 * @param principal The X500Principal of the subject to be removed.
	 * @return boolean false if the removal failed.
	 */
	public boolean remove(X500Principal principal) {
		return getTarget().removeSubject(principal);
	}
	
	/**
	 * Adds the subjects of <code>ele</code> to this Assignment
	 * if <code>ele</code> is an Assignment.
	 * 
	 * @param ele The Assignment whose subjects are added.  
	 */
	public boolean add(RBACPolicyElement ele){
		// Elements of any other type are ignored and false is returned.
		boolean ret = false;
		if (ele instanceof Assignment) {
			Assignment appendedAssignment = (Assignment)ele;
			// Only the subjects are merged; the role of ele is not compared with the role of this
			// Assignment.
			ret = add(appendedAssignment.getSubjects());
		}
		return ret;
	}

	/**
	 * This method removes the subject(s) of <code>ele</code> from this
	 * Assignment instance if <code>ele</code> is an Assignment.
	 */
	public boolean remove(RBACPolicyElement ele) {
		boolean ret = false;
		if (ele instanceof Assignment) {
			Assignment appendedAssignment = (Assignment)ele;
			ret = remove(appendedAssignment.getSubjects());
		}
		return ret;
	}
	
	/**
	 * @see RBACPolicyElement#toPolicyTreeElement() toPolicyTreeElement
	 */
	public PolicyTreeElement toPolicyTreeElement() {
		// Assignments are always built as permit rules, with the identifier URI as the rule id.
		PermitRuleBuilder ruleBuilder = new PermitRuleBuilder(getIdentifier().toURI());
		ruleBuilder.setTarget(getTarget().toTarget());
		return ruleBuilder.getInstance();
	}
	
	/**
	 * @throws ParsingException Thrown if the target of ruleElement contins 
	 * an invalid TargetMatch resource value or does not meet the requirement of
	 * a role assignment rule.
	 * 
	 * @see nbi.xmlsec.xacml.profile.rbac.RBACPolicyElement#parse(PolicyTreeElement)
	 */
	public void parse(PolicyTreeElement ruleElement) throws ParsingException {
		
		if (ruleElement == null) {
			throw new ParsingException("Tree element is null");
		}
		
		Rule rule = null;
		
		if (ruleElement instanceof Rule) { 
			rule = (Rule)ruleElement;
		}
		else {
			throw new ParsingException("Unsupported tree element class:" + ruleElement.getClass().getName());
		}
		
		// The identifier is replaced before the effect is checked, so a rejected non-permit rule
		// still leaves its id on this object.
		setIdentifier(rule.getId());
		
		if (rule.getEffect() != Result.DECISION_PERMIT) {
			throw new ParsingException("Assignment rules must evaluate to permit.");
		}
		
		// The enableRole check below reads the first action of the target as parsed here.
		getTarget().parse(rule.getTarget());
		
		/* The action of the target must be the enableRole action */		
		if (!Assignment.enableRoleActionId.equals(getEnableRoleActionId())) {
			throw new ParsingException("Not an assignment match value."+
					getEnableRoleActionId());
		}
	}
	
	private void parseTargetResources(List resource) throws ParsingException {
		
		//check the resource, must be a single resource
		if (resource==null && resource.size()==1) {
			List inner = (List)resource.get(0);
			if (inner == null && inner.size() == 1) {
				int type = ((TargetMatch)inner.get(0)).getType();
				
				if (type != TargetMatch.RESOURCE) {
					throw new ParsingException("Wrong TargetMatch type."+type);
				}
				
				return;
			}
			throw new ParsingException("Assignments must have only one resource match.");
		}
		throw new ParsingException("Assignments must have only one resource section.");
	}
	
	private void checkTargetActions(List action) throws ParsingException {
		
		//check the action
		if (action==null && action.size()==1) {
			List inner = (List)action.get(0);
			if (inner == null && inner.size() == 1) {
				int type = ((TargetMatch)inner.get(0)).getType();
				if (type != TargetMatch.ACTION) {
					throw new ParsingException("Wrong TargetMatch type."+type);
				}
				return;
			}
			throw new ParsingException("Assignments must have only one action match.");
		}
		throw new ParsingException("Assignments must have only one action section.");
	}
	
	public URI getEnableRoleActionId() {
		// Only the first action the target yields is read; setEnableRoleActionId clears before
		// adding so the constructors leave exactly one.
		return (URI)getTarget().actionIterator().next();
	}
	
	protected void setEnableRoleActionId() { 
		// Clearing first keeps enableRole the only action, which getEnableRoleActionId relies on.
		getTarget().clearActions();
		getTarget().addAction(enableRoleActionId);
	}
	
	public RoleValueIdentifier getRoleIdentifier() {
		// The cast requires the first resource to be a RoleValueIdentifier; any other type throws
		// ClassCastException.
		return (RoleValueIdentifier)getTarget().resourceIterator().next();
	}
	
	public void setRoleIdentifier(RoleValueIdentifier roleIdentifier) {
		// Clearing first keeps a single role resource, which getRoleIdentifier relies on.
		getTarget().clearResources();
		getTarget().addResource(roleIdentifier);
	}
	
	public void setRoleIdentifier(URI uri) throws ParsingException {
		// Resources are cleared before the URI is resolved, so an unknown type (ParsingException)
		// or a non-role type (ClassCastException) leaves the target with no resource.
		getTarget().clearResources();
		getTarget().addResource(
				(RoleValueIdentifier)Identifier.getInstance(uri));
	}
	
	/**
	 * Returns the subjects of the Target of this Assignment.
	 */
	public HashSet getSubjects() {
		return getTarget().getSubjects();
	}
	
	/**
	 *  @see nbi.xmlsec.xacml.profile.rbac.RBACPolicyElement#equals(Object)
	 */
	public boolean equals(Object ele) {
		boolean ret = false;
		// Restricting to Assignment keeps an Assignment from equalling another element type with
		// the same content.
		if (ele instanceof Assignment) {
			ret = super.equals(ele);
		}
		return ret;
	}
}
