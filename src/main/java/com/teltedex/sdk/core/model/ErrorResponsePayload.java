package com.teltedex.sdk.core.model;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import org.json.JSONException;

/**
 * The body of a failed API response: a numeric error code, a message and an optional detail.
 */
public final class ErrorResponsePayload implements JsonConvertible {
    @SerializedName("code") private int code;
    @SerializedName("message") private String message;
    @SerializedName("detail") private String detail;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    /**
     * Parses an error body. A body that is not a JSON object with a code gives a JSONException.
     */
    public static ErrorResponsePayload fromJson(String json) throws JSONException {
        ErrorResponsePayload payload;
        try {
            payload = StringUtils.GsonHelper.fromJson(json, ErrorResponsePayload.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            throw new JSONException("Invalid error format:" + e.getMessage());
        }
        if (payload == null || payload.code == 0) {
            throw new JSONException("Invalid error format:" + json);
        }
        return payload;
    }
}
