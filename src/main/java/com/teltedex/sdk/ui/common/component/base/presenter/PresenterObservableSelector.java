package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.c.e;
import io.reactivex.j;

/**
 * Returns the same source instance for every input, so each call gives back the observable passed
 * to create.
 */
final class PresenterObservableSelector<T> implements e<Object, j<T>> {
  private final j<T> source;

  private PresenterObservableSelector(j<T> source) {
    this.source = source;
  }

  public static <T> e<Object, j<T>> create(j<T> apiCall) {
    return new PresenterObservableSelector<>(apiCall);
  }

  @Override
  public j<T> apply(Object o) {
    return source;
  }
}
