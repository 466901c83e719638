package com.teltedex.sdk.core;

/**
 * Handles the result of an asynchronous API call: {@link #onSuccess(Object) onSuccess} on success,
 * {@link #onError(VroongTmsException) onError} on failure.
 *
 * @param <T>
 *     the response type
 */
public interface ResultListener<T> {

    /**
     * Invoked if the API call returns successfully.
     *
     * @param response
     *         the response payload.
     */
    void onSuccess(final T response);

    /**
     * Invoked if the API call fails.
     *
     * @param error
     *         describes the error.
     */
    void onError(final VroongTmsException error);
}
