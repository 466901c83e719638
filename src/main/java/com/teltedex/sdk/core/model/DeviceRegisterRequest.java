/*
 * Wraps a device token so toJson can produce the registration body, a JSON object with a single
 * deviceToken key.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * 디바이스 토큰을 서버에 등록하기 위한 자료구조 클래스.
 */
public class DeviceRegisterRequest implements JsonConvertible {

    /**
     * Set once by the constructor and never validated.
     */
    @SerializedName("deviceToken") private String deviceToken;

    public DeviceRegisterRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeviceRegisterRequestPayload(deviceToken=" + deviceToken + ")";
    }
}
