/*
 * Base of the RBAC wrapper elements: it holds an Identifier and an RBACTarget and declares the
 * parse, convert, add and remove operations that subclasses implement. Equality compares both
 * fields, while the hash uses the identifier alone, so equal elements always hash alike.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyTreeElement;
import com.sun.xacml.Target;

import java.net.URI;

public abstract class RBACPolicyElement {

    private Identifier identifier = null;
    private RBACTarget target;

    protected RBACPolicyElement() {}

    public RBACPolicyElement(URI uri)
	    throws ParsingException {
	setIdentifier(uri);
    }

    public RBACPolicyElement(Identifier identifier) {
	setIdentifier(identifier);
    }
    
    public RBACPolicyElement(PolicyTreeElement element)
	    throws ParsingException {
	parse(element);
    }
    
    abstract public void parse(PolicyTreeElement element)
	throws ParsingException;
    
    /**
     * Fills the existing target in place rather than creating one, so setTarget must be called
     * before parsing.
     */
    public void parse(Target targetElement)
	throws ParsingException {
	if(getTarget() == null) {
	    throw new ParsingException("Element's target is null.");
	}
	getTarget().parse(targetElement);
    }

    abstract public PolicyTreeElement toPolicyTreeElement();

    abstract public boolean add(RBACPolicyElement e);

    abstract public boolean remove(RBACPolicyElement e);

    /**
     * Identifier.getInstance can reject the URI with a ParsingException.
     */
    public void setIdentifier(URI uri)
	    throws ParsingException {
	identifier = Identifier.getInstance(uri);
    }

    public void setIdentifier(Identifier identifier) {
	this.identifier = identifier;
    }

    public Identifier getIdentifier() {
	return identifier;
    }
    
    public RBACTarget getTarget() {
	return target;
    }

    public void setTarget(RBACTarget target) {
	this.target = target;
    }

    /**
     * Requires a non-null identifier, so an element has to be given one before it is stored in a
     * hash set.
     */
    public int hashCode() {
	return identifier.hashCode();
    }

    /**
     * A null identifier or target matches only a null on the other side.
     */
    public boolean equals(Object obj) {
	boolean ris = false;
	if(obj instanceof RBACPolicyElement) {
	    ris = (identifier != null ?
		identifier.equals(((RBACPolicyElement) obj).getIdentifier()) :
		((RBACPolicyElement) obj).getIdentifier() == null) &
		(target != null ?
		    target.equals(((RBACPolicyElement) obj).getTarget()) :
		    ((RBACPolicyElement) obj).getTarget() == null);
	}
	return ris;
    }

    /**
     * Requires a non-null identifier.
     */
    public String toString() {
	return getIdentifier().getLabel();
    }

}
