// Part of the small replacement of Sun's XACML 1.x library (served by no registry): gives the default PDP configuration
// (an AttributeFinder with the current-time/date module and a PolicyFinder without modules). No config file is read.
package com.sun.xacml;

import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationStore {

    /** The function and attribute tables are fixed, so there is nothing to set up. */
    public void useDefaultFactories() {
    }

    public PDPConfig getDefaultPDPConfig() {
        List modules = new ArrayList();
        modules.add(new CurrentEnvModule());
        AttributeFinder attributeFinder = new AttributeFinder();
        attributeFinder.setModules(modules);
        return new PDPConfig(attributeFinder, new PolicyFinder(), null);
    }
}
