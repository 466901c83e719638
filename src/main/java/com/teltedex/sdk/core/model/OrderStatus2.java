package com.teltedex.sdk.core.model;

/**
 * Labels are the wire values. Ordinals are what Order writes to parcels.
 */
public enum OrderStatus2 implements Labeled {

	AWAITING_PICKUP("AwaitingPickup"),
	OUT_FOR_DELIVERY("OutForDelivery"),
	COMPLETED("Completed"),
	CANCELLED("Cancelled");

	private final String label;

	OrderStatus2(String label) {
		this.label = label;
	}

	@Override
	public String getValue() {
		return label;
	}
}
