package com.teltedex.sdk.ui.common.component.splash;

final class PresenterTransformer implements io.reactivex.l {
  private final SplashContract.SplashView view;

  private PresenterTransformer(SplashContract.SplashView view) {
    this.view = view;
  }

  static io.reactivex.l create(SplashContract.SplashView view) {
    return new PresenterTransformer(view);
  }

  @Override
  public io.reactivex.k a(io.reactivex.j upstream) {
    // Defers to the view's global transform; the cast assumes it returns the expected type.
    return (io.reactivex.k) view.applyGlobalTransform(upstream);
  }
}
