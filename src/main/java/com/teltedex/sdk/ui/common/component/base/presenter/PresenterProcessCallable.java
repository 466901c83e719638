/*
 * Resource supplier for Observable.using in LifecycleAwarePresenter.runSafely: on each
 * subscription it shows the activity's progress with the stored name and desc before the wrapped
 * observable starts.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import java.util.concurrent.Callable;

/**
 * Holds name and desc as key and value for showProgress.
 */
final class PresenterProcessCallable implements Callable<Object> {
  private final LifecycleAwarePresenter presenter;
  private final String key;
  private final String value;

  private PresenterProcessCallable(LifecycleAwarePresenter presenter, String key, String value) {
    this.presenter = presenter;
    this.key = key;
    this.value = value;
  }

  public static Callable<Object> create(LifecycleAwarePresenter presenter, String name, String desc) {
    return new PresenterProcessCallable(presenter, name, desc);
  }

  @Override
  public Object call() {
    presenter.showProgress(key, value);
    // The 0 becomes the resource passed to the selector and the consumer, and both of them ignore
    // it.
    return 0;
  }
}
