// Part of the small replacement of Sun's XACML 1.x library (served by no registry): turns a data type URI and its text into a typed value.
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.security.auth.x500.X500Principal;

public class AttributeFactory {

    /**
     * A static method here that knows only these eight data types; the library's factory is an
     * instance got through AttributeFactory.getInstance().
     */
    public static AttributeValue createValue(URI dataType, String text) throws ParsingException {
        if (dataType == null || text == null) {
            throw new ParsingException("data type and value text are required");
        }
        String type = dataType.toString();
        String t = text.trim();
        try {
            if (type.equals(StringAttribute.identifier)) {
                return new StringAttribute(text);
            } else if (type.equals(AnyURIAttribute.identifier)) {
                return new AnyURIAttribute(new URI(t));
            } else if (type.equals(X500NameAttribute.identifier)) {
                return new X500NameAttribute(new X500Principal(t));
            } else if (type.equals(BooleanAttribute.identifier)) {
                if (t.equals("true") || t.equals("1")) {
                    return new BooleanAttribute(true);
                } else if (t.equals("false") || t.equals("0")) {
                    return new BooleanAttribute(false);
                }
                throw new IllegalArgumentException("not a boolean");
            } else if (type.equals(IntegerAttribute.identifier)) {
                return new IntegerAttribute(Long.parseLong(t));
            } else if (type.equals(TimeAttribute.identifier)) {
                // ISO_TIME/ISO_DATE/ISO_DATE_TIME accept an optional zone offset, which is ignored
                return new TimeAttribute(LocalTime.parse(t, DateTimeFormatter.ISO_TIME));
            } else if (type.equals(DateAttribute.identifier)) {
                return new DateAttribute(LocalDate.parse(t, DateTimeFormatter.ISO_DATE));
            } else if (type.equals(DateTimeAttribute.identifier)) {
                return new DateTimeAttribute(LocalDateTime.parse(t, DateTimeFormatter.ISO_DATE_TIME));
            }
        } catch (Exception e) {
            throw new ParsingException("invalid " + type + " value \"" + text + "\": " + e.getMessage(), e);
        }
        // The library reports an unknown data type with UnknownIdentifierException, not
        // ParsingException.
        throw new ParsingException("unknown data type " + type);
    }
}
