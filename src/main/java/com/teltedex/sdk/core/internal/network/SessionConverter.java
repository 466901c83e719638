/*
 * ResponseParser that ignores the HTTP response and returns the Driver given at construction;
 * SessionApi uses it to yield the user captured when a call is built.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.model.Driver;

import okhttp3.Response;

final class SessionConverter implements ApiCall.ResponseParser {
    private final Driver session;

    public static ApiCall.ResponseParser of(Driver session) {
        return new SessionConverter(session);
    }

    private SessionConverter(Driver session) {
        this.session = session;
    }

    @Override
    public Object parse(Response httpResponse) {
        return session;
    }
}
