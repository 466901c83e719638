/*
 * Release step for Observable.using in LifecycleAwarePresenter.runSafely: when the resource is
 * released, it hides the activity's progress and ignores the resource value.
 */
package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.functions.Consumer;

final class PresenterActionConsumer implements Consumer<Object> {
  private final LifecycleAwarePresenter presenter;

  private PresenterActionConsumer(LifecycleAwarePresenter presenter) {
    this.presenter = presenter;
  }

  public static Consumer<Object> create(LifecycleAwarePresenter presenter) {
    return new PresenterActionConsumer(presenter);
  }

  @Override
  public void accept(Object o) {
    presenter.hideProgress();
  }
}
