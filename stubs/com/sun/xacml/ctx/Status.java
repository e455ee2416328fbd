// Part of the small replacement of Sun's XACML 1.x library (served by no registry): XACML status (codes and message).
package com.sun.xacml.ctx;

import java.util.ArrayList;
import java.util.List;

public class Status {

    public static final String STATUS_MISSING_ATTRIBUTE = "urn:oasis:names:tc:xacml:1.0:status:missing-attribute";
    public static final String STATUS_PROCESSING_ERROR = "urn:oasis:names:tc:xacml:1.0:status:processing-error";

    private List code;
    private String message;

    public Status(List code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Shorthand for a status with one code. */
    public static Status error(String code, String message) {
        List codes = new ArrayList(1);
        codes.add(code);
        return new Status(codes, message);
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return code + (message == null ? "" : ": " + message);
    }
}
