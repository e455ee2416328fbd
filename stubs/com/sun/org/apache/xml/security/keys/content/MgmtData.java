// Plain stand-in for the KeyInfo content class MgmtData of the Apache XML Security library (this package name is not
// served by any registry). The project only tests XMLStructure objects against it with instanceof, so it carries no data.
package com.sun.org.apache.xml.security.keys.content;

import javax.xml.crypto.XMLStructure;

public class MgmtData implements XMLStructure {

    public boolean isFeatureSupported(String feature) {
        return false;
    }
}
