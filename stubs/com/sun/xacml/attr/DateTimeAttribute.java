// Part of the small replacement of Sun's XACML 1.x library (served by no registry): dateTime value (text "2026-12-17T08:00:00").
package com.sun.xacml.attr;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.net.URI;

public class DateTimeAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#dateTime";

    private LocalDateTime value;

    public DateTimeAttribute(LocalDateTime value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public LocalDateTime getValue() {
        return value;
    }

    public String encode() {
        return value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }
}
