package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignaturePresenter;

/**
 * Applies the view's global transform. The returned object must be an io.reactivex.ObservableSource, or the cast
 * throws.
 */
final class PresenterTransformer implements io.reactivex.ObservableTransformer {

    private final SignaturePresenter view;

    private PresenterTransformer(SignaturePresenter view) {
        this.view = view;
    }

    public static io.reactivex.ObservableTransformer create(SignaturePresenter view) {
        return new PresenterTransformer(view);
    }

    @Override
    public io.reactivex.ObservableSource apply(io.reactivex.Observable upstream) {
        return (io.reactivex.ObservableSource) view.applyGlobalTransform(upstream);
    }
}
