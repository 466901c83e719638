package com.teltedex.sdk.core.model;

/**
 * Labels are the wire values. Ordinals are what Order writes to parcels.
 */
public enum OrderStatus implements Labeled {

	AWAITING_PICKUP("AwaitingPickup"),
	OUT_FOR_DELIVERY("OutForDelivery"),
	COMPLETED("Completed"),
	CANCELLED("Cancelled");

	private final String label;

	OrderStatus(String label) {
		this.label = label;
	}

	@Override
	public String getValue() {
		return label;
	}

	/**
	 * COMPLETED and CANCELLED are final; the other statuses still have work left.
	 */
	public boolean isDone() {
		return this == COMPLETED || this == CANCELLED;
	}

	public boolean isActive() {
		return !isDone();
	}

	public boolean isInProgress() {
		return !isDone();
	}

	public boolean isRemaining() {
		return !isDone();
	}

	public boolean todo() {
		return !isDone();
	}

	/**
	 * Nothing has been picked up yet.
	 */
	public boolean isPreparing() {
		return this == AWAITING_PICKUP;
	}
}
