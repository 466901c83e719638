/*
 * Builds one OkHttp client and gives it to every API wrapper, so they all share its timeouts,
 * connection pool and interceptors. Every request goes through the locale, user-agent and auth
 * interceptors, in the order they are added. Each getter returns the same wrapper for the life of
 * this object; the logout task, for one, takes the session API from here to make its call.
 */
package com.teltedex.sdk.core.internal;

import android.content.Context;

import com.teltedex.sdk.core.LocaleInterceptor;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.internal.network.AuthInterceptor;
import com.teltedex.sdk.core.internal.network.CompanyApi;
import com.teltedex.sdk.core.internal.network.DriverApi;
import com.teltedex.sdk.core.internal.network.OrderApi;
import com.teltedex.sdk.core.internal.network.RunSheetApi;
import com.teltedex.sdk.core.internal.network.SessionApi;
import com.teltedex.sdk.core.internal.network.TaskApi;
import com.teltedex.sdk.core.internal.network.UrlShortenerApi;
import com.teltedex.sdk.core.internal.network.UserAgentInterceptor;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class NetworkComponents {
    private final Context context;
    private final AuthSession config;
    private final OkHttpClient httpClient;

    private final SessionApi queryService;
    private final OrderApi dataService;
    private final RunSheetApi syncService;
    private final TaskApi authService;
    private final DriverApi uploadService;
    private final CompanyApi fileService;
    private final UrlShortenerApi pushService;

    public NetworkComponents(Context context, final AuthSession config) {
        this.context = context;
        this.config = config;
        // All three timeouts are 30 000 ms, so a connect, read or write that stalls longer fails
        // that call.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LocaleInterceptor(Locale.getDefault()))
                .addInterceptor(new UserAgentInterceptor(StringUtils.getUserAgent(context)))
                .addInterceptor(new AuthInterceptor(config))
                .build();
        this.queryService = new SessionApi(httpClient);
        this.dataService = new OrderApi(httpClient);
        this.syncService = new RunSheetApi(httpClient);
        this.authService = new TaskApi(httpClient);
        this.uploadService = new DriverApi(httpClient);
        this.fileService = new CompanyApi(httpClient);
        // Only the URL shortener API also receives the context besides the shared client.
        this.pushService = new UrlShortenerApi(context, httpClient);
    }

    public SessionApi getQueryService() {
        return queryService;
    }

    public DriverApi getUploadService() {
        return uploadService;
    }

    public OrderApi getDataService() {
        return dataService;
    }

    public RunSheetApi getSyncService() {
        return syncService;
    }

    public TaskApi getAuthService() {
        return authService;
    }

    public CompanyApi getFileService() {
        return fileService;
    }

    public UrlShortenerApi getPushService() {
        return pushService;
    }
}
