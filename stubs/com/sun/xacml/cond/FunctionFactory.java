// Part of the small replacement of Sun's XACML 1.x library (served by no registry): looks functions up by id. The target
// and condition factories share one table of the XACML 1.0 functions the project uses.
package com.sun.xacml.cond;

import com.sun.xacml.UnknownIdentifierException;
import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.DateAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.IntegerAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.attr.X500NameAttribute;

import java.net.URI;
import java.util.HashMap;

public class FunctionFactory {

    static final String PREFIX = "urn:oasis:names:tc:xacml:1.0:function:";

    private static final HashMap functions = new HashMap();

    private static final FunctionFactory instance = new FunctionFactory();

    static {
        URI bool = URI.create(BooleanAttribute.identifier);
        URI integer = URI.create(IntegerAttribute.identifier);
        String[][] types = {{"string", StringAttribute.identifier}, {"integer", IntegerAttribute.identifier},
            {"time", TimeAttribute.identifier}, {"date", DateAttribute.identifier}, {"dateTime", DateTimeAttribute.identifier}};
        for (int i = 0; i < types.length; i++) {
            String name = types[i][0];
            URI type = URI.create(types[i][1]);
            add(name + "-equal", StandardFunction.EQUAL, type, bool);
            add(name + "-greater-than", StandardFunction.GREATER_THAN, type, bool);
            add(name + "-greater-than-or-equal", StandardFunction.GREATER_THAN_OR_EQUAL, type, bool);
            add(name + "-less-than", StandardFunction.LESS_THAN, type, bool);
            add(name + "-less-than-or-equal", StandardFunction.LESS_THAN_OR_EQUAL, type, bool);
            add(name + "-one-and-only", StandardFunction.ONE_AND_ONLY, type, type);
            add(name + "-bag-size", StandardFunction.BAG_SIZE, type, integer);
            add(name + "-is-in", StandardFunction.IS_IN, type, bool);
        }
        URI anyURI = URI.create(AnyURIAttribute.identifier);
        URI x500Name = URI.create(X500NameAttribute.identifier);
        add("anyURI-equal", StandardFunction.EQUAL, anyURI, bool);
        add("anyURI-one-and-only", StandardFunction.ONE_AND_ONLY, anyURI, anyURI);
        add("x500Name-equal", StandardFunction.EQUAL, x500Name, bool);
        add("x500Name-match", StandardFunction.X500NAME_MATCH, x500Name, bool);
        add("regexp-string-match", StandardFunction.REGEXP_MATCH, URI.create(StringAttribute.identifier), bool);
        add("boolean-equal", StandardFunction.EQUAL, bool, bool);
        add("and", StandardFunction.AND, bool, bool);
        add("or", StandardFunction.OR, bool, bool);
        add("not", StandardFunction.NOT, bool, bool);
    }

    private static void add(String name, int kind, URI argType, URI returnType) {
        functions.put(PREFIX + name, new StandardFunction(PREFIX + name, kind, argType, returnType));
    }

    /**
     * Both factory getters return the one shared instance, so the target factory also resolves
     * condition functions such as and, or and not. In Sun's library the target and condition
     * factories are separate, and the target one holds fewer functions.
     */
    public static FunctionFactory getTargetInstance() {
        return instance;
    }

    public static FunctionFactory getConditionInstance() {
        return instance;
    }

    /**
     * FunctionTypeException is declared but never thrown here. Only ids put in the static table
     * resolve, and any other id, or null, gives UnknownIdentifierException.
     */
    public Function createFunction(String id) throws UnknownIdentifierException, FunctionTypeException {
        Function function = id == null ? null : (Function) functions.get(id);
        if (function == null) {
            throw new UnknownIdentifierException("unknown function " + id);
        }
        return function;
    }

    public Function createFunction(URI id) throws UnknownIdentifierException, FunctionTypeException {
        return createFunction(id == null ? null : id.toString());
    }
}
