/*
 * Response body that Gson fills from the id, kind and longUrl JSON fields; only id has a getter,
 * and toString prints all three.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class UrlShortenerResponsePayload implements JsonConvertible {
    @SerializedName("id") private String id;
    @SerializedName("kind") private String kind;
    @SerializedName("longUrl") private String longUrl;

    public String getId() {
        return id;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public String toString() {
        return "UrlShortenerResponsePayload(id=" + id + ", kind=" + kind + ", longUrl=" + longUrl + ")";
    }
}
