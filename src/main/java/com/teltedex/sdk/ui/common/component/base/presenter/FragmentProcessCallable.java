/*
 * Resource supplier for Observable.using in LifecycleFragmentPresenter.runSafely: on each
 * subscription it shows the fragment's progress with the stored name and desc before the wrapped
 * observable starts.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import java.util.concurrent.Callable;

/**
 * Holds name and desc as key and value for showProgress.
 */
final class FragmentProcessCallable implements Callable<Object> {
  private final LifecycleFragmentPresenter fragment;
  private final String key;
  private final String value;

  private FragmentProcessCallable(LifecycleFragmentPresenter fragment, String key, String value) {
    this.fragment = fragment;
    this.key = key;
    this.value = value;
  }

  public static Callable<Object> create(LifecycleFragmentPresenter fragment, String name, String desc) {
    return new FragmentProcessCallable(fragment, name, desc);
  }

  @Override
  public Object call() {
    fragment.showProgress(key, value);
    // The 0 becomes the resource passed to the selector and the consumer, and both of them ignore
    // it.
    return 0;
  }
}
