// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the XACML 1.0 functions the project
// uses (equality, comparison, x500Name-match, regexp-string-match, and/or/not, one-and-only, bag-size, is-in), chosen by kind.
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.IntegerAttribute;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;
import javax.security.auth.x500.X500Principal;

public class StandardFunction implements Function {

    public static final int EQUAL = 0, GREATER_THAN = 1, GREATER_THAN_OR_EQUAL = 2, LESS_THAN = 3,
        LESS_THAN_OR_EQUAL = 4, X500NAME_MATCH = 5, REGEXP_MATCH = 6, AND = 7, OR = 8, NOT = 9,
        ONE_AND_ONLY = 10, BAG_SIZE = 11, IS_IN = 12;

    static final URI BOOLEAN = URI.create(BooleanAttribute.identifier);

    private URI id;
    private int kind;
    private URI argType;
    private URI returnType;

    /** argType is the data type of the (bag) arguments; boolean for and/or/not. */
    public StandardFunction(String id, int kind, URI argType, URI returnType) {
        this.id = URI.create(id);
        this.kind = kind;
        this.argType = argType;
        this.returnType = returnType;
    }

    public URI getIdentifier() {
        return id;
    }

    public URI getReturnType() {
        return returnType;
    }

    public EvaluationResult evaluate(List inputs, EvaluationCtx ctx) {
        if (kind == AND || kind == OR) {
            // lazy: the first false (and) or true (or) decides
            for (Iterator it = inputs.iterator(); it.hasNext();) {
                EvaluationResult r = arg((Evaluatable) it.next(), false, ctx);
                if (r.indeterminate()) {
                    return r;
                }
                if (((BooleanAttribute) r.getAttributeValue()).getValue().booleanValue() == (kind == OR)) {
                    return bool(kind == OR);
                }
            }
            return bool(kind == AND);
        }
        int count = (kind == NOT || kind == ONE_AND_ONLY || kind == BAG_SIZE) ? 1 : 2;
        // The argument count is checked on every evaluation, and arg() checks each argument's type
        // and whether it is a bag. A mismatch gives an Indeterminate processing error. Sun's
        // functions check their inputs through checkInputs when the Apply is built, and throw
        // IllegalArgumentException there instead.
        if (inputs == null || inputs.size() != count) {
            return error(count + " argument(s) expected");
        }
        AttributeValue[] args = new AttributeValue[count];
        for (int i = 0; i < count; i++) {
            // one-and-only and bag-size take a bag, is-in a value and a bag
            boolean bag = kind == ONE_AND_ONLY || kind == BAG_SIZE || (kind == IS_IN && i == 1);
            EvaluationResult r = arg((Evaluatable) inputs.get(i), bag, ctx);
            if (r.indeterminate()) {
                return r;
            }
            args[i] = r.getAttributeValue();
        }
        try {
            switch (kind) {
            case EQUAL:
                return bool(args[0].equals(args[1]));
            case GREATER_THAN:
                return bool(compare(args) > 0);
            case GREATER_THAN_OR_EQUAL:
                return bool(compare(args) >= 0);
            case LESS_THAN:
                return bool(compare(args) < 0);
            case LESS_THAN_OR_EQUAL:
                return bool(compare(args) <= 0);
            case X500NAME_MATCH:
                // true when the first name's RDNs are the terminal (rightmost) RDNs of the second name
                LdapName first = new LdapName(((X500Principal) args[0].getValue()).getName(X500Principal.CANONICAL));
                LdapName second = new LdapName(((X500Principal) args[1].getValue()).getName(X500Principal.CANONICAL));
                return bool(second.startsWith(first.getRdns()));
            case REGEXP_MATCH:
                // xf:matches: true when a part of the value matches; ^ and $ anchor the pattern
                return bool(Pattern.compile((String) args[0].getValue()).matcher((String) args[1].getValue()).find());
            case NOT:
                return bool(!((Boolean) args[0].getValue()).booleanValue());
            case ONE_AND_ONLY:
                BagAttribute bag = (BagAttribute) args[0];
                if (bag.size() != 1) {
                    return error("bag of " + bag.size() + " values where one was expected");
                }
                return new EvaluationResult((AttributeValue) bag.iterator().next());
            case BAG_SIZE:
                return new EvaluationResult(new IntegerAttribute(((BagAttribute) args[0]).size()));
            case IS_IN:
                return bool(((BagAttribute) args[1]).contains(args[0]));
            }
        } catch (Exception e) {
            return error(e.toString());
        }
        return error("unsupported function kind");
    }

    /** Evaluates one argument and checks that it is a bag or single value of the argument type. */
    private EvaluationResult arg(Evaluatable eval, boolean bag, EvaluationCtx ctx) {
        if (eval == null) {
            return error("missing argument");
        }
        EvaluationResult r = eval.evaluate(ctx);
        if (r.indeterminate()) {
            return r;
        }
        AttributeValue value = r.getAttributeValue();
        URI type = (kind == AND || kind == OR || kind == NOT) ? BOOLEAN : argType;
        if (value == null || (value instanceof BagAttribute) != bag || !type.equals(value.getType())) {
            return error("argument is not " + (bag ? "a bag of " : "a single ") + type);
        }
        return r;
    }

    private int compare(AttributeValue[] args) {
        return ((Comparable) args[0].getValue()).compareTo(args[1].getValue());
    }

    private static EvaluationResult bool(boolean b) {
        return new EvaluationResult(new BooleanAttribute(b));
    }

    private EvaluationResult error(String message) {
        return new EvaluationResult(Status.error(Status.STATUS_PROCESSING_ERROR, id + ": " + message));
    }
}
