// Part of the small replacement of Sun's XACML 1.x library (served by no registry): thrown when policy XML or a value cannot be read.
package com.sun.xacml;

public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
