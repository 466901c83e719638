/*
 * Completion listener for a LogoutTask. When the task calls onComplete, the manager's current task
 * is cancelled and this logout task becomes current, as LoginCompletionHandler does for logins.
 */
package com.teltedex.sdk.core.internal;

final class FetchCompletionHandler implements LogoutTask.OnCompleteListener {

    private final AuthManager  manager;
    private final LogoutTask task;

    private FetchCompletionHandler(AuthManager manager, LogoutTask task) {
        this.manager = manager;
        this.task = task;
    }

    public static LogoutTask.OnCompleteListener forTask(AuthManager manager, LogoutTask task) {
        return new FetchCompletionHandler(manager, task);
    }

    @Override
    public void onComplete() {
        manager.cancelCurrentTask();
        manager.currentTask = task;
    }
}
