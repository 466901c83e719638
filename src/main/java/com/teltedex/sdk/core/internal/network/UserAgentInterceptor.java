/*
 * OkHttp interceptor that sets the User-Agent header on each request passing through it, when a
 * value was configured.
 */
package com.teltedex.sdk.core.internal.network;

import java.io.IOException;

import com.teltedex.sdk.core.StringUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    private String userAgent;

    public UserAgentInterceptor() {
        this(null);
    }

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // With a null or empty value, as judged by StringUtils.isEmpty, the request passes
        // unchanged; otherwise header() replaces any existing User-Agent.
        Request request = !StringUtils.isEmpty(userAgent) ? original.newBuilder().header("User-Agent", userAgent).build() : original;
        return chain.proceed(request);
    }
}
