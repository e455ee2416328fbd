// Part of the small replacement of Sun's XACML 1.x library (served by no registry): helpers shared by the encode() methods.
package com.sun.xacml;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class EncodeUtil {

    public static final String POLICY_NS = "urn:oasis:names:tc:xacml:1.0:policy";

    /** Wraps out for text output; writes go straight through, so nested encoders may wrap the same stream. */
    public static PrintStream stream(OutputStream out) {
        return (out instanceof PrintStream) ? (PrintStream) out : new PrintStream(out, true, StandardCharsets.UTF_8);
    }

    /** The namespace declaration, only for the root element (indenter depth 0). */
    public static String ns(Indenter indenter) {
        return indenter.getDepth() == 0 ? " xmlns=\"" + POLICY_NS + "\"" : "";
    }

    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
