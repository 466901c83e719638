/*
 * Base presenter that holds its view and an error handler. onAttach registers it as a lifecycle
 * listener of the view and onDetach removes it again. On each resume it dispatches every queued
 * PendingResult and empties the queue. Errors go to the CommonExceptionHandler with a key and
 * optional extras.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class Presenter<T extends PresenterContract.PresenterView> implements PresenterContract.AttachListener,
    PresenterContract.LifecycleListener {

  public T view;
  private final CommonExceptionHandler errorReporter;
  /**
   * Pending outcomes awaiting delivery, guarded by synchronizing on the list.
   */
  private final List<PendingResult> listeners = new ArrayList<>();

  public Presenter(T view, CommonExceptionHandler errorReporter) {
    this.view = view;
    this.errorReporter = errorReporter;
  }

  public CommonExceptionHandler getErrorReporter() {
    return errorReporter;
  }

  public String getString(int stringId) {
    return view.getString(stringId);
  }

  @Override
  public void onAttach() {
    view.addLifecycleListener(this);
  }

  @Override
  public void onDetach() {
    view.removeLifecycleListener(this);
  }

  @Override
  public void onResume() {
    // Each result is posted rather than run here, so its callback runs later on the handler's
    // thread; clearing under the same lock means no entry is dispatched twice.
    synchronized (listeners) {
      for (PendingResult listener : listeners) {
        listener.dispatch();
      }

      listeners.clear();
    }
  }

  @Override
  public void onPause() {}

  public void reportError(Throwable error, String key) {
    // Null extras are passed on to the handler unchanged.
    reportErrorWithExtras(error, key, null);
  }

  protected void reportErrorWithExtras(Throwable error, String key, Bundle extras) {
    errorReporter.handle(error, key, extras);
  }

  /**
   * Holds one outcome for a ResultListener; success chooses between onSuccess with result and
   * onError with error.
   */
  private static final class PendingResult<T> {
    ResultListener<T> callback;
    VroongTmsException error;
    boolean success;
    T result;
    private Handler handler;

    public void dispatch() {
      // Delivers either the result or the error on the handler's thread
      handler.post(() -> {
        if (success) {
          callback.onSuccess(result);
        } else {
          callback.onError(error);
        }
      });
    }
  }
}
