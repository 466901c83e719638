/*
 * Release step for Observable.using in LifecycleFragmentPresenter.runSafely: when the resource is
 * released, it hides the fragment's progress and ignores the resource value.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.functions.Consumer;

final class FragmentActionConsumer implements Consumer<Object> {
  private final LifecycleFragmentPresenter fragment;

  private FragmentActionConsumer(LifecycleFragmentPresenter fragment) {
    this.fragment = fragment;
  }

  public static Consumer<Object> create(LifecycleFragmentPresenter fragment) {
    return new FragmentActionConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    fragment.hideProgress();
  }
}
