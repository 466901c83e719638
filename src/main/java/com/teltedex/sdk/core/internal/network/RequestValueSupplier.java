/*
 * Adapts an ApiCall to ResultTask.Supplier: call() runs the request synchronously through
 * getResult, so BatchState can run each request on an executor.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.ResultTask;

final class RequestValueSupplier implements ResultTask.Supplier {
    private final ApiCall request;

    public static ResultTask.Supplier of(ApiCall request) {
        return new RequestValueSupplier(request);
    }

    private RequestValueSupplier(ApiCall request) {
        this.request = request;
    }

    public Object call() {
        return this.request.getResult();
    }
}
