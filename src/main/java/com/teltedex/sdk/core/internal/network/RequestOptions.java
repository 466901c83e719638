/*
 * Per-request options carried as an OkHttp request tag. Its one flag is false unless
 * Builder.requiresAuth is called, and when set it tells AuthInterceptor to attach the access
 * token.
 */
package com.teltedex.sdk.core.internal.network;

public class RequestOptions {
  private final boolean requiresAuth;

  private RequestOptions(Builder builder) {
    this.requiresAuth = builder.requiresAuth;
  }

  public boolean requiresAuth() {
    return requiresAuth;
  }

  public static final class Builder {
    private boolean requiresAuth = false;

    public Builder requiresAuth() {
      this.requiresAuth = true;
      return this;
    }

    public RequestOptions build() {
      return new RequestOptions(this);
    }
  }
}
