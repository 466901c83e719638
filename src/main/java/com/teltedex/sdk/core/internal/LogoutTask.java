/*
 * Logs the current driver out. The task copies the session's driver and access token into an
 * operation state and calls the session endpoint. It then clears the local session whether or not
 * that call failed, and broadcasts each state change through the manager's broadcast manager.
 * execute() runs the logout on the SDK executor and posts the driver or the error to the caller's
 * looper. State moves from EMPTY to EXECUTED, then to SUCCESS, or to CANCELLED if cancel() comes
 * while it is running.
 */
package com.teltedex.sdk.core.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.ResultTask;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.Driver;

public class LogoutTask extends BaseTask {
    public static final String ACTION_LOGOUT_STATE_CHANGED = StringUtils.constant("ACTION_LOGOUT_STATE_CHANGED");
    public static final String EXTRA_LOGOUT_MODEL = StringUtils.constant("EXTRA_LOGOUT_MODEL");
    public static final String EXTRA_LOGOUT_STATUS = StringUtils.constant("EXTRA_LOGOUT_STATUS");
    public static final String EXTRA_LOGOUT_ERROR = StringUtils.constant("EXTRA_LOGOUT_ERROR");

    public interface OnCompleteListener {
        void onComplete();
    }

    private final OperationState state;
    private final AuthManager manager;
    private volatile ApiCall<Driver> request;
    /**
     * Called from markExecuted() when the task starts, not when the logout finishes.
     */
    private OnCompleteListener listener;

    public LogoutTask(final AuthManager manager) {
        this.manager = manager;
        final AuthSession authSession = manager.getRequestQueue();
        // The access token read here becomes the state's label, and the driver read here is the
        // value the task finally returns.
        state = new OperationState(authSession.getDriver(), authSession.getAccessToken());
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object computeResult() {
        return runLogout();
    }

    protected Driver runLogout() {
        final NetworkComponents components = manager.getSessionManager();

        try {
            // Runs before the request, so listeners see EXECUTED and cancel() can turn that into
            // CANCELLED while the call is in flight.
            markExecuted();

            // Kept in a volatile field so cancelRequest(), running on another thread, sees the
            // in-flight call and can cancel it.
            request = components.getQueryService()
                    .getSession();
            request.getResult();
        } catch (Throwable e) {
            // A failure, including a cancelled request, is only printed; the local session is
            // still cleared and the state still set to SUCCESS.
            e.printStackTrace();
            // Nothing to do
        }

        // Clear the local session
        VroongTmsController.clearSession();

        // Mark SUCCESS
        state.setState(OperationState.OperationStatus.SUCCESS);

        // Broadcast to other components
        broadcastState();

        // Clear from current task
        manager.clearCurrentTask();

        // Returns the driver captured at construction; execute() posts it to the listener as the
        // success value.
        return state.getModel();
    }

    @Override
    protected void execute(final ResultListener resultListener, final Looper looper) {
        // runLogout() runs on the SDK executor; both callbacks post to a Handler on the given
        // looper, so the result listener runs on that thread.
        new ResultTask<Driver>(LogoutCallable.create(this), new ResultTask.Callback<Driver>() {
            @Override
            public void onSuccess(Driver model) {
                new Handler(looper).post(SuccessRunnable.create(resultListener, model));
            }

            @Override
            public void onError(Throwable t) {
                // The throwable is turned into an SDK exception by a helper, with a NETWORK /
                // UNKNOWN_ERROR exception wrapping t as the fallback value.
                final VroongTmsException exception = StringUtils.orDefault(t,
                        new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.UNKNOWN_ERROR,
                                "Unknown error", null, t));

                // A cancelled request is dropped without a callback; any other error type reaches
                // the listener.
                if (exception.getError().getType() != VroongTmsError.ErrorType.REQUEST_CANCELLED) {
                    new Handler(looper).post(ErrorRunnable.create(resultListener, exception));
                }
            }
        }).executeOnExecutor(VroongTmsSdk.getExecutor());
    }

    @Override
    public boolean isExecuted() {
        return state.getState() != OperationState.OperationStatus.EMPTY;
    }

    @Override
    public void cancel() {
        // Only a running task becomes CANCELLED and broadcasts; an EMPTY or finished task keeps
        // its state, but its request is still cancelled and it is still cleared from the manager
        // if current.
        if (state.getState() == OperationState.OperationStatus.EXECUTED) {
            state.setState(OperationState.OperationStatus.CANCELLED);
            broadcastState();
        }

        cancelRequest();
        manager.clearIfCurrent(this);
    }

    protected void cancelRequest() {
        if (request != null) {
            // Skips a request that is already cancelled or done, so cancel() can be called more
            // than once without cancelling again.
            if (!request.isCancelled() && !request.isDone()) {
                request.cancel();
            }
        }
    }

    /**
     * Checks that the task has not started yet, marks state as executed
     * and notifies the listener.
     */
    protected void markExecuted() {
        Preconditions.checkState(state.getState(), OperationState.OperationStatus.EMPTY, "status");
        state.setState(OperationState.OperationStatus.EXECUTED);
        broadcastState();

        // Notify listener that task is starting to execute
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public boolean isCancelled() {
        return state.getState() == OperationState.OperationStatus.CANCELLED;
    }

    @Override
    public boolean isDone() {
        final OperationState.OperationStatus status = state.getState();
        return status == OperationState.OperationStatus.CANCELLED ||
                status == OperationState.OperationStatus.SUCCESS ||
                status == OperationState.OperationStatus.ERROR;
    }

    private void broadcastState() {
        // Each broadcast carries the whole parcelable state plus its status and error as separate
        // extras, so receivers can read either form.
        manager.getBroadcastManager().sendBroadcast(new Intent(ACTION_LOGOUT_STATE_CHANGED)
                .putExtra(EXTRA_LOGOUT_MODEL, state)
                .putExtra(EXTRA_LOGOUT_STATUS, state.getState())
                .putExtra(EXTRA_LOGOUT_ERROR, state.getError()));
    }
}
