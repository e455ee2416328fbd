package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;

import java.net.URI;
import java.util.Iterator;
import java.util.Set;

import nbi.util.StringUtil;
import nbi.xmlsec.xacml.profile.rbac.builder.PermissionTargetMatchBuilderFactory;
import nbi.xmlsec.xacml.profile.rbac.parser.PermissionTargetMatchParserFactory;
import nbi.xmlsec.xacml.util.TargetUtil;

import org.apache.log4j.Logger;

/**
 * Wrap conditions under target and a set of <code>Permision</code>
 * bound to a PermissionPolicySet. A basic permission policy is composed of a set
 * of Permissions representing what target resources and actions the Role can 
 * accept. Namely, a PermissionPolicy organizes a group of Permission which are 
 * available to each Role.
 * 
 * @see Permission
 */
public class PermissionPolicy extends RBACPolicy {
	static Logger logger = Logger.getLogger(PermissionPolicy.class);	
	
	/**
	 * Creates a PermissionPolicy identified by a PermissionPolicyIdentifier
	 * built from <code>roleDomain</code> and <code>label</code>.
	 * 
	 * @param roleDomain domain of the policy's identifier
	 * @param label label of the policy's identifier
	 */
	public PermissionPolicy(String roleDomain, String label) {
		super(new PermissionPolicyIdentifier(roleDomain, label));
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
	}

	/**
	 * Creates a PermissionPolicy identified by the Identifier parsed from
	 * <code>policyId</code>.
	 * 
	 * @param policyId an uri representing the identifier to the name of the policy
	 * @throws ParsingException Thrown if policyId is not a known identifier
	 */
	public PermissionPolicy(URI policyId) throws ParsingException{
		// The parsed identifier may be of any known type; it is not checked to be a
		// PermissionPolicyIdentifier.
		super(Identifier.getInstance(policyId));
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
	}

	/**
	 * Constructs a PermissionPolicy from a Policy.
	 * 
	 * @param policy a Policy to be parsed
	 * @throws ParsingException Thrown if the policy cannot be parsed
	 */
	public PermissionPolicy(Policy policy) throws ParsingException {
		// No identifier is set here; it is left to parse.
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
		parse(policy);		
	}
	
	/**
	 * Constructs a PermissionPolicy from a PolicyReference.
	 * 
	 * @param reference a PolicyReference
	 * @throws ParsingException Thrown if the reference cannot be parsed
	 */
	public PermissionPolicy(PolicyReference reference) throws ParsingException {
		setTarget(new RBACTarget(
				PermissionTargetMatchBuilderFactory.getInstance(), 
				PermissionTargetMatchParserFactory.getInstance()));
		parse(reference);
	}
	
	/**
	 * @throws ParsingException Thrown if the target's subject part is not empty
	 * or it contains an invalid string representation of a Resource or Action.
	 */
	public void parse(Target root) throws ParsingException {		
		//target's subject must be empty
		if (TargetUtil.getTargetMatchSize(root, TargetMatch.SUBJECT) > 0) {
			// Rejected before the target is parsed, so the current target is left unchanged.
			throw new ParsingException("Target subject of the "+
					"PermissionPolicySet "+getIdentifier().toString()+" must be empty.");
		}
		
		getTarget().parse(root);
	}	
	
	public void parse(PolicyTreeElement root) throws ParsingException {
		// Child elements are read as Permission.
		super.parse(root, Permission.class);
	}
	
	public PolicyTreeElement toPolicyTreeElement() {
		return super.toPolicyTreeElement();
	}
	
	public PolicyReference toPolicyReference() {
		return super.toPolicyRerence(PolicyReference.POLICY_REFERENCE);
	}
	
	public boolean add(RBACPolicyElement ele) {
		boolean ret = false;
		// Only Permissions are accepted; other elements return false without change.
		if (ele instanceof Permission) ret = super.add(ele);
		
		return ret;
	}
	
	public boolean remove(RBACPolicyElement ele) {
		boolean ret = false;
		// Removal goes straight to the elements set rather than through super.
		if (ele instanceof Permission) ret = elements.remove(ele);
		
		return ret;
	}
	
	public Permission searchPermission(String permissionLabel) {
		// The lookup uses this policy's domain, so a permission under another domain is not found.
		return (Permission)search(new PermissionIdentifier(getIdentifier().getDomain(), permissionLabel));
	}
	
	public Set getPermissions() {
		// The elements set itself is returned, so changes to it change this policy.
		return elements;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PermissionPolicy ");
		buffer.append(getIdentifier().getLabel());
		buffer.append(" has ");
		if (getPermissions() == null) {
			buffer.append("no Permissions");
			buffer.append(" (");
			buffer.append(isPermitRule() ? "PermitOverrides" : "DenyOverrides");
			buffer.append(")");
			// The underline is 5 longer than the header text; e.g. "PermissionPolicy admin has no
			// Permissions (DenyOverrides)" is 57 characters and gets 62 '=' signs on the same
			// line.
			int count = 5 + buffer.length();
			for (int i = 0; i < count; i++) {
				buffer.append("=");
			}
			buffer.append(StringUtil.lineSeparator);
		} else {
			buffer.append(getPermissions().size());
		buffer.append(" Permissions");
		buffer.append(" (");
		buffer.append(isPermitRule() ? "PermitOverrides" : "DenyOverrides");
		buffer.append(")");
		buffer.append(StringUtil.lineSeparator);
		// Here count includes the line separator just appended, so the underline is 5 plus the
		// separator length longer than the header.
		for (int i = 0, count = 5 + buffer.length(); i < count; i++) {
			buffer.append("=");
		}
		buffer.append(StringUtil.lineSeparator);
		
			for (Iterator iter = getPermissions().iterator(); iter.hasNext();) {
				Object permission = iter.next();
				buffer.append(permission.toString());
				buffer.append(StringUtil.lineSeparator);
			}
		}
		return buffer.toString();
	}
}
