/*
 * Defines the signature screen's contract. SignaturePresenterImpl implements SignatureView for its
 * view to call, SignaturePresenter is the view side that the presenter calls back, and
 * SignatureResult carries a finished submission to onSubmitted.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.ui.common.metrics.UiHelper;
import com.teltedex.sdk.ui.common.component.base.presenter.PresenterContract;

final class SignatureContract {
    /**
     * Tag that handleSubmitError passes with each submit failure it reports.
     */
    final static String submitTag = UiHelper.withUiPackage("SUBMIT");

    interface SignatureView extends PresenterContract.AttachListener {
        void showSignature(Bitmap signature);

        void showAltRecipient(String name, String phone, String address);

        void saveState(Bundle bundle);

        void restoreState(Bundle bundle);

        void showLoading();

        void hideLoading();

        void showSubmitted();

        void clearAltRecipient();
    }

    interface SignaturePresenter extends PresenterContract.PresenterView {
        void onSignatureCleared();

        void onSubmitted(SignatureResult task);

        void onContinue();
    }

    /**
     * Immutable result built by ResultMapper from the returned order, the SMS preset check, the
     * task id and the client phone.
     */
    static final class SignatureResult {
        public final Order task;
        public final boolean enabled;
        public final String name;
        public final String phone;

        public SignatureResult(Order task, boolean enabled, String name, String phone) {
            this.task = task;
            this.enabled = enabled;
            this.name = name;
            this.phone = phone;
        }
    }
}
