// Part of the small replacement of Sun's XACML 1.x library (served by no registry): indentation state for encode().
package com.sun.xacml;

public class Indenter {

    private int depth = 0;

    public void in() {
        depth++;
    }

    public void out() {
        depth--;
    }

    /** Depth 0 means the element being written is the root of the document. */
    public int getDepth() {
        return depth;
    }

    public String makeString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }
}
