/*
 * Builds a call that asks Google's URL Shortener service for a short form of a long URL, with the
 * API key read from an Android string resource.
 */
package com.teltedex.sdk.core.internal.network;

import android.content.Context;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.R;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.UrlShortenerRequestPayload;
import com.teltedex.sdk.core.model.UrlShortenerResponsePayload;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UrlShortenerApi extends BaseApiService {
  private final Context context;

  public UrlShortenerApi(Context context, OkHttpClient client) {
    super(client);
    this.context = context;
  }

  private String buildShortenerUrl() {
    // Uses a fixed Google host instead of getServerUrl, so setServerUrl does not affect this call.
    return "https://www.googleapis.com/urlshortener/v1/url?key=" + context.getString(R.string.google_url_shortener_key);
  }

  public ApiCall<UrlShortenerResponsePayload> shortenUrl(
    final String longUrl
  ) {
    // No RequestOptions tag is set, so AuthInterceptor, if it is on this client, adds no
    // Authorization header.
    return new OkHttpCall<>(getClient().newCall(new Request.Builder()
      .header("Content-Type", "application/json")
      .url(buildShortenerUrl())
      .post(StringUtils.jsonBody(new UrlShortenerRequestPayload(longUrl).toJson())
      ).build()
    ), new JsonResponseParser<UrlShortenerResponsePayload>() {
      // This parser declares no JSONException, so JsonResponseParser's error-payload fallback is
      // never entered, and failures from jsonParser propagate to OkHttpCall, which wraps them.
      @Override public UrlShortenerResponsePayload parseBody(String json) {
        return parseModel(json);
      }

      public UrlShortenerResponsePayload parseModel(String json) {
        return StringUtils.jsonParser.fromJson(json, UrlShortenerResponsePayload.class);
      }
    });
  }
}
