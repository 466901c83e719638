/*
 * Request body holding the single URL to shorten, which Gson serializes under "longUrl"; the value
 * is fixed at construction.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class UrlShortenerRequestPayload implements JsonConvertible {
    @SerializedName("longUrl") private final String longUrl;

    public UrlShortenerRequestPayload(String longUrl) {
        this.longUrl = longUrl;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }
}
