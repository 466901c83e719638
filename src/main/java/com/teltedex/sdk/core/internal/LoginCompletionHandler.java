/*
 * Called from LoginTask.markExecuted once the task is EXECUTED. It first cancels the manager's
 * previous current task, then records this login task as current, so only one task is tracked at a
 * time.
 */
package com.teltedex.sdk.core.internal;

final class LoginCompletionHandler implements LoginTask.CompletionListener {

    private final AuthManager manager;
    private final LoginTask<?> task;

    private LoginCompletionHandler(AuthManager manager, LoginTask<?> task) {
        this.manager = manager;
        this.task = task;
    }

    public static LoginTask.CompletionListener forTask(AuthManager manager, LoginTask<?> task) {
        return new LoginCompletionHandler(manager, task);
    }

    @Override
    public void onCompleted() {
        manager.cancelCurrentTask();
        manager.currentTask = task;
    }
}
