// Part of the small replacement of Sun's XACML 1.x library (served by no registry): thrown for an unknown function id.
package com.sun.xacml;

public class UnknownIdentifierException extends Exception {

    public UnknownIdentifierException(String message) {
        super(message);
    }
}
