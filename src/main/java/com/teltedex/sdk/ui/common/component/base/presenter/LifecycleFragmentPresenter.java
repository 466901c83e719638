/*
 * Fragment base that serves as the view side for a Presenter and mirrors LifecycleAwarePresenter
 * for fragments. It relays its pause and resume to listeners registered through
 * addLifecycleListener, which Presenter does in onAttach. getLoadingState maps the fragment's
 * lifecycle stream to true on RESUME and false otherwise. runSafely wraps an observable so that
 * progress shows on subscription and hides when it ends or is disposed, and isReady combines the
 * resumed and foreground flags.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.teltedex.sdk.core.StateListener;
import com.teltedex.sdk.ui.common.component.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LifecycleFragmentPresenter extends BaseFragment implements StateListener, PresenterContract.PresenterView {

  /**
   * Guarded by synchronizing on the list itself, so adds and removes never interleave with the
   * dispatch loops.
   */
  private final List<PresenterContract.LifecycleListener> listeners = new ArrayList<>();

  @Override
  protected void onPaused() {
    super.onPaused();

    synchronized (listeners) {
      for (PresenterContract.LifecycleListener listener : listeners) {
        listener.onPause();
      }
    }
  }

  @Override
  protected void onResumed() {
    super.onResumed();

    synchronized (listeners) {
      // Listeners are called in the order they were added, while the lock is held.
      for (PresenterContract.LifecycleListener listener : listeners) {
        listener.onResume();
      }
    }
  }

  public boolean isReady() {
    // True only while the fragment is resumed and the app is in the foreground; both flags come
    // from inherited state.
    return getResumed() && getAppForeground();
  }

  @Override
  public void addLifecycleListener(PresenterContract.LifecycleListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeLifecycleListener(PresenterContract.LifecycleListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  @Override
  public Observable<Boolean> getLoadingState() {
    return lifecycle().map(FragmentResumeFilter.getInstance());
  }

  /**
   * subscribeOn the main thread makes showProgress, called from the resource supplier, run there
   * whichever thread subscribes.
   */
  @Override
  public <T> Observable<T> runSafely(Observable<T> observable, String name, String desc) {
    // The callable shows name and desc through showProgress. The selector returns this observable
    // whatever it gets. The consumer calls hideProgress.
    return Observable.using(FragmentProcessCallable.create(this, name, desc),
        FragmentObservableSelector.create(observable),
        FragmentActionConsumer.create(this))
        .subscribeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public <T> Observable<T> applyGlobalTransform(Observable<T> observable) {
    // Passes straight through to the inherited transform so that it is reachable through
    // PresenterView.
    return super.applyGlobalTransform(observable);
  }

  @Override
  public Scheduler getMainScheduler() {
    return AndroidSchedulers.mainThread();
  }
}
