package nbi.xmlsec.xacml.parser;

import com.sun.xacml.TargetMatch;

import java.net.URI;
import java.util.HashMap;

import nbi.util.MapUtil;

import org.apache.log4j.Logger;

/**
 * This factory can be used to register {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
 * java objects. The registered sub-classes can be in one of the following
 * maps:
 *
 * <ul>
 *   <li><code>subjectMatchParser</code></li>
 *   <li><code>resourceMatchParser</code></li>
 *   <li><code>actionMatchParser</code></li>
 * </ul>
 */
public class TargetMatchParserFactory {

    static Logger logger = Logger.getLogger(TargetMatchParserFactory.class);

    /**
     * Maps match value type URIs to the subject
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParser} objects returned by
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParserFactory#getInstance(int, TargetMatch)}.
     */
    HashMap subjectMatchParser;

    /**
     * Maps match value type URIs to the resource
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParser} objects returned by
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParserFactory#getInstance(int, TargetMatch)}.
     */
    HashMap resourceMatchParser;

    /**
     * Maps match value type URIs to the action
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParser} objects returned by
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParserFactory#getInstance(int, TargetMatch)}.
     */
    HashMap actionMatchParser;

    /**
     * Looks up the {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * registered for the type of the <i>match value</i> of
     * <code>targetMatch</code> in the map selected by <code>matchType</code>.
     *
     * @param matchType The type of the target match:
     * <code>0</code> for subject, <code>1</code> for resource or
     * <code>2</code> for action.
     * @param targetMatch The target match object to set as parameter to
     * {@link nbi.xmlsec.xacml.parser.TargetMatchParser#setTargetMatch(TargetMatch)}
     * of the found {@link nbi.xmlsec.xacml.parser.TargetMatchParser}.
     *
     * @return The registered {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * object with <code>targetMatch</code> set, or <code>null</code> if none
     * is registered.
     */
    public TargetMatchParser getInstance(int matchType, TargetMatch targetMatch) {

        // Stays null when matchType is not 0, 1 or 2, or when no parser is registered for the
        // value's type.
        TargetMatchParser targetMatchParser = null;

        // Each map exists only after the first registration of its type; a type that was never
        // registered finds nothing.
        switch(matchType) {

        case 0: // subject

            // Keyed by the match value's data-type URI, so the registered key must equal the URI
            // the parser itself checks, for example the x500Name data-type URN for
            // X500NameMatchParser. A null targetMatch throws NullPointerException.
            targetMatchParser = (TargetMatchParser)MapUtil.get(this.subjectMatchParser, targetMatch.getMatchValue().getType());
            break;

        case 1: // resource

            targetMatchParser = (TargetMatchParser)MapUtil.get(this.resourceMatchParser, targetMatch.getMatchValue().getType());
            break;

        case 2: // action

            targetMatchParser = (TargetMatchParser)MapUtil.get(this.actionMatchParser, targetMatch.getMatchValue().getType());
            break;
        }
        
        if (targetMatchParser != null) {
            // The registered parser instance is returned, not a copy. This call replaces the match
            // that an earlier caller holding the same parser will parse next.
            targetMatchParser.setTargetMatch(targetMatch);
        }

        return targetMatchParser;
    }

    /**
     * Registers a target match parser for subjects.
     *
     * @param typeURI The type URI of the target match attribute.
     *
     * @param targetMatchParser The {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * subclass.
     */
    public void registerSubjectMatchParser(URI typeURI,
                                           TargetMatchParser targetMatchParser) {

        // 0 selects the subject map, the same number getInstance uses for subjects.
        registerTargetMatchParser(0,
                                  typeURI,
                                  targetMatchParser);
    }

    /**
     * Registers a target match parser for resources.
     *
     * @param typeURI The type URI of the target match attribute.
     *
     * @param targetMatchParser The {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * subclass.
     */
    public void registerResourceMatchParser(URI typeURI,
                                            TargetMatchParser targetMatchParser) {

        registerTargetMatchParser(1,
                                  typeURI,
                                  targetMatchParser);
    }

    /**
     * Registers a target match parser for actions.
     *
     * @param typeURI The type URI of the target match attribute.
     *
     * @param parser The {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * subclass.
     */
    public void registerActionMatchParser(URI typeURI,
                                          TargetMatchParser parser) {

        registerTargetMatchParser(2,
                                  typeURI,
                                  parser);
    }

    /**
     * Registers <code>targetMatchParser</code> in the map specified by
     * <code>matchType</code> under <code>typeURI</code>.
     *
     * @param matchType <code>0</code> for subject, <code>1</code> for
     * resource or <code>2</code> for action.
     *
     * @param typeURI The type URI of the target match attribute.
     *
     * @param targetMatchParser The {@link nbi.xmlsec.xacml.parser.TargetMatchParser}
     * subclass to register.
     */
    protected void registerTargetMatchParser(int matchType,
                                             URI typeURI,
                                             TargetMatchParser targetMatchParser) {

        // Each result of create is stored back, so a map exists from the first registration of its
        // type onward.
        try {
            
            // A matchType other than 0, 1 or 2 registers nothing and reports nothing.
            switch(matchType) {

            case 0: // subject

                this.subjectMatchParser = (HashMap)MapUtil.create(subjectMatchParser, HashMap.class);

                MapUtil.put(this.subjectMatchParser,typeURI,targetMatchParser);
                break;

            case 1: // resource

                this.resourceMatchParser = (HashMap)MapUtil.create(resourceMatchParser, HashMap.class);

                MapUtil.put(this.resourceMatchParser,typeURI,targetMatchParser);
                break;

            case 2: // action

                this.actionMatchParser = (HashMap)MapUtil.create(actionMatchParser, HashMap.class);

                MapUtil.put(this.actionMatchParser,typeURI,targetMatchParser);
                break;
            }
        } catch (InstantiationException ex) {

            // Logged and swallowed. The parser is then not registered and the caller is not told.
            TargetMatchParserFactory.logger.fatal("The exception " + ex + "should never happen!");

        } catch (IllegalAccessException ex) {

            TargetMatchParserFactory.logger.fatal("The exception " + ex + "should never happen!");
        }
    }

    /**
     * Unregisters the target match parser for subjects.
     *
     * @param typeURI The type URI of the target match attribute.
     */
    public void unregisterSubjectMatchParser(URI typeURI) {

        unregisterTargetMatchBuilder(0,
                                     typeURI);
    }

    /**
     * Unregisters the target match parser for resources.
     *
     * @param typeURI The type URI of the target match attribute.
     */
    public void unregisterResourceMatchParser(URI typeURI) {

        unregisterTargetMatchBuilder(1,
                                     typeURI);
    }

    /**
     * Unregisters the target match parser for actions.
     *
     * @param typeURI The type URI of the target match attribute.
     */
    public void unregisterActionMatchParser(URI typeURI) {

        unregisterTargetMatchBuilder(2,
                                     typeURI);
    }

    /**
     * Unregisters the target match parser in the map specified by
     * <code>matchType</code> for the attribute type
     * <code>typeURI</code>.
     *
     * @param matchType <code>0</code> for subject, <code>1</code> for
     * resource or <code>2</code> for action.
     *
     * @param typeURI The type URI of the target match attribute.
     */
    protected void unregisterTargetMatchBuilder(int matchType,
                                                URI typeURI) {

        // Any matchType other than 0, 1 or 2 is ignored.
        switch(matchType) {

        case 0: // subject

            MapUtil.remove(this.subjectMatchParser, typeURI);
            break;

        case 1: // resource

            MapUtil.remove(this.resourceMatchParser, typeURI);
            break;

        case 2: // action

            MapUtil.remove(this.actionMatchParser, typeURI);
            break;
        }
    }
}
