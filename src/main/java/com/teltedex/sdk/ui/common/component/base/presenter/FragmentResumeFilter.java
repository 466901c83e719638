package com.teltedex.sdk.ui.common.component.base.presenter;

import com.trello.rxlifecycle2.a.b_2;

import io.reactivex.c.e;

/**
 * Stateless, so one shared instance serves every caller.
 */
final class FragmentResumeFilter implements e<b_2, Boolean> {
  private static final FragmentResumeFilter INSTANCE = new FragmentResumeFilter();

  private FragmentResumeFilter() {}

  public static e<b_2, Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public Boolean apply(b_2 lifecycleEvent) {
    // Every event other than RESUME maps to false.
    return lifecycleEvent == b_2.RESUME;
  }
}
