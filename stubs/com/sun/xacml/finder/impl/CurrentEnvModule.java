// Part of the small replacement of Sun's XACML 1.x library (served by no registry): supplies the environment attributes
// current-time, current-date and current-dateTime (now, in the local time zone).
package com.sun.xacml.finder.impl;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.DateAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.finder.AttributeFinderModule;

import java.net.URI;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the clock anew on each call and ignores ctx, while the library's module keeps one time per
 * request context and answers a wrong data type with a processing error rather than an empty bag.
 */
public class CurrentEnvModule extends AttributeFinderModule {

    public static final String ENVIRONMENT_CURRENT_TIME = "urn:oasis:names:tc:xacml:1.0:environment:current-time";
    public static final String ENVIRONMENT_CURRENT_DATE = "urn:oasis:names:tc:xacml:1.0:environment:current-date";
    public static final String ENVIRONMENT_CURRENT_DATETIME = "urn:oasis:names:tc:xacml:1.0:environment:current-dateTime";

    public EvaluationResult findAttribute(URI type, URI id, int designatorType, EvaluationCtx ctx) {
        List values = new ArrayList(1);
        if (designatorType == AttributeDesignator.ENVIRONMENT_TARGET) {
            LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            AttributeValue value = null;
            if (id.toString().equals(ENVIRONMENT_CURRENT_TIME)) {
                value = new TimeAttribute(now.toLocalTime());
            } else if (id.toString().equals(ENVIRONMENT_CURRENT_DATE)) {
                value = new DateAttribute(now.toLocalDate());
            } else if (id.toString().equals(ENVIRONMENT_CURRENT_DATETIME)) {
                value = new DateTimeAttribute(now);
            }
            // a designator asking for another data type gets an empty bag
            if (value != null && value.getType().equals(type)) {
                values.add(value);
            }
        }
        return new EvaluationResult(new BagAttribute(type, values));
    }
}
