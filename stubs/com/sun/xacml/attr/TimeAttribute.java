// Part of the small replacement of Sun's XACML 1.x library (served by no registry): time value (text "08:00:00").
package com.sun.xacml.attr;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.net.URI;

public class TimeAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#time";

    private LocalTime value;

    public TimeAttribute(LocalTime value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public LocalTime getValue() {
        return value;
    }

    public String encode() {
        return value.format(DateTimeFormatter.ISO_LOCAL_TIME);
    }
}
