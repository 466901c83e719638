/*
 * OkHttp interceptor that adds an Authorization header to requests tagged with a RequestOptions
 * that requires auth. It reads the token from AuthSession at send time and passes all other
 * requests through unchanged.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.internal.AuthSession;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
  private final Lock lock = new ReentrantLock();
  private final AuthSession tokenProvider;

  public AuthInterceptor(AuthSession tokenProvider) {
    this.tokenProvider = tokenProvider;
  }

  @Override public Response intercept(Interceptor.Chain chain) throws IOException {
    Response original;
    Object tag = chain.request().tag();
    // A request with no tag, or with a tag of another type, counts as not needing auth.
    if (tag != null
      && tag instanceof RequestOptions
      && ((RequestOptions) tag).requiresAuth()) {

      String token = tokenProvider.getAccessToken();
      // A missing token aborts the request before it is sent. Because the exception is an
      // IOException, it reaches the caller through OkHttp's failure path.
      if (token == null) {
        throw new InvalidAccessTokenException(
          new VroongTmsError(
            VroongTmsError.ErrorCategory.SERVER,
            VroongTmsError.ErrorType.SESSION_EXPIRED,
            "Access token not exist")
        );
      }

      original = chain.proceed(addAuthHeader(chain.request().newBuilder(), token).build());
    } else {
      original = chain.proceed(chain.request());
    }

    return original;
  }

  public Request.Builder addAuthHeader(Request.Builder builder,
                           String token) {
    // The format call leaves the token unchanged, so the raw token, with no scheme prefix, becomes
    // the header value, replacing any Authorization header already set.
    return builder.header("Authorization", String.format("%s", token));
  }
}
