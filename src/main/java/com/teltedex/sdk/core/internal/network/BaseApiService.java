package com.teltedex.sdk.core.internal.network;

import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttpClient. Interceptors on it apply to every call a subclass builds.
 */
public abstract class BaseApiService {
  /**
   * Scheme and host that the API paths ("/m/...") are appended to. setServerUrl replaces it.
   */
  private static volatile String serverUrl = "https://api.delivery.example";

  private final OkHttpClient client;

  public BaseApiService(OkHttpClient client) {
    this.client = client;
  }

  protected OkHttpClient getClient() {
    return client;
  }

  public static void setServerUrl(String url) {
    serverUrl = url;
  }

  protected static String getServerUrl() {
    return serverUrl;
  }
}
