// Part of the small replacement of Sun's XACML 1.x library (served by no registry): outcome of matching a target.
package com.sun.xacml;

import com.sun.xacml.ctx.Status;

public class MatchResult {

    public static final int MATCH = 0;
    public static final int NO_MATCH = 1;
    public static final int INDETERMINATE = 2;

    private int result;
    private Status status;

    public MatchResult(int result) {
        this(result, null);
    }

    public MatchResult(int result, Status status) {
        this.result = result;
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }
}
