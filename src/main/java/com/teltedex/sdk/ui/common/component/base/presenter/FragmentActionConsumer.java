package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.c.d;

/**
 * Ignores the value it gets. Any input only calls hideProgress on the fragment.
 */
final class FragmentActionConsumer implements d<Object> {
  private final LifecycleFragmentPresenter fragment;

  private FragmentActionConsumer(LifecycleFragmentPresenter fragment) {
    this.fragment = fragment;
  }

  public static d<Object> create(LifecycleFragmentPresenter fragment) {
    return new FragmentActionConsumer(fragment);
  }

  @Override
  public void a(Object o) {
    fragment.hideProgress();
  }
}
