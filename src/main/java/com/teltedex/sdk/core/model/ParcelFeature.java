/*
 * Lists parcel handling features, each with a two-letter code returned by getValue; Parcel2 writes
 * them to parcels by ordinal, so constant order matters.
 */
package com.teltedex.sdk.core.model;

public enum ParcelFeature implements Labeled {

	COLD("CL"),
	FRESH("FS"),
	FROZEN("FZ"),
	ROOM_TEMP("RT");

	private final String code;

	ParcelFeature(String code) {
		this.code = code;
	}

	@Override
	public String getValue() {
		return code;
	}
}
