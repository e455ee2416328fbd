// Part of the small replacement of Sun's XACML 1.x library (served by no registry): date value (text "2026-12-17").
package com.sun.xacml.attr;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.net.URI;

public class DateAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#date";

    private LocalDate value;

    public DateAttribute(LocalDate value) {
        super(URI.create(identifier));
        this.value = value;
    }

    public LocalDate getValue() {
        return value;
    }

    public String encode() {
        return value.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
