package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.j;
import io.reactivex.n;

import com.teltedex.sdk.core.StateListener;
import com.teltedex.sdk.ui.common.component.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class LifecycleAwarePresenter extends BaseActivity implements StateListener, PresenterContract.PresenterView {

  private final List<PresenterContract.LifecycleListener> listeners = new ArrayList<>();

  @Override
  protected void onPaused() {
    super.onPaused();

    // Dispatch and add/remove share this lock. A listener that adds or removes a listener during
    // dispatch, on the same thread, breaks the ArrayList iteration.
    synchronized (listeners) {
      for (PresenterContract.LifecycleListener listener : listeners) {
        listener.onResume();
      }
    }
  }

  @Override
  protected void onResumed() {
    super.onResumed();

    synchronized (listeners) {
      for (PresenterContract.LifecycleListener listener : listeners) {
        listener.onPause();
      }
    }
  }

  @Override
  public void addLifecycleListener(PresenterContract.LifecycleListener listener) {
    synchronized (listeners) {
      // Duplicates are kept, and remove takes out only the first match, so each add needs its own
      // remove.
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
  public j<Boolean> onDetach() {
    // Each lifecycle event becomes true only for RESUME.
    return lifecycle().b(ActivityResumeFilter.getInstance());
  }

  @Override
  public <T> j<T> runSafely(j<T> observable, String name, String desc) {
    // The callable reports name and desc through reportError. The selector ignores its input and
    // returns this observable. The consumer calls hideProgress.
    return j.a(PresenterProcessCallable.create(this, name, desc),
        PresenterObservableSelector.create(observable),
        PresenterActionConsumer.create(this))
        .b(io.reactivex.a.b.a_2.a());
  }

  @Override
  public <T> j<T> applyGlobalTransform(j<T> observable) {
    return super.applyGlobalTransform(observable);
  }

  @Override
  public n getMainScheduler() {
    // The same scheduler that runSafely uses.
    return io.reactivex.a.b.a_2.a();
  }
}
