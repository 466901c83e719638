/*
 * Turns an OkHttp response into a model or a VroongTmsException. Subclasses supply parseBody for
 * success bodies, and error replies are mapped to exceptions here.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.model.ErrorResponsePayload;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;

public abstract class JsonResponseParser<T> implements ApiCall.ResponseParser<T> {

  @Override public T parse(Response response) throws IOException, JSONException {
    int code = response.code();
    // Reading the body consumes it, so it is read once up front and every branch below works from
    // this string.
    String body = response.body().string();
    if (!response.isSuccessful()) {
      switch (code) {
        case 404:
          throw new VroongTmsException(VroongTmsError.ErrorCategory.SERVER, VroongTmsError.ErrorType.ENTITY_NOT_FOUND, "Failed to access endpoint (404)");
      }
      // Other failures are read as an error payload. If the body does not parse, for example a 500
      // whose plain-text body is oops, the result is UNKNOWN_ERROR with oops as its message.
      try {
        throw new VroongTmsException(
          VroongTmsError.ErrorCategory.SERVER,
          ErrorResponsePayload.fromJson(body)
        );
      } catch (JSONException e) {
        throw new VroongTmsException(
          VroongTmsError.ErrorCategory.SERVER,
          VroongTmsError.ErrorType.UNKNOWN_ERROR,
          body
        );
      }
    }
    try {
      return parseBody(body);
    } catch (JSONException e) {
      // A success body that fails parseBody may still be an error payload. If it is not one
      // either, the original parse exception is rethrown.
      try {
        throw new VroongTmsException(
          VroongTmsError.ErrorCategory.SERVER,
          ErrorResponsePayload.fromJson(body)
        );
      } catch (JSONException e2) {
        throw e;
      }
    }
  }

  public abstract T parseBody(String json) throws JSONException;
}
