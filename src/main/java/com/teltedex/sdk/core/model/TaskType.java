/*
 * Kinds of task, each carrying a capitalized value through Labeled; Task parcels these by ordinal.
 */
package com.teltedex.sdk.core.model;

public enum TaskType implements Labeled {
    PICKUP("Pickup"),
    DELIVERY("Delivery");

    private final String value;

    private TaskType(String value) {
        this.value = value;
    }

    @Override public String getValue() {
        return value;
    }
}
