/*
 * Models an RBAC role as a policy set whose target has one subject, the role-value URI for its
 * domain and label. The set holds one PermissionPolicySet with the same domain and label. The URI
 * and (domain, label) constructors build that shape directly, while the PolicySet constructor
 * rebuilds it through parse, which checks the child count and the target subject. Permissions are
 * reached by a chain of searches: the role's permission policy set, then a permission policy by
 * label, then a permission by label. The add and remove methods follow the same chain and report
 * false when a link is missing.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicySet;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;

import java.net.URI;
import java.util.Set;

import nbi.util.StringUtil;
import nbi.xmlsec.xacml.profile.rbac.builder.RolePolicySetTargetMatchBuilderFactory;
import nbi.xmlsec.xacml.profile.rbac.parser.RolePolicySetTargetMatchParserFactory;
import nbi.xmlsec.xacml.util.TargetUtil;

public class RolePolicySet extends RBACPolicySet {

	public static final String ATTRIBUTE_ID = "urn:oasis:names:tc:xacml:2.0:subject:role";

	public RolePolicySet(String domain, String label) {
		super(new RolePolicySetIdentifier(domain, label), REPRESENT_POLICIES_AS_POLICYREF);
		setTarget(new RBACTarget(RolePolicySetTargetMatchBuilderFactory.getInstance(), RolePolicySetTargetMatchParserFactory.getInstance()));
		// The sole target subject is the role-value URI for this domain and label. Parsing later
		// insists on exactly this subject.
		getTarget().addSubject(new RoleValueIdentifier(getIdentifier().getDomain(), getIdentifier().getLabel()).toURI());

		// Every newly built role starts with one empty PermissionPolicySet sharing its domain and
		// label, which searchPermissionPolicySet later locates.
		add(new PermissionPolicySet(getIdentifier().getDomain(), getIdentifier().getLabel()));
	}

	public RolePolicySet(URI uri) throws ParsingException {
		// Domain and label come from the identifier obtained from uri.
		super(Identifier.getInstance(uri), REPRESENT_POLICIES_AS_POLICYREF);
		setTarget(new RBACTarget(RolePolicySetTargetMatchBuilderFactory.getInstance(), RolePolicySetTargetMatchParserFactory.getInstance()));
		getTarget().addSubject(new RoleValueIdentifier(getIdentifier().getDomain(), getIdentifier().getLabel()).toURI());

		add(new PermissionPolicySet(getIdentifier().getDomain(), getIdentifier().getLabel()));
	}

	/**
	 * @param policySet
	 * @throws ParsingException
	 * 
	 */
	public RolePolicySet(PolicySet policySet) throws ParsingException {
		// The identifier and children are filled in by parse. The target is set first because the
		// subject checks in parse call getTarget().
		super();
		setTarget(new RBACTarget(RolePolicySetTargetMatchBuilderFactory.getInstance(), RolePolicySetTargetMatchParserFactory.getInstance()));
		parse(policySet);
	}

	/**
	 * @param target
	 * @throws ParsingException 
	 * 
	 */
	public void parse(Target target) throws ParsingException {

		// Should only contain roles in the subject section.
		if ( 
				TargetUtil.getTargetMatchSize(target, TargetMatch.SUBJECT) == 1 && 
				(TargetUtil.getTargetMatchSize(target, TargetMatch.RESOURCE) <= 0) &&
				(TargetUtil.getTargetMatchSize(target, TargetMatch.ACTION) <= 0) ) {

			// Accepts only a target with exactly one subject match and no resource or action
			// matches. A target with one subject and one resource match is therefore rejected.
			getTarget().parse(target);

		} else {
			throw new ParsingException("Target subject of the RolePolicySet " + getIdentifier().toString() + " should only contain the role subject.");
		}
	}

	public void parse(PolicyTreeElement element) throws ParsingException {

		// Children are accepted only as PermissionPolicySet instances.
		super.parse(element, null, PermissionPolicySet.class, PermissionPolicySet.class);

		// Exactly one child is required, so both zero and two children fail.
		if (( elements == null ) || (elements.size() != 1)) {
			throw new ParsingException("RolePolicySet must only contain one element.");
		}

		if (getTarget().getSubjects().size() != 1) {
			throw new ParsingException("RolePolicySet must only contain one target subject.");
		}

		// The subject must equal the role-value URI derived from this set's own domain and label,
		// which ties the target to the identifier.
		if ( ! getTarget().getSubjects().contains(new RoleValueIdentifier(getIdentifier().getDomain(), getIdentifier().getLabel()).toURI())) {
			throw new ParsingException("RolePolicySet must contain one target subject with the role's identifier.");
		}
	}

	/**
	 * @param domain
	 * @return
	 */
	public PermissionPolicySet searchPermissionPolicySet(String domain) {
		// Combines the given domain with this role's own label, so only a permission policy set
		// labelled like the role is found.
		return (PermissionPolicySet)search(new PermissionPolicySetIdentifier(domain, getIdentifier().getLabel()));
	}

	/**
	 * @param domain
	 * @param label
	 * @return
	 */
	public PermissionPolicy searchPermissionPolicy(String domain, String label) {
		PermissionPolicy permissionPolicy = null;
		PermissionPolicySet permissionPolicySet = searchPermissionPolicySet(domain);
		if (permissionPolicySet != null) {
			permissionPolicy = (PermissionPolicy)permissionPolicySet.search(new PermissionPolicyIdentifier(domain, label));
		}
		return permissionPolicy;
	}

	/**
	 * @param domain
	 * @param role
	 * @param label
	 * @return
	 */
	public Permission searchPermission(String domain, String role, String label) {
		Permission permission = null;
		// The role argument serves as the permission policy label within domain, and label then
		// selects the permission inside that policy.
		PermissionPolicy permissionPolicy = searchPermissionPolicy(domain, role);
		if (permissionPolicy != null) {
			permission = (Permission)permissionPolicy.search(new PermissionIdentifier(domain, label));
		}
		return permission;
	}

	public String getRole() {
		return getIdentifier().getLabel();
	}

	/**
	 * @param permissionPolicy
	 * @return
	 */
	public boolean add(PermissionPolicy permissionPolicy) {
		PermissionPolicySet permissionPolicySet;

		boolean success;
		success = false;
		// Always looks in this role's own domain. The result is false when no permission policy
		// set exists there.
		permissionPolicySet = searchPermissionPolicySet(getIdentifier().getDomain());
		if (permissionPolicySet != null) {
			success = permissionPolicySet.add(permissionPolicy);
		}
		return success;
	}

	/**
	 * @param permissionPolicy
	 * @return
	 */
	public boolean remove(PermissionPolicy permissionPolicy) {
		PermissionPolicySet permissionPolicySet;

		boolean success;
		success = false;
		permissionPolicySet = searchPermissionPolicySet(getIdentifier().getDomain());
		if (permissionPolicySet != null) {
			success = permissionPolicySet.remove(permissionPolicy);
		}
		return success;
	}

	/**
	 * Method add
	 * 
	 * @param permissionPolicyIdentifier
	 * @param permission
	 * 
	 * @return if successful
	 */
	public boolean add(PermissionPolicyIdentifier permissionPolicyIdentifier, Permission permission) {
		// Creates the permission policy on demand when the search finds none, then adds the
		// permission to it.
		boolean success;
		PermissionPolicy permissionPolicy;

		permissionPolicy = searchPermissionPolicy(permissionPolicyIdentifier.getDomain(), permissionPolicyIdentifier.getLabel());

		try {
			// If none is found create a new permission policy.
			if (permissionPolicy == null) {
				permissionPolicy = new PermissionPolicy(permissionPolicyIdentifier.toURI());
				// The new policy is attached to the permission policy set before the permission is
				// added to it.
				add(permissionPolicy);
			}

			success = permissionPolicy.add(permission);

		} catch (ParsingException e) {
			// A ParsingException while building the policy from the identifier's URI is reported
			// as false instead of being thrown.
			success = false;
		}

		return success;
	}

	/**
	 * Method remove
	 * 
	 * @param permissionPolicyIdentifier
	 * @param permission
	 * 
	 * @return if successful
	 */
	public boolean remove(PermissionPolicyIdentifier permissionPolicyIdentifier, Permission permission) {
		PermissionPolicy permissionPolicy;

		boolean success;
		success = false;
		// Unlike add, removal never creates a policy, and a missing policy gives false.
		permissionPolicy = searchPermissionPolicy(permissionPolicyIdentifier.getDomain(), permissionPolicyIdentifier.getLabel());
		if (permissionPolicy != null) {
			success = permissionPolicy.remove(permission);
		}
		return success;
	}

	/**
	 * Method getPermissionPolicySet
	 * 
	 * @return permission policy set
	 */
	public PermissionPolicySet getPermissionPolicySet() {
		if (( getElements() == null ) || (getElements().isEmpty())) {
			return null;
		}
		// Takes the first child. After parse, this is the only child.
		return (PermissionPolicySet)getElements().toArray()[0];
	}
	/**
	 * Method getPermissionPolicies
	 * 
	 * @return permission policy collection
	 */
	public Set getPermissionPolicies() {
		PermissionPolicySet permissionPolicySet;
		permissionPolicySet = getPermissionPolicySet();
		if (permissionPolicySet == null) {
			// Returns null, not an empty set, when there is no permission policy set. toString
			// prints "0" in that case.
			return null;
		}
		return permissionPolicySet.getElements();
	}

	/**
	 * With two permission policies the output is the identifier, " PermissionsPolicies 2" and a
	 * line separator, then each policy's text followed by a line separator.
	 */
	public String toString() {
		StringBuffer buffer;
		buffer = new StringBuffer();

		buffer.append(getIdentifier().toString());
		buffer.append(" PermissionsPolicies ");

		if (getPermissionPolicies() == null) {
			buffer.append("0");

		} else {
			buffer.append(getPermissionPolicies().size());
			buffer.append(StringUtil.lineSeparator);
			for (Object permissionPolicy: getPermissionPolicies()) {
				buffer.append(permissionPolicy.toString());
				buffer.append(StringUtil.lineSeparator);
			}
		}

		return buffer.toString();
	}

	//  Variables
}
