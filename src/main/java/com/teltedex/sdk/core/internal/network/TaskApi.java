/*
 * Builds authenticated task requests and wraps each in an OkHttpCall. updateTaskStatus sends a
 * ResolutionPayload with PUT to a task's status path and parses the reply with Order.fromJson.
 */
package com.teltedex.sdk.core.internal.network;

import com.google.gson.reflect.TypeToken;
import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.core.model.ResolutionPayload;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class TaskApi extends BaseApiService {
    public TaskApi(OkHttpClient client) {
        super(client);
    }

    public ApiCall<Order> updateTaskStatus(String taskId, ResolutionPayload payload) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(String.format(getServerUrl() + "/m/tasks/%s/status", taskId))
            .put(StringUtils.toRequestBody(payload))
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<Order>(getClient().newCall(request),
            new BodyParser<Order>() {
                @Override
                public Order parse(String responseText) throws JSONException {
                    return Order.fromJson(responseText);
                }
            });
    }

    /**
     * Gson writes the map as a JSON object whose property names are the map keys. The reply is
     * parsed into a List<Order> and returned as Gson built it, without being wrapped as
     * unmodifiable.
     */
    public ApiCall<List<Order>> createTasks(Map<String, ResolutionPayload> orders) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/tasks")
            .put(StringUtils.jsonToRequestBody(StringUtils.GsonHelper.toJson(orders)))
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<List<Order>>(getClient().newCall(request),
            new BodyParser<List<Order>>() {
                @Override
                public List<Order> parse(String responseText) {
                    Type type = new TypeToken<List<Order>>(){}.getType();
                    return StringUtils.GsonHelper.fromJson(responseText, type);
                }
            });
    }
}
