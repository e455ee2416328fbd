// Part of the small replacement of Sun's XACML 1.x library (served by no registry): the attribute selector module. XPath
// selection is not supported, so it finds nothing.
package com.sun.xacml.finder.impl;

import com.sun.xacml.finder.AttributeFinderModule;

public class SelectorModule extends AttributeFinderModule {
}
