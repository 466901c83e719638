/*
 * Request body for changing driver details, built fluently: withStatus and withPhone each set one
 * field and return the same instance for chaining.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class UpdateDriverRequestPayload implements JsonConvertible {
    @SerializedName("name") private String name;
    @SerializedName("status") private DriverStatus status;
    @SerializedName("phone") private String phone;

    /**
     * Mutates this instance rather than creating a copy.
     */
    public UpdateDriverRequestPayload withStatus(DriverStatus status) {
        this.status = status;
        return this;
    }

    public UpdateDriverRequestPayload withPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public String toString() {
        return "UpdateDriverRequestPayload(name=" + name + ", status=" + status + ", phone=" + phone + ")";
    }
}
