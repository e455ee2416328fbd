// Part of the small replacement of Sun's XACML 1.x library (served by no registry): common type of rules and policies.
package com.sun.xacml;

import java.io.OutputStream;
import java.net.URI;

public interface PolicyTreeElement {

    URI getId();

    void encode(OutputStream out, Indenter indenter);
}
