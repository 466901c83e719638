/*
 * Builds an authenticated GET to /m/me/companies whose reply is parsed with Company2.fromJson.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.model.Company2;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

public class CompanyApi extends BaseApiService {
    public CompanyApi(OkHttpClient client) {
        super(client);
    }

    /**
     * Only creates the OkHttp call; nothing is sent until the returned OkHttpCall executes or
     * enqueues it. The RequestOptions tag is what makes AuthInterceptor attach the token.
     */
    public ApiCall<Company2> getCompanies() {
        return new OkHttpCall<>(getClient().newCall(new Request.Builder()
                .header("Content-Type", "application/json")
                .url(getServerUrl() + "/m/me/companies")
                .get()
                .tag(new RequestOptions.Builder()
                        .requiresAuth()
                        .build()).build()
        ), new JsonResponseParser<Company2>() {
            @Override
            public Company2 parseBody(String json) throws JSONException {
                return parseModel(json);
            }

            public Company2 parseModel(String json) throws JSONException {
                return Company2.fromJson(json);
            }
        });
    }
}
