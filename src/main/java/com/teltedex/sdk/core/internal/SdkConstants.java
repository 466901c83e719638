/*
 * Holds shared date patterns and the storage keys that the internal package uses for cached values
 * and settings.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.StringUtils;

public final class SdkConstants {
  /**
   * Four layouts in Java date-pattern letters: a timestamp with milliseconds and a literal Z, a
   * date only, a date and time separated by a space, and the literal-Z timestamp without
   * milliseconds.
   */
  public static final String[] datePatterns = {
    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    "yyyy-MM-dd",
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd'T'HH:mm:ss'Z'",
  };

  /**
   * Each key is whatever StringUtils.buildKey returns for its fixed name, so code in this package
   * reads and writes stored values through these fields rather than through the raw names.
   */
  static final String appInfoCacheKey = StringUtils.buildKey("PREF_APP_INFO_CACHE");
  static final String accessTokenCacheKey = StringUtils.buildKey("PARAM_ACCESS_TOKEN_CACHE");
  static final String pushTokenCacheKey = StringUtils.buildKey("PARAM_PUSH_TOKEN_CACHE");
  static final String pushTokenUploadedKey = StringUtils.buildKey("PARAM_PUSH_TOKEN_UPLOADED");

  static final String driverCacheKey = StringUtils.buildKey("PARAM_DRIVER_CACHE");
  static final String userSmsPresetsKey = StringUtils.buildKey("PARAM_USER_SMS_PRESETS");

  static final String remoteConfigKey = StringUtils.buildKey("PARAM_REMOTE_CONFIG");
  static final String nightModeKey = StringUtils.buildKey("PARAM_NIGHT_MODE");
  static final String addressTypeKey = StringUtils.buildKey("PARAM_ADDRESS_TYPE");

  static final String runSheetCacheKey = StringUtils.buildKey("PREF_RUN_SHEET_CACHE");
  static final String runSheetsKey = StringUtils.buildKey("PARAM_RUN_SHEETS");
  static final String appConfigKey = StringUtils.buildKey("PREF_APP_CONFIG");
  static final String pushVibrateEnabledKey = StringUtils.buildKey("PARAM_PUSH_VIBRATE_ENABLED");
  static final String pushSoundEnabledKey = StringUtils.buildKey("PARAM_PUSH_SOUND_ENABLED");
}
