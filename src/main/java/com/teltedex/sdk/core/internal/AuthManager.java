/*
 * Holds the session, network, push-upload and broadcast components that login and logout tasks
 * need, and tracks the single task treated as current. login and logout each build a task, attach
 * a completion handler and return the task. When a login task marks itself EXECUTED, or a logout
 * task calls onComplete, the handler cancels whatever task is current and stores the new one.
 * Starting a login or logout therefore cancels the one before it.
 */
package com.teltedex.sdk.core.internal;

import android.support.v4.content.LocalBroadcastManager;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.LoginResponsePayload;
import com.teltedex.sdk.core.model.Driver;

final class AuthManager {

    private final AuthSession        requestQueue;
    private final NetworkComponents           sessionManager;
    private final PushTokenUploader        taskScheduler;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Written directly by the completion handlers and cleared by tasks as they end, often from
     * different threads, hence volatile.
     */
    volatile ApiCall<?>           currentTask;

    public AuthManager(AuthSession requestQueue,
                       NetworkComponents sessionManager,
                       PushTokenUploader taskScheduler,
                       LocalBroadcastManager broadcastManager) {
        this.requestQueue = requestQueue;
        this.sessionManager = sessionManager;
        this.taskScheduler = taskScheduler;
        this.broadcastManager = broadcastManager;
    }

    /**
     * Logged in means only that the session holds a non-null access token.
     */
    public boolean isLoggedIn() {
        return requestQueue.getAccessToken() != null;
    }

    void cancelCurrentTask() {
        // Copied to a local so a concurrent clear between the null check and cancel cannot lead to
        // a null dereference.
        ApiCall<?> task = currentTask;
        if (task != null) {
            task.cancel();
            currentTask = null;
        }
    }

    void clearCurrentTask() {
        currentTask = null;
    }

    /**
     * Compares with StringUtils.isEqual rather than identity; for login tasks equality is by
     * model, so a different task with an equal model also clears the slot.
     */
    void clearIfCurrent(ApiCall<?> task) {
        if (currentTask != null && StringUtils.isEqual(currentTask, task)) {
            currentTask = null;
        }
    }

    public ApiCall<LoginResponsePayload> login(String userId, String password) {
        Preconditions.checkNotNull(userId, "email");
        Preconditions.checkNotNull(password, "password");
        LoginTask<StringPair> task = new StringPairLoader(this, userId, password);
        LoginTask.CompletionListener callback = LoginCompletionHandler.forTask(this, task);
        task.setCompletionListener(callback);
        return task;
    }

    public ApiCall<Driver> logout() {
        LogoutTask task = new LogoutTask(this);
        LogoutTask.OnCompleteListener listener = FetchCompletionHandler.forTask(this, task);
        task.setListener(listener);
        return task;
    }

    public AuthSession getRequestQueue() {
        return requestQueue;
    }

    public NetworkComponents getSessionManager() {
        return sessionManager;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public PushTokenUploader getTaskScheduler() {
        return taskScheduler;
    }
}
