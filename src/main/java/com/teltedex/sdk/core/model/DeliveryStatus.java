/*
 * Enumerates delivery states, each holding the string label that getValue returns for the Labeled
 * interface.
 */
package com.teltedex.sdk.core.model;

public enum DeliveryStatus implements Labeled {
    AWAITING_PICKUP("AwaitingPickup"),
    OUT_FOR_DELIVERY("OutForDelivery"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled");

    private final String label;

    DeliveryStatus(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
