package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ConfigurationStore;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.SelectorModule;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nbi.util.ReflectionUtil;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class RBACPDP {
    
	/**
	 * {@link Logger} of this class
	 */
	static Logger logger = Logger.getLogger(RBACPDP.class);
    
    /**
	 * @see {@link Configuration}
	 */
	Configuration config;

	/**
	 * @see {@link PolicyManager}
	 */
	PolicyManager polMgr;

    /**
	 * @see {@link PDP}
	 */
    PDP pdp;
    
    /**
	 * Contains {@linkplain Result}s as values, keys = {@linkplain List}s of the role identifier, resource ID and action ID 
	 */
	HashMap results = new HashMap();    

    /**
     * @throws Exception
     */
    public RBACPDP() throws Exception {
    	// polMgr and config stay null with this constructor, so reset() cannot be used. evaluate
    	// works against the default PDP configuration.
    	ConfigurationStore configurationStore = new ConfigurationStore();    
    	configurationStore.useDefaultFactories();
	    PDPConfig pdpConfig = configurationStore.getDefaultPDPConfig();
		pdp = new PDP(pdpConfig);
	}

	/**
	 * @param config {@link Configuration}
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public RBACPDP(Configuration config) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
		this.config = config;
		// config must be assigned first, because reset reads it.
		reset();
	}
 
	/**
	 * Instanciate/Initialize {@link #polMgr}, the attribute finder modules and {@link #pdp}
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	protected void reset() throws IllegalArgumentException, SecurityException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {    
		// Create instance of PolicyManager
		this.polMgr = (PolicyManager) ReflectionUtil.getInstance(config.getString("PolicyManager[@class]"), Configuration.class, config.subset("PolicyManager"));
	    // (Re-)create Modules
		CurrentEnvModule currentEnvModule = new CurrentEnvModule();
		SelectorModule selectorModule = new SelectorModule();
		// AttributeFinder asks its modules in list order, so the current environment module is
		// tried before the selector module.
		List attrFinderModules = new ArrayList();
		attrFinderModules.add(currentEnvModule);
		attrFinderModules.add(selectorModule);
		AttributeFinder attrFinder = new AttributeFinder();
		attrFinder.setModules(attrFinderModules);

		// PDP
		pdp = new PDP(new PDPConfig(attrFinder,this.polMgr.getPolicyFinder(), null));
	}
	
	/**
	 * @param request {@linkplain RequestCtx}
	 * @return {@linkplain Result}
	 */
	public Result evaluate(RequestCtx request) {
		ResponseCtx responseCtx = pdp.evaluate(request);
		// Only the first Result is returned; a request for a single resource yields exactly one.
		return (Result) responseCtx.getResults().toArray()[0];
	}
	
	/**
	 * Iterates through all role assignment identifiers and evaluates a request based on resourceId and actionId, with each role assignment identifier as subject role.
	 * @param roles {@linkplain Set}
	 * @param resourceId {@linkplain Object#toString()} of the protectable XACML-RBAC resource. 
	 * @param actionId {@linkplain Object#toString()} of the protectable XACML-RBAC action.
	 * @return true if one of the roles is permitted.
	 * @see {@link RequestCtx}
	 */
	public boolean evaluate(Set roles, String resourceId, String actionId) {
		// Stays false for an empty set, when no role gets Permit, or on a URISyntaxException.
		boolean result = false;
		Iterator iter = roles.iterator();
		RequestCtx laRequest = null; // only creates a new request for the first role. replaces the assigned subject for each iteration.
		try {
			// Every element of roles must be a RoleAssignmentPolicyIdentifier; otherwise a
			// ClassCastException leaves this method.
			while(iter.hasNext()) {
				// Create a new request for every subject:id(role assignment identifier) 
				RoleAssignmentPolicyIdentifier roleId = (RoleAssignmentPolicyIdentifier) iter.next();
				// check if request is in the cache for this subject:id
				List hkey = Arrays.asList(new Object[] {roleId, resourceId, actionId});
				// The key holds the role identifier, resource and action themselves, so only an equal
				// request finds the entry. Every decision is cached, Permit or not, and entries are
				// never removed, not even by reset().
				Result laResult = (Result) results.get(hkey);
				if (laResult == null) {
					// no request in the cache for this subject:id	
					if(laRequest == null) {
						laRequest = createRequest(roleId, resourceId, actionId);
					} else {
						// Resource and action are the same for all roles, so only the subject is
						// swapped.
						laRequest = modifyRequest(laRequest, roleId, null, null);
					}
					laResult = evaluate(laRequest);
					results.put(hkey, laResult);
				}
				if (laResult.getDecision() == Result.DECISION_PERMIT) {
					return true;
				} else {
					// Logged as DENY for any decision other than Permit, including NotApplicable
					// and Indeterminate.
					logger.info("DENY " + actionId + " on " + resourceId + " for role " + roleId);			
				}
			}
		} catch (URISyntaxException urie) {
			// The remaining roles are not evaluated.
			logger.error("evaluate(Set,String,String: " + urie.getMessage());
		}
		return result;
	}

	/**
	 * Replaces the subjects, resource and action of a given {@linkplain RequestCtx} where the corresponding argument is not null.
	 * @param requestCtx
	 * @param roleId
	 * @param resourceId
	 * @param actionId
	 * @return {@linkplain RequestCtx}
	 * @throws URISyntaxException
	 */
	public RequestCtx modifyRequest(RequestCtx requestCtx, RoleAssignmentPolicyIdentifier roleId, String resourceId, String actionId) throws URISyntaxException {
		// A null request is returned as null.
		if (requestCtx != null) {
			// copy request
			java.util.Set subjectSet = requestCtx.getSubjects();
			java.util.Set resourceSet = requestCtx.getResource();
			java.util.Set actionSet = requestCtx.getAction();
			java.util.Set environmentSet = requestCtx.getEnvironmentAttributes();
			// modify set
			if (roleId != null) {
				subjectSet = createSubject(roleId);
			}
			if (resourceId != null) {
				resourceSet = createResource(resourceId);
			}
			if (actionId != null) {
				actionSet = createAction(actionId);
			}
			// recreate LaRequest
			requestCtx = new RequestCtx(subjectSet,resourceSet,actionSet,environmentSet);
		}
		return requestCtx;
	}

	/**
	 * Creates a subject{@linkplain Set} with a role attribute built from the domain and label of the role assignment identifier. 
	 * @param roleId identifier for a {@linkplain RoleAssignmentPolicy}
	 * @return {@linkplain Set}
	 * @throws URISyntaxException
	 * @see {@link RoleValueIdentifier#toURI()}
	 */
	public java.util.Set createSubject(RoleAssignmentPolicyIdentifier roleId) throws URISyntaxException {
		// One Subject holding one role attribute. The single-argument Subject constructor uses the
		// default access-subject category.
		java.util.HashSet subjectSet = new java.util.HashSet();
		java.util.HashSet roleSet = new java.util.HashSet(); // subject
		URI role = new URI("urn:oasis:names:tc:xacml:2.0:subject:role");
		// Only the domain and label of the assignment identifier go into the role value, so
		// identifiers sharing both produce the same subject.
		AnyURIAttribute value = new AnyURIAttribute(new RoleValueIdentifier(roleId.getDomain(), roleId.getLabel()).toURI());
		roleSet.add(new Attribute(role, null, null, value));
		subjectSet.add(new Subject(roleSet));		
		return subjectSet;
	}

	/**
	 * Creates a resource{@linkplain Set} with a resource-id attribute.
	 * @param resourceId 
	 * @return {@linkplain Set}
	 * @throws URISyntaxException
	 */
	public java.util.Set createResource(String resourceId) throws URISyntaxException {
		java.util.HashSet resourceSet = new java.util.HashSet(); // resource
		URI resourceIdNS = new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
		// The resource id is sent as a string value, so policy matches must compare it as a
		// string.
		StringAttribute resource = new StringAttribute(resourceId);
		resourceSet.add(new Attribute(resourceIdNS, null, null, resource));
		return resourceSet;		
	}

	/**
	 * Creates an action{@linkplain Set} with an action-id attribute.
	 * @param actionId {@linkplain Object#toString()} 
	 * @return {@linkplain java.util.HashSet}
	 * @throws URISyntaxException
	 */
	public java.util.Set createAction(String actionId) throws URISyntaxException {
		java.util.HashSet actionSet = new java.util.HashSet(); // action
		URI actionIdNS = new URI("urn:oasis:names:tc:xacml:1.0:action:action-id");
		// Likewise the action id is sent as a string value.
		StringAttribute action = new StringAttribute(actionId);
		actionSet.add(new Attribute(actionIdNS, null, null, action));
		return actionSet;
	}
	
	/**
	 * Creates a {@linkplain RequestCtx} from {@linkplain #createSubject(RoleAssignmentPolicyIdentifier)},
	 * {@linkplain #createResource(String)}, {@linkplain #createAction(String)} and an empty environment.
	 * @param roleId
	 * @param resourceId
	 * @param actionId
	 * @return {@linkplain RequestCtx}
	 * @throws URISyntaxException
	 */
	public RequestCtx createRequest(RoleAssignmentPolicyIdentifier roleId, String resourceId, String actionId) throws URISyntaxException {
		// Left empty; CurrentEnvModule supplies the current time, date and dateTime when a policy
		// asks for them.
		java.util.HashSet environmentSet = new java.util.HashSet(); // environment
		return new RequestCtx(createSubject(roleId), createResource(resourceId), createAction(actionId), environmentSet);
	}
}
