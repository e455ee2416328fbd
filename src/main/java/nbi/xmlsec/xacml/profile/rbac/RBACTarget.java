/*
 * Holds the subject, resource and action values of an RBAC target as three hash sets, and converts
 * between them and a Sun XACML Target. Values enter through the add overloads or through parse,
 * which reads each TargetMatch of a Target through a parser from parserFactory. toTarget goes the
 * other way and turns every stored value into a match through builderFactory. Each set stays null
 * until a value of its kind is first added, so iterator, toString and equals treat null as "no
 * values of this kind". Both factories are set only by the two-argument constructor.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nbi.util.CollectionUtil;
import nbi.util.StringUtil;
import nbi.xmlsec.xacml.builder.TargetBuilder;
import nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory;
import nbi.xmlsec.xacml.parser.TargetMatchParserFactory;
import nbi.xmlsec.xacml.util.TargetUtil;

import org.apache.log4j.Logger;

public class RBACTarget 
{
    private static final Logger logger = Logger.getLogger(RBACTarget.class);

    /**
     * Each set is created on the first add of its kind. The getters return the set directly, so
     * callers share it with this target.
     */
    private HashSet subjects = null;
    private HashSet resources = null;
    private HashSet actions = null;

    /**
     * Used by toTarget to turn each stored value, with its match type, into something
     * TargetBuilder accepts; parserFactory below does the reverse for parse.
     */
    private TargetMatchBuilderFactory builderFactory = null;
    private TargetMatchParserFactory parserFactory = null;

    /**
     * Leaves both factories null, so parse of a target with matches and toTarget of a target with
     * values cannot work on such an instance; RoleAssignmentPolicy creates its targets this way.
     */
    protected RBACTarget() {}

    protected RBACTarget(TargetMatchBuilderFactory builderFactory, TargetMatchParserFactory parserFactory) 
    {
        this.builderFactory = builderFactory;
        this.parserFactory = parserFactory;
    }
    
    /**
     * Adds one value to the set that targetType selects, which is one of TargetMatch.SUBJECT,
     * RESOURCE or ACTION. Any other type returns false and touches no set. For a valid type, the
     * result is what CollectionUtil.add reports for the chosen set.
     */
    protected boolean add(Object attribute, int targetType) {
    	boolean added = true;
        
    	// Make sure the needed data structure is initialized.
        try {
        	switch(targetType) {
        	case TargetMatch.SUBJECT:
        		subjects = (HashSet)CollectionUtil.create(subjects, HashSet.class);
        		break;
            	
        	case TargetMatch.RESOURCE:
        		resources = (HashSet)CollectionUtil.create(resources, HashSet.class);
        		break;
            	
        	case TargetMatch.ACTION:
        		actions = (HashSet)CollectionUtil.create(actions, HashSet.class);
        		break;
            		
        	default:
        		// An unknown type marks the call failed here, so the insert switch below is
        		// skipped entirely.
        		added = false;
        	}
        }
        catch(InstantiationException ie) {
        	logger.fatal("The exception " + ie + "should never happen!");
        }
        catch (IllegalAccessException iae) {
        	logger.fatal("The exception " + iae + "should never happen!");
        }
        
        // Insert the element, if the correctness of the parameters is assured.
        if (added) {
        	switch(targetType) {
        	case TargetMatch.SUBJECT:
        		added = CollectionUtil.add(subjects, attribute);
        		break;
            	
        	case TargetMatch.RESOURCE:
        		added = CollectionUtil.add(resources, attribute);
        		break;
            	
        	case TargetMatch.ACTION:
        		added = CollectionUtil.add(actions, attribute);
        		break;
            		
        	default:
        		added = false;
        	}
        }

    	return added;
    }
    
    /**
     * Works like the single-value add, but merges every element of attributes into the chosen set
     * through CollectionUtil.addAll instead of storing the set as one element.
     */
    protected boolean add(Set attributes, int targetType) {
    	boolean added = true;
        
    	// Make sure the needed data structure is initialized.
        try {
        	switch(targetType) {
        	case TargetMatch.SUBJECT:
        		subjects = (HashSet)CollectionUtil.create(subjects, HashSet.class);
        		break;
            	
        	case TargetMatch.RESOURCE:
        		resources = (HashSet)CollectionUtil.create(resources, HashSet.class);
        		break;
            	
        	case TargetMatch.ACTION:
        		actions = (HashSet)CollectionUtil.create(actions, HashSet.class);
        		break;
            		
        	default:
        		added = false;
        	}
        }
        catch(InstantiationException ie) {
        	logger.fatal("The exception " + ie + "should never happen!");
        }
        catch (IllegalAccessException iae) {
        	logger.fatal("The exception " + iae + "should never happen!");
        }
        
        // Insert the elements, if the correctness of the parameters is assured.
        if (added) {
        	switch(targetType) {
        	case TargetMatch.SUBJECT:
        		added = CollectionUtil.addAll(subjects, attributes);
        		break;
            	
        	case TargetMatch.RESOURCE:
        		added = CollectionUtil.addAll(resources, attributes);
        		break;
            	
        	case TargetMatch.ACTION:
        		added = CollectionUtil.addAll(actions, attributes);
        		break;
            		
        	default:
        		added = false;
        	}
        }

    	return added;
    }

    /**
     * Merges all three sets of another target into this one. The getters are typed HashSet, so
     * Java picks the Set overloads here and adds the other target's elements, not its sets. The
     * non-short-circuit | runs all three merges even after one succeeds, and the result is true
     * when any of them reports true.
     */
    public boolean add(RBACTarget target) 
    {
        boolean added = false;

        added  = addSubject(target.getSubjects());
        added |= addResource(target.getResources());
        added |= addAction(target.getActions());

        return added;
    }

    /**
     * Mirrors add(RBACTarget): it removes the other target's elements from each set, runs all
     * three removals, and returns true if any of them reports true.
     */
    public boolean remove(RBACTarget target) 
    {
        boolean removed = false;

        removed  = removeSubject(target.getSubjects());
        removed |= removeResource(target.getResources());
        removed |= removeAction(target.getActions());

        return removed;
    }

    public boolean addSubject(Object subject) 
    {
        return add(subject, TargetMatch.SUBJECT);
    }

    public boolean addResource(Object resource) 
    {
        return add(resource, TargetMatch.RESOURCE);
    }

    public boolean addAction(Object action) 
    {
        return add(action, TargetMatch.ACTION);
    }

    /**
     * Passing a Set here adds its elements one by one. To store a set as a single value, the
     * caller must pass it with static type Object, which selects addSubject(Object).
     */
    public boolean addSubject(Set subjects) 
    {
        return add(subjects, TargetMatch.SUBJECT);
    }

    public boolean addResource(Set resources) 
    {
        return add(resources, TargetMatch.RESOURCE);
    }

    public boolean addAction(Set actions) 
    {
        return add(actions, TargetMatch.ACTION);
    }


    /**
     * The remove overloads mirror the add overloads: an Object is removed as one value, while a
     * Set removes each of its elements.
     */
    public boolean removeSubject(Object subject) 
    {
        return remove(subject, TargetMatch.SUBJECT);
    }

    public boolean removeResource(Object resource) 
    {
        return remove(resource, TargetMatch.RESOURCE);
    }

    public boolean removeAction(Object action) 
    {
        return remove(action, TargetMatch.ACTION);
    }

    public boolean removeSubject(Set subjects) 
    {
        return remove(subjects, TargetMatch.SUBJECT);
    }

    public boolean removeResource(Set resources) 
    {
        return remove(resources, TargetMatch.RESOURCE);
    }

    public boolean removeAction(Set actions) 
    {
        return remove(actions, TargetMatch.ACTION);
    }
    
    /**
     * Removes one value from the set that targetType selects; an unknown type returns false. The
     * set is not created here, so it is still null when nothing of that kind was ever added, and
     * the result then rests on CollectionUtil.remove.
     */
    protected boolean remove(Object attribute, int targetType) {
    	boolean removed = true;
        switch(targetType) {
        case TargetMatch.SUBJECT:
        	removed = CollectionUtil.remove(subjects, attribute);
        	break;
        	
        case TargetMatch.RESOURCE:
        	removed = CollectionUtil.remove(resources, attribute);
        	break;
        	
        case TargetMatch.ACTION:
        	removed = CollectionUtil.remove(actions, attribute);
        	break;
        	
        default:
        	removed = false;
        }
        return removed;
    }
    
    /**
     * Set form of remove; it calls CollectionUtil.removeAll on the chosen set.
     */
    protected boolean remove(Set attributes, int targetType) {
    	boolean removed = true;
        switch(targetType) {
        case TargetMatch.SUBJECT:
        	removed = CollectionUtil.removeAll(subjects, attributes);
        	break;
        	
        case TargetMatch.RESOURCE:
        	removed = CollectionUtil.removeAll(resources, attributes);
        	break;
        	
        case TargetMatch.ACTION:
        	removed = CollectionUtil.removeAll(actions, attributes);
        	break;
        	
        default:
        	removed = false;
        }
        return removed;
    }

    /**
     * Only the contents are handed to CollectionUtil.clear. The field is not set back to null, so
     * the set object stays in place.
     */
    public void clearSubjects() 
    {
        CollectionUtil.clear(subjects);
    }

    public void clearResources() 
    {
        CollectionUtil.clear(resources);
    }

    public void clearActions() 
    {
        CollectionUtil.clear(actions);
    }

    public void clearAll() 
    {
        clearSubjects();
        clearResources();
        clearActions();
    }

    /**
     * Returns an iterator over the chosen set, or null when that set has not been created yet or
     * targetType is not one of the three kinds. Every caller must therefore check for null before
     * using it.
     */
    protected Iterator iterator(int targetType) 
    {
        Iterator itr = null;

        switch(targetType) {
        case TargetMatch.SUBJECT:
            itr = subjects != null ? subjects.iterator() : null;
            break;

        case TargetMatch.RESOURCE:
            itr = resources != null ? resources.iterator() : null;
            break;

        case TargetMatch.ACTION:
            itr = actions != null ? actions.iterator() : null;
        }

        return itr;
    }

    protected Iterator subjectIterator() 
    {
        return iterator(TargetMatch.SUBJECT);
    }

    protected Iterator resourceIterator() 
    {
        return iterator(TargetMatch.RESOURCE);
    }

    protected Iterator actionIterator() 
    {
        return iterator(TargetMatch.ACTION);
    }

    /**
     * Builds a Sun XACML Target by handing every subject, then resource, then action value to
     * builderFactory with its match type, and adding each result to one TargetBuilder. A kind
     * whose set was never created contributes no matches. builderFactory is dereferenced only when
     * some set holds values.
     */
    public Target toTarget()    
    {
        Iterator itr = null;
        TargetBuilder builder = new TargetBuilder();

        // Handling the subject matches.
        itr = subjectIterator();
        // A null iterator means the set was never created, so the loop is skipped.
        while (itr != null && itr.hasNext()) {
            builder.add(builderFactory.getInstance(TargetMatch.SUBJECT, itr.next()));
        }

        // Handling the resource matches.
        itr = resourceIterator();
        while (itr != null && itr.hasNext()) {
            builder.add(builderFactory.getInstance(TargetMatch.RESOURCE, itr.next()));
        }

        // Handling the action matches.
        itr = actionIterator();
        while (itr != null && itr.hasNext()) {
            builder.add(builderFactory.getInstance(TargetMatch.ACTION, itr.next()));
        }

        return builder.getInstance();
    }

    /**
     * Reads the subject, resource and action matches of target in that order. Each match is turned
     * into a value through a parser from parserFactory and added to the matching set. Values are
     * added to whatever is already stored, and nothing is cleared first. A ParsingException raised
     * partway leaves the values added before it in place.
     */
    public void parse(Target target)
        throws ParsingException
    {

        // Parse the subject list.
        List subjectList = TargetUtil.getTargetMatchList(target, TargetMatch.SUBJECT);
        // A null list means the target has no matches of this kind.
        if (subjectList != null) {
            Iterator itr = subjectList.iterator();
            while (itr.hasNext()) {
                addSubject(parserFactory.getInstance(TargetMatch.SUBJECT, (TargetMatch)itr.next()).parseMatchValue());
            }
        }

        // Parse the resource list.
        List resourceList = TargetUtil.getTargetMatchList(target, TargetMatch.RESOURCE);
        if (resourceList != null) {
            Iterator itr = resourceList.iterator();
            while (itr.hasNext()) {
                addResource(parserFactory.getInstance(TargetMatch.RESOURCE, (TargetMatch)itr.next()).parseMatchValue());
            }
        }

        // Parse the action list.
        List actionList = TargetUtil.getTargetMatchList(target, TargetMatch.ACTION);
        if (actionList != null) {
            Iterator itr = actionList.iterator();
            while (itr.hasNext()) {
                addAction(parserFactory.getInstance(TargetMatch.ACTION, (TargetMatch)itr.next()).parseMatchValue());
            }
        }
    }

    /**
     * Returns the field itself, which is null before the first action add. Changes the caller
     * makes to the set alter this target.
     */
    public HashSet getActions() 
    {
        return actions;
    }

    public HashSet getResources() 
    {
        return resources;
    }

    public HashSet getSubjects() 
    {
        return subjects;
    }

    /**
     * True when both sides are null or both hold equal sets. A null set and an empty set therefore
     * count as different.
     */
    public boolean equalsSubjects(Object subjects)
    {
        return (this.subjects != null ? this.subjects.equals(subjects) : subjects == null);
    }

    public boolean equalsResources(Object resources)
    {
        return (this.resources != null ? this.resources.equals(resources) : resources == null);
    }

    public boolean equalsActions(Object actions)
    {
        return (this.actions != null ? this.actions.equals(actions) : actions == null);
    }

    /**
     * Compares the three sets pairwise through the equalsX methods. The & operator evaluates all
     * three but gives the same result as &&. Anything that is not an RBACTarget, null included, is
     * unequal.
     */
    public boolean equals(Object object)
    {
        boolean  equal = false;

        if (object instanceof RBACTarget) {
            equal =   equalsSubjects(((RBACTarget)object).getSubjects())
                    & equalsResources(((RBACTarget)object).getResources())
                    & equalsActions(((RBACTarget)object).getActions());
        }
        return equal;
    }

    /**
     * Agrees with equals: built from the three sets, a null set counting as 0.
     */
    public int hashCode()
    {
        // Resources are weighted by 31 and actions by 961 (31 times 31), so moving a set to
        // another kind usually changes the hash. For example, subjects with hash 5 and no other
        // sets give 5, while the same set held as resources gives 155.
        return (subjects != null ? subjects.hashCode() : 0) + 31 * (resources != null ? resources.hashCode() : 0) + 961 * (actions != null ? actions.hashCode() : 0);
    }

    /**
     * Renders one kind as a header line with the count and the plural name, then a row of '=' five
     * longer than the name, then one value per line. For example, two subjects give "2 subjects ",
     * then twelve '=' signs, then the two values. A kind with no set prints a single "no subjects"
     * (or resources, actions) line.
     */
    protected StringBuffer targetSetToStringBuffer(int targetType)
    {
        StringBuffer  buffer = new StringBuffer();
        String        targetTypeName = null;
        HashSet       targetSet = null;
        Iterator      targetSetIterator = null;

        switch(targetType) {
        case TargetMatch.SUBJECT:
            targetTypeName = "subject";
            targetSet = getSubjects();
            targetSetIterator = subjectIterator();
            break;

        case TargetMatch.RESOURCE:
            targetTypeName = "resource";
            targetSet = getResources();
            targetSetIterator = resourceIterator();
            break;

        case TargetMatch.ACTION:
            targetTypeName = "action";
            targetSet = getActions();
            targetSetIterator = actionIterator();
            break;
        }

        if (targetSet == null) {
            buffer.append("no " + targetTypeName + "s");
            buffer.append(StringUtil.lineSeparator);
        }
        else {
            buffer.append(targetSet.size());
            buffer.append(" ");
            buffer.append(targetTypeName + "s ");
            buffer.append(StringUtil.lineSeparator);
            for (int index = 0; index < targetTypeName.length() + 5; index++) {
                buffer.append("=");
            }
            buffer.append(StringUtil.lineSeparator);
            // The iterator cannot be null here, because it comes from the same set that was just
            // found non-null.
            while (targetSetIterator.hasNext()) {
                buffer.append(targetSetIterator.next().toString());
                buffer.append(StringUtil.lineSeparator);
            }
        }

        return buffer;
    }

    /**
     * Joins the subject, resource and action sections in that order; each section ends with a line
     * separator.
     */
    public String toString()
    {
        StringBuffer   buffer = new StringBuffer();

        buffer.append(targetSetToStringBuffer(TargetMatch.SUBJECT));
        buffer.append(targetSetToStringBuffer(TargetMatch.RESOURCE));
        buffer.append(targetSetToStringBuffer(TargetMatch.ACTION));

        return buffer.toString();
    }
}
