/*
 * Request body holding the old and new password, which Gson serializes under oldPassword and
 * newPassword.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class UpdatePasswordRequestPayload implements JsonConvertible {
    @SerializedName("oldPassword") private String oldPassword;
    @SerializedName("newPassword") private String newPassword;

    public UpdatePasswordRequestPayload(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public String toString() {
        // Masks both passwords so that logging the object does not print them; toJson still
        // includes them as given.
        return "UpdatePasswordRequestPayload(oldPassword=***, newPassword=***)";
    }
}
