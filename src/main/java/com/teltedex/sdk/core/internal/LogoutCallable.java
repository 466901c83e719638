/*
 * Adapts a logout task to the result-task supplier interface, so calling call() runs runLogout()
 * on whichever thread invokes it.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultTask;

final class LogoutCallable implements ResultTask.Supplier {
    private final LogoutTask task;

    private LogoutCallable(LogoutTask task) {
        this.task = task;
    }

    public static ResultTask.Supplier create(LogoutTask task) {
        return new LogoutCallable(task);
    }

    @Override
    public Object call() {
        return task.runLogout();
    }
}
