/*
 * Turns the Order returned by the complete-task request into a SignatureResult, reading the
 * presenter's task for the id and phone. It runs after the chain's switch to the io scheduler, so
 * its database query stays off the main thread.
 */
package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignatureResult;

import io.reactivex.functions.Function;

final class ResultMapper implements Function<Order, SignatureResult> {

    private final SignaturePresenterImpl presenter;

    private ResultMapper(SignaturePresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Function<Order, SignatureResult> create(SignaturePresenterImpl presenter) {
        return new ResultMapper(presenter);
    }

    @Override
    public SignatureResult apply(Order task) {
        // The stored sub events are only looked up when the remote config is enabled
        boolean pushEnabled = AppSession.getRemoteConfig().isUseSmsPreset();
        // enabled is true only when the preset flag is on and no SMS rows exist for this task id;
        // one stored row makes it false. The task id fills name and the client phone fills phone.
        return new SignatureResult(task, pushEnabled && AppSession.getDatabase().getSmsDao().findByTaskId(presenter.task.getTaskId()).isEmpty(), presenter.task.getTaskId(), presenter.task.getClient().getPhone());
    }
}
