/*
 * Enumerates task states, each holding the string label that getValue returns for the Labeled
 * interface.
 */
package com.teltedex.sdk.core.model;

public enum TaskStatus implements Labeled {
    PENDING("Pending"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled");

    private final String label;

    TaskStatus(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
