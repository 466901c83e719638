/*
 * Bundles static helpers around one shared Gson instance and an OkHttp JSON media type. The
 * comparison helpers all reduce to equal, the key helpers to buildKey and the request-body helpers
 * to jsonBody, so changing a base method changes every alias. wrapError turns arbitrary failures
 * into VroongTmsException by testing types in a fixed order. The context helpers read package,
 * permission, location and debug state of the device.
 */
package com.teltedex.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.teltedex.sdk.core.model.Address;
import com.teltedex.sdk.core.model.AddressAdapter;
import com.teltedex.sdk.core.model.AddressSystem;
import com.teltedex.sdk.core.model.AddressSystemAdapter;
import com.teltedex.sdk.core.model.DateTypeAdapter;
import com.teltedex.sdk.core.model.JsonConvertible;
import com.teltedex.sdk.core.model.PushMessage;
import com.teltedex.sdk.core.model.PushMessageAdapter;
import com.teltedex.sdk.core.model.VroongTmsEnumAdapterFactory;

import org.json.JSONException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Small helpers shared by the SDK: null-safe comparisons, key names, JSON and request bodies,
 * error wrapping and device checks.
 */
public final class StringUtils {

    /**
     * Parsed once; every body built by jsonBody carries this type with UTF-8 as its charset.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Keys are namespaced with the SDK package.
     */
    private static final String NAMESPACE = StringUtils.class.getPackage().getName();

    /**
     * The SDK's one Gson, with the model adapters registered.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .registerTypeAdapter(Address.class, new AddressAdapter())
            .registerTypeAdapter(AddressSystem.class, new AddressSystemAdapter())
            .registerTypeAdapter(PushMessage.class, new PushMessageAdapter())
            .registerTypeAdapterFactory(new VroongTmsEnumAdapterFactory())
            .create();

    /**
     * jsonParser is the very same instance as gson, not a second configuration, so the adapters
     * registered above apply under both names.
     */
    public static final Gson jsonParser = gson;

    private StringUtils() {
    }

    /**
     * a == b covers two nulls and the same reference; otherwise equals is called only on a
     * non-null a. equal(null, null) is true, while equal(null, "x") and equal("x", null) are
     * false.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equals(Object a, Object b) {
        return equal(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return equal(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops leading and trailing characters up to and including the space character, so
        // text of only spaces, tabs or newlines counts as blank even though isEmpty reports it
        // non-empty.
        return text == null || text.toString().trim().length() == 0;
    }

    public static String join(String... parts) {
        return join(",", parts);
    }

    /**
     * The separator goes before every part except the first, so join(".", "a", "b") gives "a.b", a
     * single part comes back unchanged and no parts give the empty string; a null part is appended
     * as the text "null".
     */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Builds a key name from the given parts, namespaced with the SDK package.
     */
    public static String buildKey(String... parts) {
        // NAMESPACE is the package of this class, so buildKey("x", "y") yields
        // "com.teltedex.sdk.core.x.y"; with no parts the result ends in a trailing dot.
        return NAMESPACE + "." + join(".", parts);
    }

    public static String toKey(String... parts) {
        return buildKey(parts);
    }

    public static String getString(String... parts) {
        return buildKey(parts);
    }

    public static String namespaced(String... parts) {
        return buildKey(parts);
    }

    public static String constant(String... parts) {
        return buildKey(parts);
    }

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    public static RequestBody jsonToRequestBody(String json) {
        return jsonBody(json);
    }

    public static RequestBody toRequestBody(JsonConvertible model) {
        return jsonBody(model.toJson());
    }

    public static RequestBody toJsonBody(JsonConvertible model) {
        return toRequestBody(model);
    }

    /**
     * Returns the throwable itself when it already is a {@link VroongTmsException}, else the
     * fallback.
     */
    public static VroongTmsException orDefault(Throwable t, VroongTmsException fallback) {
        // Unlike wrapError, no other type is translated here: an IOException, for example, yields
        // the fallback.
        return (t instanceof VroongTmsException) ? (VroongTmsException) t : fallback;
    }

    /**
     * Maps a failure of a request to a {@link VroongTmsException}: SDK exceptions pass through,
     * cancellation, timeouts, connection and format failures get their own type, anything else
     * gives the fallback.
     */
    public static VroongTmsException wrapError(Throwable t, VroongTmsException fallback) {
        // Order matters: SDK exceptions and invalid-token failures are handled first, and the
        // specific IOException subclasses below must be tested before the general IOException
        // branch, which would otherwise catch them all.
        if (t instanceof VroongTmsException) {
            return (VroongTmsException) t;
        }
        if (t instanceof com.teltedex.sdk.core.internal.network.InvalidAccessTokenException) {
            return new VroongTmsException(
                    ((com.teltedex.sdk.core.internal.network.InvalidAccessTokenException) t).getError());
        }
        // SocketTimeoutException is itself an IOException, so this branch has to stay above the
        // generic one; a timeout whose message is "Canceled" still counts as TIMEOUT because it is
        // matched here first.
        if (t instanceof SocketTimeoutException) {
            return new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK,
                    VroongTmsError.ErrorType.TIMEOUT, t.getMessage(), null, t);
        }
        // Because && binds tighter than ||, this reads as an IOException whose message is
        // "Canceled" (ignoring case), or any InterruptedException.
        if (t instanceof IOException && "Canceled".equalsIgnoreCase(t.getMessage())
                || t instanceof InterruptedException) {
            return new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK,
                    VroongTmsError.ErrorType.REQUEST_CANCELLED, t.getMessage(), null, t);
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK,
                    VroongTmsError.ErrorType.CONNECTION_ERROR, t.getMessage(), null, t);
        }
        // A malformed response body is filed under SERVER, not NETWORK.
        if (t instanceof JSONException || t instanceof JsonParseException) {
            return new VroongTmsException(VroongTmsError.ErrorCategory.SERVER,
                    VroongTmsError.ErrorType.INVALID_RESPONSE, t.getMessage(), null, t);
        }
        if (t instanceof IOException) {
            return new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK,
                    VroongTmsError.ErrorType.CONNECTION_ERROR, t.getMessage(), null, t);
        }
        // Errors and unchecked exceptions of other kinds reach this line and yield the caller's
        // fallback.
        return fallback;
    }

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String agent = System.getProperty("http.agent");
        // With package "a.b", version "1.0" and no http.agent property, the result is "a.b/1.0";
        // when the property is set, it follows after one space.
        return context.getPackageName() + "/" + version + (isEmpty(agent) ? "" : " " + agent);
    }

    public static boolean hasSmsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null system service counts as disabled rather than throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough here, whereas isGpsEnabled accepts GPS
        // alone.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isDebugMode(Context context) {
        // A null context yields false; otherwise the debuggable flag of the application info
        // decides.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * JSON conversion with the SDK's Gson.
     */
    public static final class GsonHelper {

        private GsonHelper() {
        }

        /**
         * Uses the shared gson, so the model adapters and the enum adapter factory apply to every
         * conversion in this class.
         */
        public static String toJson(Object src) {
            return gson.toJson(src);
        }

        public static <T> T fromJson(String json, Class<T> classOfT) {
            return gson.fromJson(json, classOfT);
        }

        public static <T> T fromJson(String json, Type typeOfT) {
            return gson.fromJson(json, typeOfT);
        }

        public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
            return gson.fromJson(json, classOfT);
        }
    }
}
