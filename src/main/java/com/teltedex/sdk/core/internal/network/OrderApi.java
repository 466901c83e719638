/*
 * Builds an authenticated GET for one order by id, whose reply is parsed with Order.fromJson.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.model.Order;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

public class OrderApi extends BaseApiService {
  public OrderApi(OkHttpClient client) {
    super(client);
  }

  public ApiCall<Order> getOrder(String orderId) {
    // The id is placed as given after /m/orders/; for example, id 42 gives the server URL followed
    // by /m/orders/42. It is not URL-encoded here.
    return new OkHttpCall<>(getClient().newCall(new Request.Builder()
      .header("Content-Type", "application/json")
      .url(String.format(getServerUrl() + "/m/orders/%s", orderId))
      .get()
      .tag(new RequestOptions.Builder()
        .requiresAuth()
        .build()).build()
    ), new JsonResponseParser<Order>() {
      @Override public Order parseBody(String json) throws JSONException {
        return parseModel(json);
      }

      public Order parseModel(String json) throws JSONException {
        return Order.fromJson(json);
      }
    });
  }
}
