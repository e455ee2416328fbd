// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the AttributeSelector type alone;
// XPath selection is not supported, and nothing here creates, reads or writes a selector.
package com.sun.xacml.attr;

import com.sun.xacml.cond.Evaluatable;

public abstract class AttributeSelector implements Evaluatable {
}
