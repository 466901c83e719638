package com.teltedex.sdk.ui.common.component.auth;

import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.l;

final class LifecycleBinder implements l {
  private final AuthContract.View view;

  private LifecycleBinder(AuthContract.View view) {
    this.view = view;
  }

  public static l create(AuthContract.View view) {
    return new LifecycleBinder(view);
  }

  /**
   * The cast throws at runtime if applyGlobalTransform returns anything other than a k.
   */
  @Override
  public k a(j upstream) {
    return (k) view.applyGlobalTransform(upstream);
  }
}
