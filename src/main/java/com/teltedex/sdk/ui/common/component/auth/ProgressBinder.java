package com.teltedex.sdk.ui.common.component.auth;

import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.l;

final class ProgressBinder implements l {
  private final AuthPresenter presenter;

  private ProgressBinder(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  public static l create(AuthPresenter presenter) {
    return new ProgressBinder(presenter);
  }

  /**
   * Defers to AuthPresenter.bindProgress, so the progress title and message come from the
   * presenter.
   */
  @Override
  public k a(j upstream) {
    return presenter.bindProgress(upstream);
  }
}
