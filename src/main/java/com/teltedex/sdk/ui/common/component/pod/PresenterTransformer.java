package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignaturePresenter;

/**
 * Applies the view's global transform. The returned object must be an io.reactivex.k, or the cast
 * throws.
 */
final class PresenterTransformer implements io.reactivex.l {

    private final SignaturePresenter view;

    private PresenterTransformer(SignaturePresenter view) {
        this.view = view;
    }

    public static io.reactivex.l create(SignaturePresenter view) {
        return new PresenterTransformer(view);
    }

    @Override
    public io.reactivex.k a(io.reactivex.j upstream) {
        return (io.reactivex.k) view.applyGlobalTransform(upstream);
    }
}
