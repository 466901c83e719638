package com.teltedex.sdk.ui.common.component.auth;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

final class LifecycleBinder implements ObservableTransformer {
  private final AuthContract.View view;

  private LifecycleBinder(AuthContract.View view) {
    this.view = view;
  }

  public static ObservableTransformer create(AuthContract.View view) {
    return new LifecycleBinder(view);
  }

  /**
   * The cast throws at runtime if applyGlobalTransform returns anything other than an ObservableSource.
   */
  @Override
  public ObservableSource apply(Observable upstream) {
    return (ObservableSource) view.applyGlobalTransform(upstream);
  }
}
