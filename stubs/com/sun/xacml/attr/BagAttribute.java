// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a bag (unordered collection) of values of one data type.
package com.sun.xacml.attr;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BagAttribute extends AttributeValue {

    private List values;

    /** type is the data type of the values in the bag. */
    public BagAttribute(URI type, Collection values) {
        super(type);
        this.values = values == null ? new ArrayList() : new ArrayList(values);
    }

    public Collection getValue() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int size() {
        return values.size();
    }

    public boolean contains(AttributeValue value) {
        return values.contains(value);
    }

    public Iterator iterator() {
        return values.iterator();
    }

    /** A bag is never written out; this is its text for logs. */
    public String encode() {
        return values.toString();
    }
}
