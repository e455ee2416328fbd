// Part of the small replacement of Sun's XACML 1.x library (served by no registry): a decision with its status.
package com.sun.xacml.ctx;

public class Result {

    public static final int DECISION_PERMIT = 0;
    public static final int DECISION_DENY = 1;
    public static final int DECISION_INDETERMINATE = 2;
    public static final int DECISION_NOT_APPLICABLE = 3;

    private int decision;
    private Status status;

    public Result(int decision) {
        this(decision, null);
    }

    public Result(int decision, Status status) {
        this.decision = decision;
        this.status = status;
    }

    public int getDecision() {
        return decision;
    }

    public Status getStatus() {
        return status;
    }

    public String toString() {
        String[] names = {"Permit", "Deny", "Indeterminate", "NotApplicable"};
        return names[decision] + (status == null ? "" : " (" + status + ")");
    }
}
