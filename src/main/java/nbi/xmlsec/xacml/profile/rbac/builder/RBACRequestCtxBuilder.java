/*
 * Adds RBAC request pieces to an XACML request context by turning plain identifiers into sunxacml
 * attributes and handing them to the inherited add and remove methods. Each role becomes its own
 * Subject holding one anyURI attribute under the XACML 2.0 role id, the same id
 * RolePolicySetSubjectAttributeDesignatorBuilder designates. Resources and actions become string
 * attributes under the standard resource-id and action-id ids. Issuer and issue instant are left
 * null in every attribute, and each remove method builds its value the same way as its add
 * counterpart.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.Subject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nbi.xmlsec.xacml.builder.RequestCtxBuilder;
import nbi.xmlsec.xacml.profile.rbac.RoleAssignmentPolicyIdentifier;
import nbi.xmlsec.xacml.profile.rbac.RoleValueIdentifier;

import org.apache.log4j.Logger;

public class RBACRequestCtxBuilder extends RequestCtxBuilder {
	static Logger logger = Logger.getLogger(RBACRequestCtxBuilder.class);

	public boolean addRole(RoleAssignmentPolicyIdentifier rid) {
		Set<Attribute> subjectAttributes = new HashSet<Attribute>();
		URI uriId = null;
		try {
			// The literal parses, so the catch is not reached; if it were, uriId would stay null.
			uriId = new URI("urn:oasis:names:tc:xacml:2.0:subject:role");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		// The role URI comes from the identifier's domain and label through RoleValueIdentifier,
		// the same type RoleResourceMatchBuilder turns into anyURI values.
		AnyURIAttribute value = new AnyURIAttribute(new RoleValueIdentifier(rid.getDomain(),rid.getLabel()).toURI());
		Attribute attr = new Attribute(uriId,null,null,value);
		subjectAttributes.add(attr);
		// Returns whatever the inherited add reports for the new Subject.
		return add(new Subject(subjectAttributes));
	}
	
	/**
	 * Adds roles in iteration order and stops at the first false; roles added before it stay
	 * added. An empty set returns true, and every element must be a RoleAssignmentPolicyIdentifier
	 * or the cast throws ClassCastException.
	 */
	public boolean addRoles(Set roles) {
		boolean retValue = true;
		Iterator iter = roles.iterator();
		while(retValue && iter.hasNext()) {
			retValue=retValue&& addRole((RoleAssignmentPolicyIdentifier) iter.next());
		}
		return retValue;
	}
	
	/**
	 * Builds a Subject with the same single attribute addRole would create and passes it to the
	 * inherited remove.
	 */
	public boolean removeRole(RoleAssignmentPolicyIdentifier rid) {
		Set<Attribute> subjectAttributes = new HashSet<Attribute>();
		URI uriId = null;
		try {
			uriId = new URI("urn:oasis:names:tc:xacml:2.0:subject:role");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		AnyURIAttribute value = new AnyURIAttribute(new RoleValueIdentifier(rid.getDomain(),rid.getLabel()).toURI());
		Attribute attr = new Attribute(uriId,null,null,value);
		subjectAttributes.add(attr);
		return remove(new Subject(subjectAttributes));
	}
	
	public boolean addResource(String resourceId) {
		URI uriId = null;
		try {
			uriId = new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		// Resource ids are sent as string values, the string type a PermissionMatchBuilder pattern
		// can target.
		StringAttribute value = new StringAttribute(resourceId);
		Attribute attr = new Attribute(uriId,null,null,value);
		// This call resolves to the inherited overload taking an Attribute, not to this method.
		return addResource(attr);
	}
	
	public boolean removeResource(String resourceId) {
		URI uriId = null;
		try {
			uriId = new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		StringAttribute value = new StringAttribute(resourceId);
		Attribute attr = new Attribute(uriId,null,null,value);
		return removeResource(attr);
	}
	
	public boolean addAction(String actionId) {
		URI uriId = null;
		try {
			uriId = new URI("urn:oasis:names:tc:xacml:1.0:action:action-id");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		StringAttribute value = new StringAttribute(actionId);
		Attribute attr = new Attribute(uriId,null,null,value);
		// This also goes to the inherited Attribute overload; removeResource and removeAction
		// delegate the same way.
		return addAction(attr);
	}
	
	public boolean removeAction(String actionId) {
		URI uriId = null;
		try {
			uriId = new URI("urn:oasis:names:tc:xacml:1.0:action:action-id");
		} catch (URISyntaxException e) {
			logger.fatal("The exception "+e+"should never happen!");
		}
		StringAttribute value = new StringAttribute(actionId);
		Attribute attr = new Attribute(uriId,null,null,value);
		return removeAction(attr);
	}

}
