package nbi.xmlsec.xacml.builder;

import java.util.HashMap;

import nbi.util.MapUtil;

import org.apache.log4j.Logger;

/**
 * This factory can be used to register {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
 * java objects. The registered subclasses can be in one of the following
 * maps:
 *
 * <ul>
 *   <li><code>subjectMatchBuilder</code></li>
 *   <li><code>resourceMatchBuilder</code></li>
 *   <li><code>actionMatchBuilder</code></li>
 * </ul>
 *
 * @see nbi.xmlsec.xacml.builder.TargetMatchBuilder
 */
public class TargetMatchBuilderFactory {

    static Logger logger = Logger.getLogger(TargetMatchBuilderFactory.class);

    /**
     * Maps attribute classes to the subject
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} objects returned by
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory#getInstance(int, Object)}.
     */
    HashMap subjectMatchBuilder;

    /**
     * Maps attribute classes to the resource
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} objects returned by
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory#getInstance(int, Object)}.
     */
    HashMap resourceMatchBuilder;

    /**
     * Maps attribute classes to the action
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} objects returned by
     * {@link nbi.xmlsec.xacml.builder.TargetMatchBuilderFactory#getInstance(int, Object)}.
     */
    HashMap actionMatchBuilder;


    /**
     * Looks up the {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * registered for the class of <code>attribute</code> in the map selected
     * by <code>matchType</code> and sets <code>attribute</code> on it.
     *
     * @param matchType The type of the target match that is to be created:
     * <code>0</code> for subject, <code>1</code> for resource or
     * <code>2</code> for action.
     * @param attribute The attribute to set as <i>match value</i> value
     * parameter of the found {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}.
     *
     * @return The registered {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * object, or <code>null</code> if none is registered.
     */
    public TargetMatchBuilder getInstance(int matchType, Object attribute) {

        // Stays null when matchType is not 0, 1 or 2, or when nothing is registered for the
        // attribute's class.
        TargetMatchBuilder targetMatchBuilder = null;

        // Each map is created only by the first registration of its type; a type that was never
        // registered finds nothing.
        switch(matchType) {

        case 0: // subject

            // Keyed by the attribute's exact runtime class, so a subclass of a registered class
            // finds nothing. A null attribute throws NullPointerException here.
            targetMatchBuilder = (TargetMatchBuilder)MapUtil.get(this.subjectMatchBuilder, attribute.getClass());
            break;

        case 1: // resource

            targetMatchBuilder = (TargetMatchBuilder)MapUtil.get(this.resourceMatchBuilder, attribute.getClass());
            break;

        case 2: // action

            targetMatchBuilder = (TargetMatchBuilder)MapUtil.get(this.actionMatchBuilder, attribute.getClass());
            break;
        }
        
        if (targetMatchBuilder != null) {
            // The registered instance itself is returned, not a new one. This call overwrites the
            // value held by any caller that got the same builder from an earlier lookup. The
            // argument's static type is Object, so this binds to setAttribute(Object), never to a
            // subclass overload such as setAttribute(X500Principal).
            targetMatchBuilder.setAttribute(attribute);
        }

        return targetMatchBuilder;
    }

    /**
     * Registers a target match builder for subjects.
     *
     * @param clazz The class of the attribute that can be parameterized
     * by the {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} subclass.
     *
     * @param targetMatchBuilder The {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * subclass.
     */
    public void registerSubjectMatchBuilder(Class clazz,
                                            TargetMatchBuilder targetMatchBuilder) {

        // 0 selects the subject map, the same number getInstance uses for subjects.
        registerTargetMatchBuilder(0,
                                                  clazz,
                                                  targetMatchBuilder);
    }

    /**
     * Registers a target match builder for resources.
     *
     * @param clazz The class of the attribute that can be parameterized
     * by the {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} subclass.
     *
     * @param targetMatchBuilder The {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * subclass.
     */
    public void registerResourceMatchBuilder(Class clazz,
                                            TargetMatchBuilder targetMatchBuilder) {

        registerTargetMatchBuilder(1,
                                   clazz,
                                   targetMatchBuilder);
    }

    /**
     * Registers a target match builder for actions.
     *
     * @param clazz The class of the attribute that can be parameterized
     * by the {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} subclass.
     *
     * @param builder The {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * subclass.
     */
    public void registerActionMatchBuilder(Class clazz,
                                           TargetMatchBuilder builder) {

        registerTargetMatchBuilder(2,
                                   clazz,
                                   builder);
    }

    /**
     * Registers <code>builder</code> in the map specified by
     * <code>matchType</code> under <code>clazz</code>.
     *
     * @param matchType <code>0</code> for subject, <code>1</code> for
     * resource or <code>2</code> for action.
     *
     * @param clazz The attribute class that can be parameterized
     * by the {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder} subclass.
     *
     * @param builder The {@link nbi.xmlsec.xacml.builder.TargetMatchBuilder}
     * subclass to register.
     */
    protected void registerTargetMatchBuilder(int matchType,
                                              Class clazz,
                                              TargetMatchBuilder builder) {

        // Each result of create is stored back, so a map exists from the first registration of its
        // type onward.
        try {
            
            // A matchType other than 0, 1 or 2 registers nothing and reports nothing.
            switch(matchType) {

            case 0: // subject

                this.subjectMatchBuilder = (HashMap)MapUtil.create(subjectMatchBuilder, HashMap.class);

                MapUtil.put(this.subjectMatchBuilder,
                            clazz,
                            builder);
                break;

            case 1: // resource

                this.resourceMatchBuilder = (HashMap)MapUtil.create(resourceMatchBuilder, HashMap.class);

                MapUtil.put(this.resourceMatchBuilder,
                            clazz,
                            builder);
                break;

            case 2: // action

                this.actionMatchBuilder = (HashMap)MapUtil.create(actionMatchBuilder, HashMap.class);

                MapUtil.put(this.actionMatchBuilder,
                            clazz,
                            builder);
                break;
            }
        } catch (InstantiationException ex) {

            // Logged and swallowed. The builder is then not registered and the caller is not told.
            TargetMatchBuilderFactory.logger.fatal("The exception " + ex + "should never happen!");

        } catch (IllegalAccessException ex) {

            TargetMatchBuilderFactory.logger.fatal("The exception " + ex + "should never happen!");
        }
    }

    /**
     * Unregisters the target match builder for subjects.
     *
     * @param clazz The attribute class whose target match builder
     * is to be unregistered.
     */
    public void unregisterSubjectMatchBuilder(Class clazz) {

        unregisterTargetMatchBuilder(0,
                                               clazz);
    }

    /**
     * Unregisters the target match builder for resources.
     *
     * @param clazz The attribute class whose target match builder
     * is to be unregistered.
     */
    public void unregisterResourceMatchBuilder(Class clazz) {

        unregisterTargetMatchBuilder(1,
                                               clazz);
    }

    /**
     * Unregisters the target match builder for actions.
     *
     * @param clazz The attribute class whose target match builder
     * is to be unregistered.
     */
    public void unregisterActionMatchBuilder(Class clazz) {

        unregisterTargetMatchBuilder(2,
                                               clazz);
    }

    /**
     * Unregisters the target match builder in the map specified by
     * <code>matchType</code> for the attribute class <code>clazz</code>.
     *
     * @param matchType <code>0</code> for subject, <code>1</code> for
     * resource or <code>2</code> for action.
     *
     * @param clazz The attribute class whose target match builder
     * is to be unregistered.
     */
    protected void unregisterTargetMatchBuilder(int matchType, Class clazz) {

        // Any matchType other than 0, 1 or 2 is ignored.
        switch(matchType) {

        case 0: // subject

            MapUtil.remove(this.subjectMatchBuilder, clazz);
            break;

        case 1: // resource

            MapUtil.remove(this.resourceMatchBuilder, clazz);
            break;

        case 2: // action

            MapUtil.remove(this.actionMatchBuilder, clazz);
            break;
        }
    }
}
