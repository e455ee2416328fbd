/*
 * Decides which roles a certificate holder may enable in a domain by asking an XACML PDP once for
 * each role-assignment policy. The constructor calls reset, which loads the configured policy
 * manager by reflection and wires its policy finder into a PDP with environment and selector
 * attribute modules, so reset must have run before any evaluation. getRoles lists the domain's
 * role-assignment identifiers, builds an enable-role request for each through
 * createEnableRoleRequest and keeps those the PDP permits. The two createEnableRoleRequest
 * overloads differ only in how the subject-id is typed: an X.500 name taken from a certificate, or
 * a plain string.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.ParsingException;
import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.attr.X500NameAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.SelectorModule;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nbi.util.ReflectionUtil;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class RoleEnablementAuthority {

	static Logger logger = Logger.getLogger(RoleEnablementAuthority.class);

	Configuration config;
	PolicyManager polMgr;
	/**
	 * Rebuilt on every reset, so later evaluations use the policy finder of the newly created
	 * policy manager.
	 */
	PDP pdp;

	public RoleEnablementAuthority(Configuration config) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
		this.config = config;
		reset();
	}

	/**
	 * Replaces both the policy manager and the PDP, and any reflection failure propagates to the
	 * caller. The PDP has to be built after polMgr because it takes polMgr's policy finder.
	 */
	protected void reset() throws IllegalArgumentException, SecurityException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException  {
		// Get policy manager instance.
		polMgr = (PolicyManager)ReflectionUtil.getInstance(config.getString("PolicyManager[@class]"), Configuration.class, config.subset("PolicyManager"));

		// Set the attribute modules.
		CurrentEnvModule currentEnvModule = new CurrentEnvModule();
		SelectorModule selectorModule = new SelectorModule();
		// CurrentEnvModule supplies current date and time attributes, and SelectorModule resolves
		// AttributeSelector paths against the request content.
		List modules = new ArrayList();
		modules.add(currentEnvModule);
		modules.add(selectorModule);

		// Create the attribute finder
		AttributeFinder finder = new AttributeFinder();
		// No resource or other attribute finder modules are registered beyond these two.
		finder.setModules(modules);

		// Create the PDP
		pdp = new PDP(new PDPConfig(finder, polMgr.getPolicyFinder(), null));
	}

	/**
	 * Returns null rather than an empty set when no role is permitted, so callers must check for
	 * null. Each role-assignment identifier costs one PDP evaluation. For example, a domain with
	 * three identifiers of which one is permitted yields a set of size 1.
	 */
	public Set getRoles(String domain, X509Certificate certificate) throws ParsingException, URISyntaxException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, InvocationTargetException, NoSuchMethodException {

		// Created only on the first permit, which is why the method can return null.
		HashSet roles = null;

		// Get all roles defined in the domain.
		Set roleAssignments = new HashSet(polMgr.getIdentifiers(domain, RoleAssignmentPolicyIdentifier.TYPEID));
		// The identifiers are copied into a new HashSet before the loop iterates over them.
		RequestCtx enableRoleRequest;
		Result result;
		for(RoleAssignmentPolicyIdentifier roleAssignmentPolicyId: (Set<RoleAssignmentPolicyIdentifier>)roleAssignments) {

			// The identifier's label is used as the role name that goes into the request's
			// resource.
			enableRoleRequest = createEnableRoleRequest(domain, certificate, roleAssignmentPolicyId.getLabel());
			// Only the first Result of the response is read.
			result = (Result)pdp.evaluate(enableRoleRequest).getResults().toArray()[0];
			// Every decision other than permit (deny, not-applicable or indeterminate) is logged
			// and treated as not a member.
			if (result.getDecision() == Result.DECISION_PERMIT) {

				logger.info("Subject " + certificate.getSubjectDN().getName() + " is member of role " + roleAssignmentPolicyId.toString() + " in domain " + domain);

				if (roles == null) { roles = new HashSet(1); }
				roles.add(roleAssignmentPolicyId);

			} else {
				logger.info("Subject " + certificate.getSubjectDN().getName() + " is not member of role " + roleAssignmentPolicyId.toString() + " in domain " + domain);
			}
		}

		return roles;
	}


	/**
	 * The request carries a subject-id holding the certificate subject's X.500 name and a
	 * resource-id holding the role-value URI built from domain and role. It also carries the
	 * enable-role action-id and an empty environment section.
	 */
	public RequestCtx createEnableRoleRequest(String domain, X509Certificate subjectCertificate, String role) throws URISyntaxException {

		// Internal subjects information:
		HashSet subjects = new HashSet();
		HashSet resources = new HashSet();
		HashSet actions = new HashSet();
		HashSet environment = new HashSet();

		// The subject section.
		HashSet subjectL = new HashSet();
		//
		// The attribute subject id.
		URI subjectIdU = new URI("urn:oasis:names:tc:xacml:1.0:subject:subject-id");
		X500NameAttribute subject = null;
		subject = new X500NameAttribute(subjectCertificate.getSubjectX500Principal());
		// The issuer and issue instant of the attribute are left null.
		subjectL.add(new Attribute(subjectIdU, null, null, subject));

		// Bind the subject section to the attribute.
		subjects.add(new Subject(subjectL));

		// The resource section.
		//
		// Role
		URI resourceIdU = new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
		AnyURIAttribute resource = new AnyURIAttribute(new RoleValueIdentifier(domain, role).toURI());

		// Bind the resource section to the attribute.
		resources.add(new Attribute(resourceIdU, null, null, resource));

		// The action section.
		URI actionIdU = new URI("urn:oasis:names:tc:xacml:1.0:action:action-id");
		AnyURIAttribute action = new AnyURIAttribute(Assignment.enableRoleActionId);

		// Bind the action section to the attribute.
		actions.add(new Attribute(actionIdU, null, null, action));

		// The environment section is empty. Current-time attributes come from the PDP's
		// CurrentEnvModule instead.
		return new RequestCtx(subjects, resources, actions, environment);
	}

	/**
	 * Builds the same request as the certificate overload, except that subject-id is a string
	 * attribute. Only policy matches using the string data type can therefore match this subject.
	 */
	public RequestCtx createEnableRoleRequest(String domain, String subjectId, String role) throws URISyntaxException {

		// Internal subjects information:
		HashSet subjects = new HashSet();
		HashSet resources = new HashSet();
		HashSet actions = new HashSet();
		HashSet environment = new HashSet();

		// The subject section.
		HashSet subjectL = new HashSet();
		//
		// The attribute subject id.
		URI subjectIdU = new URI("urn:oasis:names:tc:xacml:1.0:subject:subject-id");
		StringAttribute subject = new StringAttribute(subjectId);
		subjectL.add(new Attribute(subjectIdU, null, null, subject));

		// Bind the subject section to the attribute.
		subjects.add(new Subject(subjectL));

		// The resource section.
		//
		// Role
		URI resourceIdU = new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
		AnyURIAttribute resource = new AnyURIAttribute(new RoleValueIdentifier(domain, role).toURI());

		// Bind the resource section to the attribute.
		resources.add(new Attribute(resourceIdU, null, null, resource));

		// The action section.
		URI actionIdU = new URI("urn:oasis:names:tc:xacml:1.0:action:action-id");
		AnyURIAttribute action = new AnyURIAttribute(Assignment.enableRoleActionId);

		// Bind the action section to the attribute.
		actions.add(new Attribute(actionIdU, null, null, action));

		return new RequestCtx(subjects, resources, actions, environment);
	}
}
