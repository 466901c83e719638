package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.teltedex.sdk.ui.common.component.base.Availability;

public class PresenterContract {
  /**
   * onAttach and onDetach are meant to be called in pairs.
   */
  public interface AttachListener {
    void onAttach();
    void onDetach();
  }

  @Deprecated
  public interface LifecycleListener {
    void onPause();

    void onResume();
  }

  /**
   * The view side a Presenter works through: lifecycle signals, wrapped observables, error
   * reports, strings and the main scheduler.
   */
  public interface PresenterView extends Availability {
    // Emits for each lifecycle event whether it is a resume
    Observable<Boolean> getLoadingState();

    @Deprecated
    void addLifecycleListener(LifecycleListener listener);

    @Deprecated
    void removeLifecycleListener(LifecycleListener listener);

    <T> Observable<T> applyGlobalTransform(Observable<T> observable);
    <T> Observable<T> runSafely(Observable<T> observable, String name, String desc);

    /**
     * Shows the progress dialog with a title and message; hideProgress closes it.
     */
    void showProgress(String name, String desc);

    String getString(int stringId);

    Scheduler getMainScheduler();
  }
}
