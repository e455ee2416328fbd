package nbi.xmlsec.xacml.builder;

import com.sun.xacml.ParsingException;
import com.sun.xacml.UnknownIdentifierException;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.cond.FunctionTypeException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nbi.xmlsec.xacml.util.SyntaxScheme;

/**
 * Builds a XACML condition ({@link com.sun.xacml.cond.Apply}) from the syntax
 * scheme <code>datatype-func[value1,value2,...]</code>, e.g.
 * <code>time-less-than-or-equal[time-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:current-time],18:00:00]</code>.
 * A function name is the last part of a XACML 1.0 function id. An argument is
 * either a nested function, an environment attribute id (read as a designator)
 * or a value; both of the latter take the data type named before the first
 * '-' of the function, e.g. <code>time</code> for XMLSchema#time.
 */
public class ConditionTypeBuilder implements XACMLObjectBuilder {
    static final String FUNCTION_PREFIX = "urn:oasis:names:tc:xacml:1.0:function:";
    static final String ENVIRONMENT_PREFIX = "urn:oasis:names:tc:xacml:1.0:environment:";

    Apply condition;

    /**
     * @throws ParsingException If the scheme is not a function or a value does not fit its data type.
     * @throws UnknownIdentifierException If a function is unknown.
     * @throws FunctionTypeException If a function cannot be used here.
     */
    public ConditionTypeBuilder(SyntaxScheme scheme)
                                 throws ParsingException,
                                        UnknownIdentifierException,
                                        FunctionTypeException {
        this.condition = createApply(scheme, true);
    }

    Apply createApply(SyntaxScheme scheme, boolean isCondition)
                       throws ParsingException,
                              UnknownIdentifierException,
                              FunctionTypeException {
        if (scheme.getFunction() == null) {
            throw new ParsingException("Not a function: " + scheme.getValue());
        }
        List args = new ArrayList();
        for (Iterator it = scheme.getArgs().iterator(); it.hasNext();) {
            SyntaxScheme arg = (SyntaxScheme) it.next();
            if (arg.getFunction() != null) {
                args.add(createApply(arg, false));
            } else if (scheme.getFunctionType() == null) {
                throw new ParsingException("Function " + scheme.getFunction() + " names no data type for " + arg.getValue());
            } else if (arg.getValue().startsWith(ENVIRONMENT_PREFIX)) {
                args.add(new AttributeDesignator(AttributeDesignator.ENVIRONMENT_TARGET,
                        getDataTypeId(scheme.getFunctionType()), URI.create(arg.getValue()), false));
            } else {
                args.add(AttributeFactory.createValue(getDataTypeId(scheme.getFunctionType()), arg.getValue()));
            }
        }
        return new Apply(FunctionFactory.getConditionInstance().createFunction(FUNCTION_PREFIX + scheme.getFunction()),
                         args, isCondition);
    }

    /**
     * x500Name has its own URN; the other type names are XML Schema types.
     */
    static URI getDataTypeId(String type) {
        return URI.create("x500Name".equals(type) ? "urn:oasis:names:tc:xacml:1.0:data-type:x500Name"
                                                  : "http://www.w3.org/2001/XMLSchema#" + type);
    }

    /**
     * @return The built condition, an {@link com.sun.xacml.cond.Apply} java object.
     */
    public Object getInstance() {
        return condition;
    }
}
