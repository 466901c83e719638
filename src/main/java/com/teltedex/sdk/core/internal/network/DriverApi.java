/*
 * Builds authenticated calls that read and replace the profile at /m/me and post a location to
 * /m/locations. Each method returns an OkHttpCall whose parser turns the reply into a model. All
 * three requests carry the RequestOptions tag that requires auth.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.LatLng2;
import com.teltedex.sdk.core.model.UpdateDriverLocationRequestPayload;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

public class DriverApi extends BaseApiService {
  public DriverApi(OkHttpClient client) {
    super(client);
  }

  public ApiCall<Driver> getMe() {
    return new OkHttpCall<>(getClient().newCall(new Request.Builder()
      .header("Content-Type", "application/json")
      .url(getServerUrl() + "/m/me")
      .get()
      .tag(new RequestOptions.Builder()
        .requiresAuth()
        .build()).build()
    ), new JsonResponseParser<Driver>() {
      @Override public Driver parseBody(String json) throws JSONException {
        return parseModel(json);
      }

      public Driver parseModel(String json) throws JSONException {
        return Driver.fromJson(json);
      }
    });
  }

  public ApiCall<Driver> updateMe(final UpdateDriverRequestPayload payload) {
    // StringUtils.toJsonBody serializes the payload as the PUT body, and the reply is parsed as a
    // Driver, the same way getMe parses it.
    return new OkHttpCall<>(getClient().newCall(new Request.Builder()
      .header("Content-Type", "application/json")
      .url(getServerUrl() + "/m/me")
      .put(StringUtils.toJsonBody(payload))
      .tag(new RequestOptions.Builder()
        .requiresAuth()
        .build()).build()
    ), new JsonResponseParser<Driver>() {
      @Override public Driver parseBody(String json) throws JSONException {
        return parseModel(json);
      }

      public Driver parseModel(String json) throws JSONException {
        return Driver.fromJson(json);
      }
    });
  }

  public ApiCall<Void> uploadLocation(
    final LatLng2 location
  ) {
    // The location is wrapped in UpdateDriverLocationRequestPayload before serializing, so the
    // body is that payload's JSON rather than the bare location.
    return new OkHttpCall<>(getClient().newCall(new Request.Builder()
      .header("Content-Type", "application/json")
      .url(getServerUrl() + "/m/locations")
      .post(StringUtils.toJsonBody(new UpdateDriverLocationRequestPayload(location)))
      .tag(new RequestOptions.Builder()
        .requiresAuth()
        .build()).build()
    ), new JsonResponseParser<Void>() {
      @Override public Void parseBody(String json) {
        return parseModel(json);
      }

      // Success bodies are ignored and null is returned. Because this parser never throws
      // JSONException, a 2xx body is never checked for an error payload, though non-2xx replies
      // still become exceptions in JsonResponseParser.
      public Void parseModel(String json) {
        return null;
      }
    });
  }
}
