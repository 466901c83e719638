/*
 * Rx transformer that hands the composed login stream to AuthPresenter.bindProgress, so the
 * presenter chooses the progress texts and the view wraps the stream with them.
 */
package com.teltedex.sdk.ui.common.component.auth;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

final class ProgressBinder implements ObservableTransformer {
  private final AuthPresenter presenter;

  private ProgressBinder(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  public static ObservableTransformer create(AuthPresenter presenter) {
    return new ProgressBinder(presenter);
  }

  @Override
  public ObservableSource apply(Observable upstream) {
    return presenter.bindProgress(upstream);
  }
}
