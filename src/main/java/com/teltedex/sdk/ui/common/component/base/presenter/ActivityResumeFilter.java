/*
 * Single shared mapping from activity lifecycle events to booleans, giving true for RESUME and
 * false for every other event; LifecycleAwarePresenter.getLoadingState uses it.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Function;

final class ActivityResumeFilter implements Function<ActivityEvent, Boolean> {
  private static final ActivityResumeFilter INSTANCE = new ActivityResumeFilter();

  private ActivityResumeFilter() {}

  public static Function<ActivityEvent, Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public Boolean apply(ActivityEvent lifecycleEvent) {
    return lifecycleEvent == ActivityEvent.RESUME;
  }
}
