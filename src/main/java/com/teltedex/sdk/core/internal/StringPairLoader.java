/*
 * Runs a login task whose model is a StringPair of the given key and value; its request sends that
 * key and value to the query service's login call.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.model.LoginResponsePayload;

public final class StringPairLoader extends LoginTask<StringPair> {
    public StringPairLoader(AuthManager authManager, String key, String value) {
        super(authManager, new StringPair(key, value));
    }

    @Override
    protected ApiCall<LoginResponsePayload> createRequest(NetworkComponents network) {
        StringPair model = getModel();
        return network.getQueryService().login(model.getKey(), model.getValue());
    }
}
