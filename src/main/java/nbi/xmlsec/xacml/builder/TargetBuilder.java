package nbi.xmlsec.xacml.builder;

import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;

import java.util.ArrayList;
import java.util.List;

import nbi.util.CollectionUtil;

import org.apache.log4j.Logger;

/**
 * Builds a {@link com.sun.xacml.Target} java object.
 */
public class TargetBuilder implements XACMLObjectBuilder {

    static Logger logger = Logger.getLogger(TargetBuilder.class);

    /**
     * Match sets for the subjects of the built target.
     */
    List subjects = null;

    /**
     * Match sets for the resources of the built target.
     */
    List resources = null;

    /**
     * Match sets for the actions of the built target.
     */
    List actions = null;


    /**
     * Creates and returns an instance of {@link com.sun.xacml.Target}.
     * @return A {@link com.sun.xacml.Target} java object.
     */
    public Target getInstance() {
        // Each category list is passed as it stands, so a category to which no match was ever
        // added is still null here.
        return new Target(subjects, resources, actions);
    }

    /**
     * Adds a {@link com.sun.xacml.TargetMatch} object to the built
     * {@link com.sun.xacml.Target} object.
     *
     * @param targetMatch {@link com.sun.xacml.TargetMatch} object to add.
     *
     * @return <code>true</code> if success in adding the target match object;
     * <code>false</code> otherwise;
     */
    public boolean add(TargetMatch targetMatch) {

        // Stays false if wrapping the match in its match set or appending that set to the category
        // list does not succeed.
        boolean result = false;

        try {

            // Types 0, 1 and 2 select the subject, resource and action lists. Any other type
            // throws IllegalArgumentException before anything is added.
            switch (targetMatch.getType()) {

            case TargetMatch.SUBJECT:

                // The result is stored back into the field, so the list that create returns is the
                // one the later add writes to.
                subjects = (List)CollectionUtil.create(subjects, ArrayList.class);
                break;

            case TargetMatch.RESOURCE:

                resources = (List)CollectionUtil.create(resources, ArrayList.class);

                break;

            case TargetMatch.ACTION:

                actions = (List)CollectionUtil.create(actions, ArrayList.class);
                break;

            default:

                throw new IllegalArgumentException("Parameter is not a target match");
            }
        } catch (InstantiationException ex) {

            // Logged and swallowed; the method still goes on to build and add the match set below.
            TargetBuilder.logger.fatal("The exception " + ex + "should never happen!");

        } catch (IllegalAccessException ex) {

            TargetBuilder.logger.fatal("The exception " + ex + "should never happen!");
        }

        // Each match gets its own one-element match set, so two matches of the same type added one
        // after the other land in separate sets, not in one combined set.
        ArrayList matchSet = new ArrayList(1);

        if (CollectionUtil.add(matchSet,targetMatch)) {

            // No default is needed here because the first switch has already thrown for any other
            // type.
            switch (targetMatch.getType()) {

            case TargetMatch.SUBJECT:

                result = CollectionUtil.add(subjects,matchSet);
                break;

            case TargetMatch.RESOURCE:

                result = CollectionUtil.add(resources,matchSet);
                break;

            case TargetMatch.ACTION:

                result = CollectionUtil.add(actions,matchSet);
                break;
            }
        }

        return result;
    }

    /**
     * Adds a {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} object to
     * the built {@link com.sun.xacml.Target} object.
     *
     * @param targetMatchBuilder {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * object to add.
     *
     * @return <code>true</code> if success in adding the target match builder
     * object; <code>false</code> otherwise.
     */
    public boolean add(TargetMatchBuilder targetMatchBuilder) {

        // The TargetMatch is built from the builder's function, evaluatable and value as they
        // stand at this call.
        return add(targetMatchBuilder.getInstance());
    }
}
