// Part of the small replacement of Sun's XACML 1.x library (served by no registry): reads an XACML 1.x policy file
// (Policy, PolicySet, PolicyIdReference or PolicySetIdReference) into the policy objects. Elements are accepted by local
// name, so the policy namespace (urn:oasis:names:tc:xacml:1.0:policy) may be present or not.
package com.sun.xacml.finder.impl;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicySet;
import com.sun.xacml.Rule;
import com.sun.xacml.Target;
import com.sun.xacml.TargetMatch;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.combine.DenyOverridesRuleAlg;
import com.sun.xacml.combine.PermitOverridesPolicyAlg;
import com.sun.xacml.combine.PermitOverridesRuleAlg;
import com.sun.xacml.combine.RuleCombiningAlgorithm;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.finder.PolicyFinder;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses a policy file by hand into the policy objects, descending from a policy set into its
 * child policies and references; unlike the library's FilePolicyModule it is not a
 * PolicyFinderModule, so it cannot be registered with a PolicyFinder and offers only the static
 * loadPolicy.
 */
public class FilePolicyModule {

    static Logger logger = Logger.getLogger(FilePolicyModule.class);

    /** The policy in the file, or null (logged) if it cannot be read. References get finder to resolve them. */
    public static AbstractPolicy loadPolicy(String filename, PolicyFinder finder) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setIgnoringComments(true);
            Element root = factory.newDocumentBuilder().parse(new File(filename)).getDocumentElement();
            return parsePolicy(root, finder);
        } catch (Exception e) {
            logger.debug("cannot load policy file " + filename + ": " + e);
            return null;
        }
    }

    static AbstractPolicy parsePolicy(Element e, PolicyFinder finder) throws ParsingException {
        String name = name(e);
        if (name.equals("PolicyIdReference") || name.equals("PolicySetIdReference")) {
            return new PolicyReference(uri(e.getTextContent().trim()), name.equals("PolicyIdReference")
                ? PolicyReference.POLICY_REFERENCE : PolicyReference.POLICYSET_REFERENCE, finder);
        }
        boolean isPolicy = name.equals("Policy");
        if (!isPolicy && !name.equals("PolicySet")) {
            throw new ParsingException("not a policy element: " + name);
        }
        URI id = uri(attr(e, isPolicy ? "PolicyId" : "PolicySetId"));
        String algId = attr(e, isPolicy ? "RuleCombiningAlgId" : "PolicyCombiningAlgId");
        Target target = null;
        List children = new ArrayList();
        for (Element child : children(e)) {
            String childName = name(child);
            if (childName.equals("Target")) {
                target = parseTarget(child);
            } else if (isPolicy && childName.equals("Rule")) {
                children.add(parseRule(child));
            } else if (!isPolicy && (childName.equals("Policy") || childName.equals("PolicySet")
                    || childName.endsWith("IdReference"))) {
                children.add(parsePolicy(child, finder));
            }
            // Description, defaults and obligations are not used
        }
        if (isPolicy) {
            // Only permit-overrides and deny-overrides rule combining, and only permit-overrides
            // policy combining, are accepted here, while the library builds any of its standard
            // combining algorithms from the id.
            RuleCombiningAlgorithm alg;
            if (PermitOverridesRuleAlg.algId.equals(algId)) {
                alg = new PermitOverridesRuleAlg();
            } else if (DenyOverridesRuleAlg.algId.equals(algId)) {
                alg = new DenyOverridesRuleAlg();
            } else {
                throw new ParsingException("unsupported rule combining algorithm " + algId);
            }
            return new Policy(id, alg, target, children);
        }
        if (!PermitOverridesPolicyAlg.algId.equals(algId)) {
            throw new ParsingException("unsupported policy combining algorithm " + algId);
        }
        return new PolicySet(id, new PermitOverridesPolicyAlg(), target, children);
    }

    static Rule parseRule(Element e) throws ParsingException {
        String effect = attr(e, "Effect");
        if (!effect.equals("Permit") && !effect.equals("Deny")) {
            throw new ParsingException("invalid rule effect " + effect);
        }
        Target target = null;
        Apply condition = null;
        for (Element child : children(e)) {
            String name = name(child);
            if (name.equals("Target")) {
                target = parseTarget(child);
            } else if (name.equals("Condition")) {
                condition = parseApply(child, true);
            }
        }
        // The rule description is always passed as null, while the library keeps the text of the
        // Description element.
        return new Rule(uri(attr(e, "RuleId")), effect.equals("Permit") ? Result.DECISION_PERMIT : Result.DECISION_DENY,
            null, target, condition);
    }

    /** A section missing or holding AnySubject/AnyResource/AnyAction becomes null (= any). */
    static Target parseTarget(Element e) throws ParsingException {
        List[] sections = new List[3];
        for (Element section : children(e)) {
            int type = Arrays.asList(TargetMatch.NAMES).indexOf(name(section).replaceAll("s$", ""));
            if (type < 0 || !name(section).endsWith("s")) {
                throw new ParsingException("unexpected element in Target: " + name(section));
            }
            List sets = new ArrayList();
            for (Element set : children(section)) {
                if (name(set).equals("Any" + TargetMatch.NAMES[type])) {
                    sets = null;
                    break;
                }
                List matches = new ArrayList();
                for (Element match : children(set)) {
                    matches.add(parseMatch(match, type));
                }
                sets.add(matches);
            }
            sections[type] = sets;
        }
        return new Target(sections[0], sections[1], sections[2]);
    }

    static TargetMatch parseMatch(Element e, int type) throws ParsingException {
        AttributeValue value = null;
        Evaluatable eval = null;
        for (Element child : children(e)) {
            Evaluatable x = parseExpression(child);
            if (name(child).equals("AttributeValue")) {
                value = (AttributeValue) x;
            } else {
                eval = x;
            }
        }
        try {
            return new TargetMatch(type, FunctionFactory.getTargetInstance().createFunction(attr(e, "MatchId")), eval, value);
        } catch (ParsingException pe) {
            throw pe;
        } catch (Exception ex) {
            throw new ParsingException(ex.getMessage(), ex);
        }
    }

    static Apply parseApply(Element e, boolean isCondition) throws ParsingException {
        List args = new ArrayList();
        for (Element child : children(e)) {
            args.add(parseExpression(child));
        }
        try {
            return new Apply(FunctionFactory.getConditionInstance().createFunction(attr(e, "FunctionId")), args, isCondition);
        } catch (ParsingException pe) {
            throw pe;
        } catch (Exception ex) {
            throw new ParsingException(ex.getMessage(), ex);
        }
    }

    static Evaluatable parseExpression(Element e) throws ParsingException {
        String name = name(e);
        if (name.equals("Apply")) {
            return parseApply(e, false);
        } else if (name.equals("AttributeValue")) {
            return AttributeFactory.createValue(uri(attr(e, "DataType")), e.getTextContent());
        }
        int target = Arrays.asList(AttributeDesignator.ELEMENT_NAMES).indexOf(name);
        if (target < 0) {
            throw new ParsingException("unsupported expression " + name);
        }
        return new AttributeDesignator(target, uri(attr(e, "DataType")), uri(attr(e, "AttributeId")),
            "true".equals(e.getAttribute("MustBePresent")));
    }

    private static String name(Element e) {
        return e.getLocalName();
    }

    private static String attr(Element e, String name) throws ParsingException {
        if (!e.hasAttribute(name)) {
            throw new ParsingException(name(e) + " lacks the attribute " + name);
        }
        return e.getAttribute(name);
    }

    private static URI uri(String s) throws ParsingException {
        try {
            return new URI(s);
        } catch (Exception ex) {
            throw new ParsingException("invalid URI " + s, ex);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
