/*
 * Wraps the view's applyGlobalTransform as an ObservableTransformer so the splash chain can apply
 * it with compose. The cast assumes the view returns an ObservableSource.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class PresenterTransformer implements io.reactivex.ObservableTransformer {
  private final SplashContract.SplashView view;

  private PresenterTransformer(SplashContract.SplashView view) {
    this.view = view;
  }

  static io.reactivex.ObservableTransformer create(SplashContract.SplashView view) {
    return new PresenterTransformer(view);
  }

  @Override
  public io.reactivex.ObservableSource apply(io.reactivex.Observable upstream) {
    return (io.reactivex.ObservableSource) view.applyGlobalTransform(upstream);
  }
}
