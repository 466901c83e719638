package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.VroongTmsException2;

import java.io.IOException;

/**
 * Extends IOException so it can be thrown from an OkHttp Interceptor and reach the call's failure
 * path.
 */
public final class InvalidAccessTokenException extends IOException {
  private VroongTmsException2 error;

  public InvalidAccessTokenException(VroongTmsException2 error) {
    this.error = error;
  }

  public VroongTmsException2 getError() {
    return error;
  }
}
