/*
 * Builds login, device registration and session requests, each wrapped in an OkHttpCall. login is
 * the only request whose RequestOptions do not require auth. getSession and createSession read
 * VroongTmsSdk.getUser() when the call is built and return that Driver as the result, not anything
 * parsed from the response.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.DeviceRegisterRequest;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.LoginRequestPayload;
import com.teltedex.sdk.core.model.LoginResponsePayload;
import com.teltedex.sdk.core.model.UpdatePasswordRequestPayload;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class SessionApi extends BaseApiService {
    public SessionApi(OkHttpClient client) {
        super(client);
    }

    /**
     * Posts the credentials as a LoginRequestPayload, with no auth requirement; the body is parsed
     * by LoginResponsePayload.fromJson.
     */
    public ApiCall<LoginResponsePayload> login(String email, String password) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/sessions")
            .post(StringUtils.toRequestBody(new LoginRequestPayload(email, password)))
            .tag(new RequestOptions.Builder().build())
            .build();

        return new OkHttpCall<LoginResponsePayload>(getClient().newCall(request),
            new BodyParser<LoginResponsePayload>() {
                @Override
                public LoginResponsePayload parse(String responseText) throws JSONException {
                    return LoginResponsePayload.fromJson(responseText);
                }
            });
    }

    /**
     * Sends DELETE to /m/sessions; SessionConverter ignores the response and yields the user
     * captured here.
     */
    public ApiCall<Driver> getSession() {
        final Driver session = VroongTmsSdk.getUser();
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/sessions")
            .delete()
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<Driver>(getClient().newCall(request),
            SessionConverter.of(session));
    }

    /**
     * Posts the device token with auth; the response body is ignored and the result is null.
     */
    public ApiCall<Void> register(String deviceToken) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/register")
            .post(StringUtils.toRequestBody(new DeviceRegisterRequest(deviceToken)))
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<Void>(getClient().newCall(request),
            new BodyParser<Void>() {
                @Override
                public Void parse(String responseText) {
                    // the response body is ignored
                    return null;
                }
            });
    }

    /**
     * Sends the old and new passwords with PUT; the parser returns the user captured when the call
     * was built.
     */
    public ApiCall<Driver> createSession(String oldPassword, String newPassword) {
        final Driver session = VroongTmsSdk.getUser();
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/sessions")
            .put(StringUtils.toRequestBody(new UpdatePasswordRequestPayload(oldPassword, newPassword)))
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<Driver>(getClient().newCall(request),
            new BodyParser<Driver>() {
                @Override
                public Driver parse(String responseText) {
                    return session;
                }
            }
            );
    }
}
