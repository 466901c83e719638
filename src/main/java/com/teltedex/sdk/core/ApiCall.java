package com.teltedex.sdk.core;

import android.os.Looper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;
import okhttp3.Response;

import org.json.JSONException;

/**
 * An API call. Its result is either fetched synchronously with {@link #getResult()} or delivered
 * to a {@link ResultListener} through {@link #enqueue(ResultListener)}; success and completion
 * handlers may be attached as well.
 */
public interface ApiCall<T> {

    /**
     * Parses the response of an {@link ApiCall}.
     *
     * @param <T>
     *     the type parsed from the response
     */
    interface ResponseParser<T> {

        /**
         * Parses the given response.
         *
         * @param response
         *         a response
         * @return the response parsed into some type
         */
        T parse(final Response response)
                throws EOFException, InterruptedIOException, ProtocolException, StreamResetException, IOException, JSONException;
    }

    /**
     * Invoked when the API call executes successfully.
     *
     * @param <T>
     *     the type returned from the response
     */
    interface SuccessHandler<T> {

        /**
         * Called when this API call successfully completes with the given result.
         *
         * @param result
         *         the result of this API call
         */
        void onSuccess(final T result);
    }

    /**
     * Invoked when the API call fails.
     */
    interface ErrorHandler {

        /**
         * Called when this API call completes with an error.
         *
         * @param cause
         *         the cause of this error
         */
        void onError(final VroongTmsException cause);
    }

    /**
     * Invoked when the API call completes.
     */
    interface CompletionHandler {

        /**
         * Called when this API call completes.
         */
        void onComplete();
    }

    /**
     * Attaches a {@link SuccessHandler success callback}.
     *
     * @param callback
     *         a callback that accepts a successful response
     * @return an {@link ApiCall}
     */
    ApiCall<T> withSuccessHandler(SuccessHandler<T> callback);

    /**
     * Attaches a {@link SuccessHandler success callback} run on the given looper.
     *
     * @param callback
     *         a callback that accepts a successful response
     * @param looper
     *         a looper to handle a successful response
     * @return an {@link ApiCall}
     */
    ApiCall<T> withSuccessHandler(SuccessHandler<T> callback, Looper looper);

    /**
     * Attaches a {@link CompletionHandler completion callback}.
     *
     * @param callback
     *         a completion callback
     * @return an {@link ApiCall}
     */
    ApiCall<T> withCompletionHandler(CompletionHandler callback);

    /**
     * Attaches a {@link CompletionHandler completion callback} run on the given looper.
     *
     * @param callback
     *         a completion callback
     * @param looper
     *         a looper to handle completion
     * @return an {@link ApiCall}
     */
    ApiCall<T> withCompletionHandler(CompletionHandler callback, Looper looper);

    /**
     * Gets the response from this API call synchronously.
     *
     * @return the response
     */
    T getResult();

    /**
     * Enqueues this API call; the result is delivered to the given listener.
     */
    void enqueue(ResultListener<T> callback);

    /**
     * Enqueues this API call; the result is delivered to the given listener.
     *
     * @param looper
     *         a looper to handle the result
     */
    void enqueue(ResultListener<T> callback, Looper looper);

    /**
     * Checks if this API call has been started; it stays true once the call has finished.
     *
     * @return <code>true</code>, if this call has been started; <code>false</code> otherwise
     */
    boolean isExecuted();

    /**
     * Checks if this API call has been cancelled.
     *
     * @return <code>true</code> if this call has been cancelled; <code>false</code> otherwise
     */
    boolean isCancelled();

    /**
     * Checks if this API call is no longer running: it has an outcome or was cancelled.
     *
     * @return <code>true</code> if this call is no longer running; <code>false</code> otherwise
     */
    boolean isDone();

    /**
     * Requests that this API call be cancelled.
     */
    void cancel();
}
