/*
 * Request body carrying the driver's position as a single LatLng2, which Gson serializes under
 * "latLng".
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class UpdateDriverLocationRequestPayload implements JsonConvertible {
    @SerializedName("latLng") private LatLng2 latLng;

    public UpdateDriverLocationRequestPayload(LatLng2 latLng) {
        this.latLng = latLng;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public String toString() {
        return "UpdateDriverLocationRequestPayload(latLng=" + latLng + ")";
    }
}
