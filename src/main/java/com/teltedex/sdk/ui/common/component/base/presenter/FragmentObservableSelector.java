package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.c.e;
import io.reactivex.j;

/**
 * Returns the same source instance for every input, so each call gives back the observable passed
 * to create.
 */
final class FragmentObservableSelector<T> implements e<Object, j<T>> {
  private final j<T> source;

  private FragmentObservableSelector(j<T> source) {
    this.source = source;
  }

  public static <T> e<Object, j<T>> create(j<T> apiCall) {
    return new FragmentObservableSelector<>(apiCall);
  }

  @Override
  public j<T> apply(Object o) {
    return source;
  }
}
