/*
 * Wraps an XACML Policy as an RBAC element that holds a target, a set of child elements and a
 * choice between permit-overrides and deny-overrides, and converts it in both directions. parse
 * reads a Policy or PolicyReference, keeps its id, records whether its rule-combining algorithm is
 * permit-overrides, and fills the already set target. It then builds one child per Rule through
 * ReflectionUtil from a caller-supplied class. toPolicyTreeElement rebuilds a Policy from the
 * children with the recorded algorithm. encode writes that rebuilt policy to a stream, or to a
 * file under a directory at a path derived from the identifier.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.Indenter;
import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Rule;
import com.sun.xacml.combine.CombiningAlgorithm;
import com.sun.xacml.combine.DenyOverridesRuleAlg;
import com.sun.xacml.combine.PermitOverridesRuleAlg;
import com.sun.xacml.combine.RuleCombiningAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nbi.util.CollectionUtil;
import nbi.util.ReflectionUtil;
import nbi.xmlsec.xacml.builder.PolicyBuilder;
import nbi.xmlsec.xacml.builder.PolicyReferenceBuilder;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RBACPolicy extends RBACPolicyElement {
  
  static Logger logger = Logger.getLogger(RBACPolicy.class);

  /**
   * Null until the first add that stores a new child, so getElements can return null.
   */
  protected HashSet elements = null;

  /**
   * True rebuilds with permit-overrides and false with deny-overrides; parse overwrites it from
   * the source policy.
   */
  protected boolean permitRule = true;

    protected RBACPolicy() {}

    public RBACPolicy(URI uri)
	    throws ParsingException {
	super(uri);
    }

    public RBACPolicy(Identifier id) {
	super(id);
    }

    /**
     * Each Rule is passed to ReflectionUtil together with elementClass. A child that fails to
     * build is logged and skipped, and parsing goes on. A null elementClass throws on the first
     * Rule, so only a rule-less policy parses without a class.
     */
    protected void parse(PolicyTreeElement element,
    			 Class elementClass)
	throws ParsingException {
	if(element == null) {
	    throw new ParsingException("Tree element is null");
	}
	
	AbstractPolicy policy;
	if ((element instanceof Policy) || (element instanceof PolicyReference)) {
	    policy = (AbstractPolicy) element;
	    setIdentifier(policy.getId());
	    // Any algorithm other than permit-overrides, such as first-applicable, gives false and so
	    // is written back as deny-overrides.
	    boolean permitRule =
		PermitOverridesRuleAlg.algId.equals(policy.getCombiningAlg().getIdentifier().toString());
	    setPermitRule(permitRule);
	}
	else {
	    throw new ParsingException("Unsupported tree element class:" +  element.getClass().getName());	
	}
	
	// The target must already be set, or RBACPolicyElement.parse(Target) throws ParsingException.
	parse(policy.getTarget());
	List rules = policy.getChildren();
	Iterator it = rules.iterator();
	while(it.hasNext()) {
	    Rule rule = (Rule) it.next();
	    if(elementClass != null) {
		try {
		    RBACPolicyElement rbacElement = (RBACPolicyElement) ReflectionUtil.getInstance(
			elementClass.getName(),
			Rule.class,
			rule);
		    add(rbacElement);
		}
		catch(Exception e) {
		  logger.error(e.toString());
		}
	    }
	    else {
		throw new ParsingException("Unexpected policy element of class type" +
		                           rule.getClass().getName() + ".");
	    }
	}
    }

    /**
     * Passes no element class, so a policy with even one rule throws; subclasses supply a class
     * through the protected overload.
     */
    public void parse(PolicyTreeElement element)
	throws ParsingException {
	parse(element, null);
    }
    
    /**
     * The cast means only a rule-combining algorithm is accepted. Each child must yield a Rule,
     * and rule order follows HashSet iteration rather than insertion order.
     */
    protected PolicyTreeElement toPolicyTreeElement(CombiningAlgorithm combAlg) {
	PolicyBuilder builder = new PolicyBuilder(getIdentifier().toURI(),
						(RuleCombiningAlgorithm)combAlg);
	builder.setTarget(getTarget().toTarget());
	if(elements != null) {
	    Iterator it = elements.iterator();
	    while(it.hasNext()) {
		RBACPolicyElement elem = (RBACPolicyElement) it.next();
		builder.add((Rule) elem.toPolicyTreeElement());
	    }
	}
	return builder.getInstance();
    }
    

    public PolicyTreeElement toPolicyTreeElement() {
	if(isPermitRule()) {
	    return toPolicyTreeElement(new PermitOverridesRuleAlg());
	    }
	return toPolicyTreeElement(new DenyOverridesRuleAlg());
    }

    /**
     * The reference carries only the identifier URI; type chooses between a policy reference and a
     * policy-set reference.
     */
    protected PolicyReference toPolicyRerence(int type) {
	return new PolicyReferenceBuilder(getIdentifier().toURI(),
						type).getInstance();
    }

    public PolicyReference toPolicyRerence() {
	return toPolicyRerence(PolicyReference.POLICY_REFERENCE);
    }

    /**
     * Missing parent directories are created first, so a fresh output directory works.
     */
    public void encode(File dir)
	throws IOException {
	File f = getIdentifier().toFile(dir.getPath());
	new File(f.getParent()).mkdirs();
	// Encoded before the file is opened, so a policy that fails to build leaves the file as it was
	// and no stream open.
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	encode(buffer);
	FileUtils.writeByteArrayToFile(f, buffer.toByteArray());
    }

    /**
     * Closes the caller's stream after flushing, so only one policy can be written per stream.
     */
    public void encode(OutputStream out)
	throws IOException {
	
	toPolicyTreeElement().encode(out, new Indenter());
	out.flush();
	out.close();
    }

    public RBACPolicyElement search(RBACPolicyElement e) {
	RBACPolicyElement res = null;
	if(elements!= null) {
	    res = (RBACPolicyElement) CollectionUtil.search(elements, e);
	}
	return res;
    }

    /**
     * Matches on the identifier alone, ignoring the target, and returns the first match or null.
     */
    public RBACPolicyElement search(Identifier id) {
	RBACPolicyElement res = null;
	if(elements!= null) {
	    Iterator it = elements.iterator();
	    while(it.hasNext() && res == null) {
		res = (RBACPolicyElement) it.next();
		if(id.equals(res.getIdentifier()) == false) {
		    res = null;
		}
	    }
	}
	return res;
    }

    /**
     * search goes by equals, which compares identifier and target. An equal child absorbs e
     * through its own add, and that result is returned. A child with the same identifier but a
     * different target is stored separately.
     */
    public boolean add(RBACPolicyElement e) {
	boolean res;
	RBACPolicyElement elem = search(e);
	if(elem != null) {
	    res = elem.add(e);
	}
	else {
	    try {
		elements = (HashSet) CollectionUtil.create(elements,
				HashSet.class);
	    }
	    catch(InstantiationException ie) {
		logger.fatal("The exception " + ie + "should never happen!");
	    }
	    catch(IllegalAccessException iae) {
		logger.fatal("The exception " + iae + "should never happen!");
	    }
	    res = CollectionUtil.add(elements, e);
	}
	return res;
    }

    public boolean remove(RBACPolicyElement e) {
	return CollectionUtil.remove(elements, e);
    }

  /**
   * Compares identifier, target and children but not permitRule, so two policies that differ only
   * in their algorithm are equal.
   */
  public boolean equals(Object obj) {
    boolean ris = false;
    if (obj instanceof RBACPolicy){
      ris =super.equals(obj) & 
          (elements != null ? 
           elements.equals(((RBACPolicy)obj).elements) : 
           ((RBACPolicy)obj).elements == null);
    }
    return ris;
  }

  public Set getElements() {
    return elements;
  }

  public boolean isPermitRule() {
    return permitRule;
  }

  public void setPermitRule(boolean permitRule) {
    this.permitRule = permitRule;
  }

}
