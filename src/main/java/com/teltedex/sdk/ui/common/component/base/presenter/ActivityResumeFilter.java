package com.teltedex.sdk.ui.common.component.base.presenter;

import com.trello.rxlifecycle2.a.a_2;

import io.reactivex.c.e;

/**
 * Stateless, so one shared instance serves every caller.
 */
final class ActivityResumeFilter implements e<a_2, Boolean> {
  private static final ActivityResumeFilter INSTANCE = new ActivityResumeFilter();

  private ActivityResumeFilter() {}

  public static e<a_2, Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public Boolean apply(a_2 lifecycleEvent) {
    // Every event other than RESUME maps to false.
    return lifecycleEvent == a_2.RESUME;
  }
}
