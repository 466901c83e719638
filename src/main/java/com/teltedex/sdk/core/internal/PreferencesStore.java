/*
 * Reads and writes the values AuthSession keeps (two tokens, an uploaded flag, a driver and a task
 * list) in one private SharedPreferences file. String writes go through putString, which removes
 * the key when given null. Every write ends with apply, so it returns before the disk write
 * finishes. The driver is stored as its own JSON form and the task list as Gson JSON. Read
 * failures on either are printed and become null or an empty list rather than being thrown.
 */
package com.teltedex.sdk.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.KeyValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

final class PreferencesStore {

    private static final String PREFS_NAME = SdkConstants.appInfoCacheKey;
    private static final String KEY_ACCESS_TOKEN = SdkConstants.accessTokenCacheKey;
    private static final String KEY_PUSH_TOKEN = SdkConstants.pushTokenCacheKey;
    private static final String KEY_TOKEN_UPLOADED = SdkConstants.pushTokenUploadedKey;
    private static final String KEY_DRIVER = SdkConstants.driverCacheKey;
    private static final String KEY_TASKS = SdkConstants.userSmsPresetsKey;

    private final SharedPreferences preferences;

    PreferencesStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setAccessToken(String token) {
        putString(KEY_ACCESS_TOKEN, token);
    }

    /**
     * An empty stored token is reported as null, so restore treats it as no token. getPushToken
     * has no such step and can return an empty string.
     */
    public String getAccessToken() {
        String token = getString(KEY_ACCESS_TOKEN);
        return StringUtils.isEmpty(token) ? null : token;
    }

    public void setPushToken(String token) {
        putString(KEY_PUSH_TOKEN, token);
    }

    public String getPushToken() {
        return getString(KEY_PUSH_TOKEN);
    }

    public void setTokenUploaded(boolean uploaded) {
        putBoolean(KEY_TOKEN_UPLOADED, uploaded);
    }

    public boolean isTokenUploaded() {
        // An absent key reads as false.
        return getBoolean(KEY_TOKEN_UPLOADED, false);
    }

    public Driver getDriver() {
        String json = getString(KEY_DRIVER);
        Driver driver = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                driver = Driver.fromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return driver;
    }

    public void setDriver(Driver driver) {
        // A null driver removes the key rather than storing text.
        putString(KEY_DRIVER, driver != null ? driver.toJson() : null);
    }

    public List<KeyValue> getTasks() {
        String str = getString(KEY_TASKS);
        List<KeyValue> list = null;
        try {
            // The anonymous TypeToken subclass keeps the generic List<KeyValue> type, so Gson
            // knows the element class.
            Type type = new TypeToken<List<KeyValue>>() {
            }.getType();
            list = StringUtils.GsonHelper.fromJson(str, type);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Never returns null, whether the key is absent or the JSON fails to parse.
        return (list == null) ? new ArrayList<KeyValue>() : list;
    }

    public void setTasks(List<KeyValue> newList) {
        String str = StringUtils.GsonHelper.toJson(newList);
        putString(KEY_TASKS, str);
    }

    private String getString(String key) {
        return preferences.getString(key, null);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    private void putString(String key, String val) {
        SharedPreferences.Editor ed = preferences.edit();
        if (val == null) {
            ed.remove(key);
        } else {
            ed.putString(key, val);
        }
        ed.apply();
    }

    private void putBoolean(String key, boolean val) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(key, val);
        ed.apply();
    }
}
