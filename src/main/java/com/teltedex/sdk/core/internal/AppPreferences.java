/*
 * Keeps the SDK's app settings in one private SharedPreferences file and mirrors most of them in
 * fields: two push flags, a parsed Company settings object and an int value. All of these are
 * loaded once in the constructor, so getters read memory, and setters update the field and write
 * back with apply. Night mode is not cached: it is handed to UiModeManager, and below API 23 it is
 * also stored and paired with car mode. Listeners registered with addListener are told when
 * setCurrentValue changes the int value.
 */
package com.teltedex.sdk.core.internal;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.teltedex.sdk.core.IntCallback;
import com.teltedex.sdk.core.model.Company;

import java.util.ArrayList;
import java.util.List;

final class AppPreferences {

    private static final String prefsName = SdkConstants.appConfigKey;
    private static final String pushVibrateEnabledKey = SdkConstants.pushVibrateEnabledKey;
    private static final String pushSoundEnabledKey = SdkConstants.pushSoundEnabledKey;
    private static final String nightModeKey = SdkConstants.nightModeKey;
    private static final String settingsKey = SdkConstants.remoteConfigKey;
    private static final String valueKey = SdkConstants.addressTypeKey;

    private final SharedPreferences prefs;
    private final UiModeManager uiModeManager;
    private int currentValue;
    private boolean pushVibrateEnabled;
    private boolean pushSoundEnabled;
    private Company settings;

    AppPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

        // re-apply the stored night mode
        if (Build.VERSION.SDK_INT < 23) {
            // On these versions each construction pushes the stored mode back through
            // setNightMode, which also switches car mode on or off to match it.
            setNightMode(getNightMode());
        }

        loadPushSoundEnabled();
        loadPushVibrateEnabled();
        loadSettings();
        loadCurrentValue();
    }

    /**
     * Field initializers run before the constructor body, so this list exists before any loading
     * happens, and every access to it synchronizes on the list itself.
     */
    private final List<IntCallback> listeners = new ArrayList<>();

    private void loadPushVibrateEnabled() {
        // Defaults to true when nothing is stored, so both push flags read as enabled on a fresh
        // install.
        pushVibrateEnabled = prefs.getBoolean(pushVibrateEnabledKey, true);
    }

    private void loadPushSoundEnabled() {
        pushSoundEnabled = prefs.getBoolean(pushSoundEnabledKey, true);
    }

    private void loadSettings() {
        // A missing or empty string leaves settings null, and a parse failure is printed and also
        // leaves it null.
        String json = prefs.getString(settingsKey, null);
        if (!TextUtils.isEmpty(json)) {

            try {
                settings = Company.fromJson(json);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void loadCurrentValue() {
        currentValue = prefs.getInt(valueKey, 0);
    }

    public boolean isPushVibrateEnabled() {
        return pushVibrateEnabled;
    }

    public void setPushVibrateEnabled(boolean enabled) {
        // Skips the disk write when the value is unchanged.
        if (pushVibrateEnabled != enabled) {
            pushVibrateEnabled = enabled;
            prefs.edit().putBoolean(pushVibrateEnabledKey, enabled).apply();
        }
    }

    public void setPushSoundEnabled(boolean enabled) {
        if (pushSoundEnabled != enabled) {
            pushSoundEnabled = enabled;
            prefs.edit().putBoolean(pushSoundEnabledKey, enabled).apply();
        }
    }

    public boolean isPushSoundEnabled() {
        return pushSoundEnabled;
    }

    public void setNightMode(int mode) {
        if (Build.VERSION.SDK_INT < 23) {
            prefs.edit().putInt(nightModeKey, mode).apply();
            if (UiModeManager.MODE_NIGHT_NO == mode) {
                // always day
                uiModeManager.disableCarMode(0);
            } else {
                // always night or auto
                uiModeManager.enableCarMode(0);
            }
        }
        uiModeManager.setNightMode(mode);
    }

    // below API 23 the stored value is used
    public int getNightMode() {
        // From API 23 the system's own value is returned, so the preference is never read there;
        // before that, an unset preference yields MODE_NIGHT_NO.
        return Build.VERSION.SDK_INT < 23 ? prefs.getInt(nightModeKey, UiModeManager.MODE_NIGHT_NO) : uiModeManager.getNightMode();
    }

    public Company getSettings() {
        return settings;
    }

    public void setSettings(Company settings) {
        this.settings = settings;

        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so the next construction's loadSettings leaves settings
        // null again.
        if (settings != null) editor.putString(settingsKey, settings.toJson());
        else editor.remove(settingsKey);
        editor.apply();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        if (currentValue != value) {
            // Listeners run before the field is assigned, on the caller's thread and while the
            // list lock is held, so a listener calling getCurrentValue still sees the old value.
            // The value is written to preferences even when it is unchanged.
            notifyValueChanged(value);
        }
        this.currentValue = value;
        prefs.edit().putInt(valueKey, value).apply();
    }

    private void notifyValueChanged(int newValue) {
        synchronized (listeners) {
            for (IntCallback listener : listeners) {
                listener.onProgress(newValue);
            }
        }
    }

    public void addListener(IntCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(IntCallback listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }
}
