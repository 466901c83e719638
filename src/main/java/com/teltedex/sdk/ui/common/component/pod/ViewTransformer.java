/*
 * Adapts the presenter's wrapWithProgress into an ObservableTransformer, so the submit chain's
 * compose step hands its upstream to view.runSafely with the submit-resolution title and message.
 */
package com.teltedex.sdk.ui.common.component.pod;

final class ViewTransformer implements io.reactivex.ObservableTransformer {

    private final SignaturePresenterImpl presenter;

    private ViewTransformer(SignaturePresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static io.reactivex.ObservableTransformer create(SignaturePresenterImpl presenter) {
        return new ViewTransformer(presenter);
    }

    @Override
    public io.reactivex.ObservableSource apply(io.reactivex.Observable upstream) {
        return presenter.wrapWithProgress(upstream);
    }
}
