/*
 * Success callback of the submit subscription: it hands each SignatureResult to the view's
 * onSubmitted, on the view's main scheduler where the chain last switched threads.
 */
package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignaturePresenter;
import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignatureResult;

import io.reactivex.functions.Consumer;

final class ResultConsumer implements Consumer<SignatureResult> {

    private final SignaturePresenter view;

    private ResultConsumer(SignaturePresenter view) {
        this.view = view;
    }

    public static Consumer<SignatureResult> create(SignaturePresenter view) {
        return new ResultConsumer(view);
    }

    @Override
    public void accept(SignatureResult signatureResult) {
        view.onSubmitted(signatureResult);
    }
}
