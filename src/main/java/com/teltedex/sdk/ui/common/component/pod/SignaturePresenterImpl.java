/*
 * Runs the proof-of-delivery signature screen as the SignatureView that a SignaturePresenter view
 * calls into. restoreState attaches the presenter, publishes the groups, restores any saved
 * signature and alternative recipient, and sets the submit button; saveState writes the same
 * values to a Bundle. showLoading turns the stored signature, each entry's parcel status and the
 * alternative recipient into a complete-task request and subscribes to it. ResultMapper,
 * ViewTransformer, ResultConsumer and ErrorConsumer call back into this class or its view. The
 * signature store, the recipient holder and the single request disposable are the state these
 * calls share.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.core.model.ParcelStatus;
import com.teltedex.sdk.core.model.ProofOfDelivery;
import com.teltedex.sdk.core.model.ResolutionPayload;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.presenter.Presenter;
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients;
import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry;
import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignaturePresenter;
import com.teltedex.sdk.ui.common.component.pod.SignatureContract.SignatureView;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter;
import com.teltedex.sdk.ui.common.metrics.UiHelper;
import com.teltedex.sdk.ui.common.metrics.rx.ValueMatchTransformer;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SignaturePresenterImpl extends Presenter<SignaturePresenter> implements SignatureView {

    /**
     * saveState writes the signature bitmap under this key and restoreState reads it back, so both
     * depend on the same UiHelper.withUiPackage result.
     */
    private static final String signatureKey = UiHelper.withUiPackage("EXTRA_SIGNATURE");

    /**
     * Keys for the alternative recipient's name, phone and address, written in saveState and read
     * back in restoreState.
     */
    private static final String altRecipientNameKey = UiHelper.withUiPackage("EXTRA_ALTRCPT_NAME");
    private static final String altRecipientPhoneKey = UiHelper.withUiPackage("EXTRA_ALTRCPT_PHONE");
    private static final String altRecipientAddressKey = UiHelper.withUiPackage("EXTRA_ALTRCPT_ADDRESS");

    /**
     * Each entry in these groups supplies one parcel status for the submit body, and restoreState
     * hands the same list to groupListener.
     */
    private final List<AlternativeRecipients> groups;
    /**
     * Package-private because ResultMapper reads its task id and client phone.
     */
    final Task task;
    private final GroupListener groupListener;
    /**
     * Every change to the alternative recipient goes through update together with the task, and
     * showLoading reads its three fields for the proof of delivery.
     */
    private final DeliveredToInfo altRecipient;
    private final SignatureStore signatureStore;
    /**
     * Receives true only while a signature bitmap is stored.
     */
    private final EnabledCallback buttonState;

    /**
     * Subscription of the current submit request; showLoading checks it so that a second request
     * is not started while this one is still active.
     */
    private Disposable disposable;

    public SignaturePresenterImpl(SignaturePresenter view, CommonExceptionHandler defaultExceptionHandler, List<AlternativeRecipients> groups, Task task, GroupListener groupListener, DeliveredToInfo altRecipient, SignatureStore signatureStore, EnabledCallback buttonState) {
        super(view, defaultExceptionHandler);
        this.groups = groups;
        this.task = task;
        this.groupListener = groupListener;
        this.altRecipient = altRecipient;
        this.signatureStore = signatureStore;
        this.buttonState = buttonState;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // The base Presenter's attach step runs first, before groups and state are restored.
        super.onAttach();
        String senderAddressText = task.getLocation().getAddress().getLocationSummary();

        groupListener.onGroupsChanged(groups);

        // Without saved state the task's own address is the default
        String altName = null;
        String altPhone = null;
        String altAddress = senderAddressText;
        if (bundle != null) {
            // The stored signature is replaced even when the bundle holds no bitmap under this
            // key, which leaves it null.
            signatureStore.setSignature((Bitmap) bundle.getParcelable(signatureKey));
            altName = bundle.getString(altRecipientNameKey);
            altPhone = bundle.getString(altRecipientPhoneKey);
            // If the bundle lacks the address key, the address becomes null here rather than the
            // task's address.
            altAddress = bundle.getString(altRecipientAddressKey);
        }

        altRecipient.update(task, altName, altPhone, altAddress);

        // The button reflects whichever signature is now stored: the restored one, or the existing
        // one when there was no bundle.
        buttonState.onEnabledChanged(signatureStore.getSignature() != null);
    }

    @Override
    public void saveState(Bundle bundle) {
        // The four values are read back in restoreState under the same keys; null values are
        // written as they are.
        bundle.putParcelable(signatureKey, signatureStore.getSignature());
        bundle.putString(altRecipientNameKey, altRecipient.getAlternativeReceiverName());
        bundle.putString(altRecipientPhoneKey, altRecipient.getAlternativeReceiverPhone());
        bundle.putString(altRecipientAddressKey, altRecipient.getAlternativeReceiverAddress());
    }

    @Override
    public void showLoading() {
        // Returns while an earlier subscription is still active, so repeated calls do not send
        // duplicate requests.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        Bitmap signature = signatureStore.getSignature();
        // Without a signature, neither the progress display nor a request is started.
        if (signature == null) {
            return;
        }

        view.showProgress(getString(R.string.vt__order__task__submit_resolution__title), getString(R.string.vt__order__task__submit_resolution__msg));

        // Maps each entry's contact id to its ParcelStatus across all groups. If two entries share
        // an id, the later one in group order wins.
        HashMap<String, ParcelStatus> statuses = new HashMap<>();
        for (AlternativeRecipients group : groups) {
            for (RecipientEntry entry : group.getEntries()) {
                statuses.put(entry.getContact().getId(), entry.getAddress());
            }
        }

        String altName = altRecipient.getAlternativeReceiverName();
        String altPhone = altRecipient.getAlternativeReceiverPhone();
        String altAddress = altRecipient.getAlternativeReceiverAddress();

        // The map step runs on the io scheduler, so ResultMapper's database lookup is off the main
        // thread. observeOn then returns to the view's main scheduler before the view,
        // loading-state and global transforms and before either consumer runs.
        disposable = RequestRxAdapter.toSingle(buildRequest(task.getTaskId(), statuses, signature, altName, altPhone, altAddress))
                .toObservable()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(ResultMapper.create(this))
                .observeOn(view.getMainScheduler())
                .compose(ViewTransformer.create(this))
                .compose(ValueMatchTransformer.create(view.getLoadingState(), true))
                .compose(PresenterTransformer.create(view))
                .subscribe(ResultConsumer.create(view), ErrorConsumer.create(this));
    }

    /**
     * ViewTransformer calls this inside the submit chain. It passes the stream to view.runSafely
     * with the same submit-resolution title and message as the progress shown in showLoading.
     */
    io.reactivex.ObservableSource wrapWithProgress(io.reactivex.Observable upstream) {
        return view.runSafely(upstream, getString(R.string.vt__order__task__submit_resolution__title), getString(R.string.vt__order__task__submit_resolution__msg));
    }

    void handleSubmitError(Throwable throwable) {
        // The default given to StringUtils.orDefault is a NETWORK-category UNKNOWN_ERROR exception
        // that wraps the original throwable.
        VroongTmsException error = StringUtils.orDefault(throwable, new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.UNKNOWN_ERROR, "Unknown error", null, throwable));
        // A cancelled request is not reported
        if (error.getError().getType() != VroongTmsError.ErrorType.REQUEST_CANCELLED) {
            reportError(error, SignatureContract.submitTag);
        }
    }

    @Override
    public void hideLoading() {
        // Forwards to the view's onSignatureCleared without touching this class's state.
        view.onSignatureCleared();
    }

    @Override
    public void showSubmitted() {
        // Forwards to the view's onContinue.
        view.onContinue();
    }

    @Override
    public void clearAltRecipient() {
        // Unlike restoreState without saved state, this sets the address to null as well instead
        // of using the task's address.
        altRecipient.update(task, null, null, null);
    }

    @Override
    public void showAltRecipient(String name, String phone, String address) {
        altRecipient.update(task, name, phone, address);
    }

    @Override
    public void showSignature(Bitmap bitmap) {
        signatureStore.setSignature(bitmap);
        // A null bitmap clears the signature and disables the button, after which showLoading
        // sends nothing.
        buttonState.onEnabledChanged(bitmap != null);
    }

    private ApiCall<Order> buildRequest(String taskId, Map<String, ParcelStatus> resolutions, Bitmap bitmap, String altName, String altPhone, String altAddress) {
        // The signature is first fitted onto a fixed 1000x600 canvas and then encoded as base64
        // JPEG at quality 100.
        Bitmap thumbnail = fitToCanvas(bitmap);
        String encoded = UiHelper.encodeBase64(thumbnail, Bitmap.CompressFormat.JPEG, 100);
        ProofOfDelivery pod = new ProofOfDelivery(encoded, altName, altPhone, altAddress);
        // The body pairs the per-parcel statuses keyed by contact id with the proof of delivery,
        // which holds the image and the alternative recipient fields.
        ResolutionPayload body = new ResolutionPayload(resolutions, pod);
        return AppSession.completeTaskRequest(taskId, body);
    }

    // Scales the signature into a 1000x600 image, centered on a white background
    private Bitmap fitToCanvas(Bitmap bitmap) {
        // Width divided by height: 1.0 for a square signature, against the target ratio of
        // 1000/600, about 1.667.
        float aspectRatio = 1F * bitmap.getWidth() / bitmap.getHeight();
        int restrictedWidth = 1000;
        int restrictedHeight = 600;
        // A signature wider than the target is fitted to the full 1000 width, so 2000x800 (ratio
        // 2.5) becomes 1000x400. Any other shape is fitted to the full 600 height, so 800x800
        // becomes 600x600.
        boolean landscape = aspectRatio > 1F * restrictedWidth / restrictedHeight;
        int fitWidth = restrictedWidth;
        int fitHeight = Math.round(fitWidth / aspectRatio);
        if (!landscape) {
            fitHeight = restrictedHeight;
            fitWidth = Math.round(fitHeight * aspectRatio);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, fitWidth, fitHeight, true);
        // The integer division happens before the conversion to float, so an odd gap rounds down.
        // 1000x400 gives top 100 and left 0, 600x600 gives top 0 and left 200, and a height of 401
        // gives top 99.
        float top = (restrictedHeight - scaled.getHeight()) / 2;
        float left = (restrictedWidth - scaled.getWidth()) / 2;
        // The canvas takes the source bitmap's config and is filled white before drawing, so the
        // margins around the scaled signature are white.
        Bitmap result = Bitmap.createBitmap(restrictedWidth, restrictedHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(scaled, left, top, paint);
        return result;
    }
}
