package com.teltedex.sdk.ui.common.component.base.presenter;

import io.reactivex.c.d;

/**
 * Ignores the value it gets. Any input only calls hideProgress on the presenter.
 */
final class PresenterActionConsumer implements d<Object> {
  private final LifecycleAwarePresenter presenter;

  private PresenterActionConsumer(LifecycleAwarePresenter presenter) {
    this.presenter = presenter;
  }

  public static d<Object> create(LifecycleAwarePresenter presenter) {
    return new PresenterActionConsumer(presenter);
  }

  @Override
  public void a(Object o) {
    presenter.hideProgress();
  }
}
