/*
 * Maps each driver state to a display label returned by getValue; Driver parcels these by ordinal,
 * so the order of the constants is significant.
 */
package com.teltedex.sdk.core.model;

/**
 * Driver 상태값을 정의한다.
 *
 * @see Labeled
 */
public enum DriverStatus implements Labeled {

    WORKING("Active"),
    LEFT("Inactive");

    private final String label;

    DriverStatus(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return this.label;
    }
}
