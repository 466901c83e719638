package com.teltedex.sdk.core.internal.network;

import org.json.JSONException;

/**
 * Parses the text of a successful response. Error responses are handled by JsonResponseParser
 * before the text reaches parse.
 */
abstract class BodyParser<T> extends JsonResponseParser<T> {

  @Override public T parseBody(String json) throws JSONException {
    return parse(json);
  }

  public abstract T parse(String responseText) throws JSONException;
}
