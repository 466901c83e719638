package com.teltedex.sdk.core.internal.network;

import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttpClient. Interceptors on it apply to every call a subclass builds.
 */
public abstract class BaseApiService {
  private final OkHttpClient client;

  public BaseApiService(OkHttpClient client) {
    this.client = client;
  }

  protected OkHttpClient getClient() {
    return client;
  }
}
