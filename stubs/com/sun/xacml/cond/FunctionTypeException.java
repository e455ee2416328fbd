// Part of the small replacement of Sun's XACML 1.x library (served by no registry): thrown for a function of the wrong kind.
package com.sun.xacml.cond;

public class FunctionTypeException extends Exception {

    public FunctionTypeException(String message) {
        super(message);
    }
}
