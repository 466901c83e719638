/*
 * IOException that carries a VroongTmsError, which lets AuthInterceptor abort an OkHttp request
 * with a typed error through OkHttp's IOException path.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.VroongTmsError;

import java.io.IOException;

public final class InvalidAccessTokenException extends IOException {
  private VroongTmsError error;

  public InvalidAccessTokenException(VroongTmsError error) {
    this.error = error;
  }

  public VroongTmsError getError() {
    return error;
  }
}
