/*
 * Retry handler the fragment registers under the submit tag; a retry after a network failure runs
 * onCompleteClick again, ignoring the cause and the bundle.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.os.Bundle;

import com.teltedex.sdk.ui.common.error.NetworkExceptionHandler;

final class PodErrorHandler implements NetworkExceptionHandler.RetryHandler {

    public static NetworkExceptionHandler.RetryHandler create(PodFragment fragment) {
        return new PodErrorHandler(fragment);
    }

    private final PodFragment fragment;

    private PodErrorHandler(PodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry(Throwable cause, Bundle bundle) {
        fragment.onCompleteClick();
    }

}
