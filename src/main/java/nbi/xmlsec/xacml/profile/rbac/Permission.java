package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Rule;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.Set;

import nbi.util.StringUtil;
import nbi.xmlsec.xacml.builder.ConditionTypeBuilder;
import nbi.xmlsec.xacml.builder.RuleBuilder;
import nbi.xmlsec.xacml.profile.rbac.builder.PermissionTargetMatchBuilderFactory;
import nbi.xmlsec.xacml.profile.rbac.parser.PermissionTargetMatchParserFactory;

import org.apache.log4j.Logger;

/**
 * A Permission wraps a set of target resources and actions
 * together with an effect and an optional condition.
 *  
 * @see PermissionPolicy
 */
public class Permission extends RBACPolicyElement {
	static Logger logger = Logger.getLogger(Permission.class);

	/**
	 * A new Permission defaults to deny with no condition.
	 */
	boolean permit = false;	
	Apply condition = null;

	/**
	 * Constructs a new Permission with the rootDomain and label showing in this instance.
	 * Namely, a PermissionIdentifier with rootDomain and label will be 
	 * assigned to the newly-constructed Permission.
	 * 
	 * @param rootDomain root domain of the identifier
	 * @param label label of the identifier
	 * @param permit true for a permit rule, false for a deny rule
	 */
	public Permission(String rootDomain, String label, boolean permit) {
		super();
		setIdentifier(new PermissionIdentifier(rootDomain, label));
		setPermit(permit);
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
	}
	
	/**
	 * Contructs a new Permission with <code>idUri</code> and <code>permit</code>
	 * @param idUri URI of the identifier
	 * @param permit true for a permit rule, false for a deny rule
	 * @throws ParsingException thrown if the idUri is unparsable
	 */
	public Permission(URI idUri, boolean permit) throws ParsingException {
		super();
		setIdentifier(idUri);
		setPermit(permit);
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
	}
	
	/**
	 * Creates a new Permission based on the <code>policyElement</code>.
	 * The policyElement is considered to be instance of an XACML's 
	 * {@link com.sun.xacml.Rule Rule}. 
	 * 
	 * @param ruleElement A Rule Element
	 * @throws ParsingException Thrown if the ruleElement does not meet the requirements of the RBAC profile.
	 */
	public Permission(Rule ruleElement) throws ParsingException {
		super();		
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
		// The target is created before parse fills it; identifier, effect and condition all come
		// from the rule.
		parse(ruleElement);
	}
	
	public boolean addResource(String resource) {
		return getTarget().addResource(resource);
	}
	
	public boolean removeResource(String resource) {
		return getTarget().removeResource(resource);
	}
	
	public boolean addAction(String action) {
		return getTarget().addAction(action);
	}
	
	public boolean removeAction(String action) {
		return getTarget().removeAction(action);
	}
	
	/**
	 * Adds the target of <code>ele</code> to the target of this Permission
	 * if <code>ele</code> is a Permission.
	 * 
	 * @param ele The Permission whose target is added.  
	 */
	public boolean add(RBACPolicyElement ele) { 
		boolean ret = false;
		if (ele instanceof Permission) {
			Permission perm = (Permission)ele;
			// The whole target of perm is merged; its identifier, effect and condition are not
			// taken.
			ret = getTarget().add(perm.getTarget());
		}
		return ret;
	}	

	/**
	 * This method partially removes conditions of <code>ele</code> from this
	 * Permission instance. Namely, each objects will be removed from the corresponding
	 * condition sets. 
	 * @param ele The Permission whose target is removed.
	 *
	 */
	public boolean remove(RBACPolicyElement ele) {
		boolean ret = false;
		if (ele instanceof Permission) {
			Permission perm = (Permission)ele;
			// Only target entries are removed; effect and condition of this Permission stay as
			// they are.
			ret = getTarget().remove(perm.getTarget());
		}
		return ret;
	}
	
	/**
	 * @see RBACPolicyElement#toPolicyTreeElement() toPolicyTreeElement
	 */
	public PolicyTreeElement toPolicyTreeElement() {
		// isPermit decides the effect of the built rule: permit when true, deny when false.
		RuleBuilder ruleBuilder = new RuleBuilder(getIdentifier().toURI(),
				isPermit());
		
		//---add the condition of the permission---
		ruleBuilder.setCondition(condition);
		
		ruleBuilder.setTarget(getTarget().toTarget());
		return ruleBuilder.getInstance();
	}
		
	/**
	 * Reads the identifier, effect, condition and target of a Rule into this permission.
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
		
		// The identifier is replaced first, before effect, condition and target are read.
		setIdentifier(rule.getId());
		
		// Any effect other than permit is read as deny.
		if (rule.getEffect() == Result.DECISION_PERMIT) {
			permit = true;
		} else {
			permit = false;
		}
		
		// The rule's condition replaces any previously set condition.
		setCondition(rule.getCondition());

		//parsing the RBAC Target
		getTarget().parse(rule.getTarget());
	}	

	//--------------------- ACCESSORS ---------------------
	
	/**
	 * Obtain the effect of the permission rule.
	 * @return true if the rule permits
	 */
	public boolean isPermit() {
		return permit;
	}
	
	/**
	 * Sets the effect of the permission rule.
	 * @param permit true for a permit rule, false for a deny rule
	 */
	public void setPermit(boolean permit) {
		this.permit = permit;
	}
	
	/**
	 * Sets the conditions for this permission rule.
	 * The previous conditions will be overwritten by the new condition.  
	 * @param apply the new condition
	 */
	public void setCondition(Apply apply) {
		this.condition = apply;
	}
	
	/**
	 * Alias of <code>setCondition(Apply)</code>.
	 * @param condType builder of the new condition
	 */
	public void setCondition(ConditionTypeBuilder condType) {
		// The builder's instance must be an Apply, otherwise the cast throws ClassCastException.
		setCondition((Apply)condType.getInstance());
	}
	
	/**
	 * Obtain the currently set conditions to this permission rule.
	 * @return the current condition
	 */
	public Apply getCondition() {
		return condition;
	}
	
	/**
	 * Returns the resources of the Target of this Permission.
	 */
	public Set getResources(){
		return getTarget().getResources();
	}
	
	public Set getActions() {
		return getTarget().getActions();
	}
	
	/** 
	 * Determines if this Permission is equal to <code>obj</code>.
	 */
	public boolean equals(Object obj) {
		boolean ret = false;
		// Restricting to Permission keeps a Permission from equalling another element type with
		// the same content.
		if (obj instanceof Permission) {
			ret = super.equals(obj);
		}
		return ret;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Permission ");
		// Requires the identifier to be set, as getLabel is called on it.
		buffer.append(getIdentifier().getLabel());
		buffer.append(" (");
		buffer.append(isPermit() ? "Permit" : "Deny");
		buffer.append(")");
		buffer.append(" has ");
		buffer.append(StringUtil.lineSeparator);
		buffer.append(getTarget().toString());
		return buffer.toString();
	}
}
