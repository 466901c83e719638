/*
 * Source factory for Observable.using in LifecycleAwarePresenter.runSafely: it ignores the
 * resource it receives and returns the same wrapped observable on every subscription.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

final class PresenterObservableSelector<T> implements Function<Object, Observable<T>> {
  private final Observable<T> source;

  private PresenterObservableSelector(Observable<T> source) {
    this.source = source;
  }

  public static <T> Function<Object, Observable<T>> create(Observable<T> apiCall) {
    return new PresenterObservableSelector<>(apiCall);
  }

  @Override
  public Observable<T> apply(Object o) {
    return source;
  }
}
