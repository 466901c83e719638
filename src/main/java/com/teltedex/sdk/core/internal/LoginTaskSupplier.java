/*
 * Adapter that lets ResultTask run LoginTask.performLogin on its executor; the payload is returned
 * as Object, and exceptions propagate to ResultTask.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultTask;

final class LoginTaskSupplier implements ResultTask.Supplier {

    private final LoginTask<?> task;

    private LoginTaskSupplier(LoginTask<?> task) {
        this.task = task;
    }

    public static ResultTask.Supplier forTask(LoginTask<?> task) {
        return new LoginTaskSupplier(task);
    }

    @Override
    public Object call() {
        return task.performLogin();
    }
}
