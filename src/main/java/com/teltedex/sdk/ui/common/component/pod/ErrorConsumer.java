/*
 * Passes any error from the submit stream to the presenter's handleSubmitError, which reports it
 * under the submit tag unless its type is REQUEST_CANCELLED.
 */
package com.teltedex.sdk.ui.common.component.pod;

import io.reactivex.functions.Consumer;

final class ErrorConsumer implements Consumer<Throwable> {

    private final SignaturePresenterImpl presenter;

    private ErrorConsumer(SignaturePresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Consumer<Throwable> create(SignaturePresenterImpl presenter) {
        return new ErrorConsumer(presenter);
    }

    @Override
    public void accept(Throwable throwable) {
        presenter.handleSubmitError(throwable);
    }
}
