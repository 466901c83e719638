/*
 * Single shared mapping from fragment lifecycle events to booleans, giving true for RESUME and
 * false for every other event; LifecycleFragmentPresenter.getLoadingState uses it.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Function;

final class FragmentResumeFilter implements Function<FragmentEvent, Boolean> {
  private static final FragmentResumeFilter INSTANCE = new FragmentResumeFilter();

  private FragmentResumeFilter() {}

  public static Function<FragmentEvent, Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public Boolean apply(FragmentEvent lifecycleEvent) {
    return lifecycleEvent == FragmentEvent.RESUME;
  }
}
