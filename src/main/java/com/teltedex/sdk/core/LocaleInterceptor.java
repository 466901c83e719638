package com.teltedex.sdk.core;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the configured locale as the Accept-Language of every request passing through the chain.
 */
public class LocaleInterceptor implements Interceptor {
    private final Locale locale;

    public LocaleInterceptor(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder().header("Accept-Language", locale.toLanguageTag()).build();
        return chain.proceed(request);
    }
}
