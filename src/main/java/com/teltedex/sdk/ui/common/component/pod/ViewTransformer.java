package com.teltedex.sdk.ui.common.component.pod;

/**
 * Delegates to the presenter, so the submit progress title and message are defined in one place.
 */
final class ViewTransformer implements io.reactivex.l {

    private final SignaturePresenterImpl presenter;

    private ViewTransformer(SignaturePresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static io.reactivex.l create(SignaturePresenterImpl presenter) {
        return new ViewTransformer(presenter);
    }

    @Override
    public io.reactivex.k a(io.reactivex.j upstream) {
        return presenter.wrapWithProgress(upstream);
    }
}
