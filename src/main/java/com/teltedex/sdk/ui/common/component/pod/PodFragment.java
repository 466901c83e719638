/*
 * Runs the delivery confirmation screen: it unpacks the task and parcel groups from its arguments,
 * builds a SignaturePresenterImpl wired to the adapter's listener objects, and shows the list
 * through PodAdapter. Row and button events arrive through PodCallbacks and either go to the
 * presenter or open the alternative recipient and signature dialogs, whose positive results
 * onDialogResult hands back to the presenter. The activity result starts as cancelled with the
 * order and runsheet ids. It becomes OK, with the submitted task added, either right after
 * submission or once the SMS suggestion dialog closes.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment;
import com.teltedex.sdk.ui.common.component.base.presenter.LifecycleFragmentPresenter;
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;
import com.teltedex.sdk.ui.common.ContactLauncher;
import com.teltedex.sdk.ui.common.metrics.UiHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class PodFragment extends LifecycleFragmentPresenter
        implements PodAdapter.PodCallbacks, SignatureContract.SignaturePresenter {

    /**
     * Public keys under which the calling activity finds values in the result intent.
     */
    public static final String runsheetIdExtra = UiHelper.withUiPackage("EXTRA_RUNSHEET_ID");
    public static final String orderIdExtra = UiHelper.withUiPackage("EXTRA_ORDER_ID");

    public static final String orderExtra = UiHelper.withUiPackage("EXTRA_ORDER");
    private static final String parcelGroupsExtra = UiHelper.withUiPackage("EXTRA_PARCEL_GROUPS");
    private static final String deliveryTaskExtra = UiHelper.withUiPackage("EXTRA_DELIVERY_TASK");

    private static final String phoneNumberExtra = UiHelper.withUiPackage("EXTRA_PHONE_NUMBER");
    private static final String taskIdExtra = UiHelper.withUiPackage("EXTRA_TASK_ID");
    private static final String altRcptDialogTag = UiHelper.withUiPackage("ALT_RCPT_DIALOG");
    private static final String signatureDialogTag = UiHelper.withUiPackage("SIGNATURE_DIALOG");
    private static final String smsSuggestionDialogTag
            = UiHelper.withUiPackage("SMS_SUGGESTION_DIALOG");

    /**
     * Created in the constructor so its listener objects already exist when onCreate hands them to
     * the presenter.
     */
    private final PodAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Null until onCreate, which is why the event handlers check it first.
     */
    private SignatureContract.SignatureView presenter;
    /**
     * Shared by every setResult call; it starts with the ids and later gains the submitted task.
     */
    private Bundle resultExtras;

    public PodFragment() {
        adapter = new PodAdapter(this);
        resultExtras = new Bundle();
    }

    /**
     * Builds the bundle that onCreate expects; the parcels are copied into an ArrayList of
     * Parcelable so the bundle can hold them.
     */
    public static Bundle createArguments(List<AlternativeRecipients> parcels, Task task) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(parcelGroupsExtra, new ArrayList<Parcelable>(parcels));
        args.putParcelable(deliveryTaskExtra, task);
        return args;
    }

    @Override
    protected CommonExceptionHandler createPresenter() {
        CommonExceptionHandler presenter = super.createPresenter();
        // Failures tagged submitTag are retried by calling onCompleteClick again through
        // PodErrorHandler.
        presenter.getNetworkHandler().registerRetryHandler(PodErrorHandler.create(this),
                SignatureContract.submitTag);
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments, a missing task or a missing parcel list fail here, before any state
        // is built.
        Preconditions.checkNotNull(args, "args");
        Task task = args.getParcelable(deliveryTaskExtra);
        Preconditions.checkNotNull(task, "deliveryTask");
        List<Parcelable> parcels = args.getParcelableArrayList(parcelGroupsExtra);
        Preconditions.checkNotNull(parcels, "parcelables");
        resultExtras.putString(orderIdExtra, task.getOrderId());
        resultExtras.putString(runsheetIdExtra, task.getRunsheetId());
        // The result is set to cancelled up front, so leaving the screen without submitting still
        // returns the order and runsheet ids.
        getActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtras(resultExtras));

        List<AlternativeRecipients> parcelGroupList = new ArrayList<>();
        // Each element is cast; a bundle holding any other Parcelable type throws
        // ClassCastException here.
        for (Parcelable parcelable : parcels) {
            parcelGroupList.add((AlternativeRecipients) parcelable);
        }
        presenter = new SignaturePresenterImpl(
                this, getExceptionHandler(), parcelGroupList, task,
                adapter.parcelGroupsListener, adapter.deliveredToInfo,
                adapter.signatureListener, adapter.confirmListener);
        // Restore runs only after the presenter exists; savedInstanceState is null on first
        // creation.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vt__pod__fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    private void setupRecyclerView(View root) {
        //noinspection ConstantConditions
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        // LinearLayoutManager lays the sections out as one vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh runs only while the fragment is resumed; onPause stops it before calling super.
        adapter.startRefresh();
    }

    @Override
    public void onPause() {
        adapter.stopRefresh();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Detaches the presenter before the fragment is torn down; skipped if onCreate never
            // created it.
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onCompleteClick() {
        if (presenter != null) {
            presenter.showLoading();
        }
    }

    @Override
    public void onCameraClick() {
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onDelete() {
        if (presenter != null) {
            presenter.showSignature(null);
        }
    }

    @Override
    public void onSignRequested() {
        // The dialog opens only while isActive and isReady both return true; otherwise the request
        // is dropped.
        if (isActive() && isReady()) {
            new SignatureDialog.Builder(getContext()).show(getChildFragmentManager(),
                    signatureDialogTag);
        }
    }

    // Events from DeliveredToViewHolder.DeliveredToActions
    @Override
    public void onClearAlternativeReceiver() {
        if (presenter != null) {
            presenter.clearAltRecipient();
        }
    }

    @Override
    public void onAddAlternativeReceiver() {
        if (presenter != null) {
            presenter.showSubmitted();
        }
    }

    @Override
    public void onContinue() {
        if (isActive() && isReady()) {
            new AlternativeRecipientDialog.Builder(getContext())
                    .show(getChildFragmentManager(), altRcptDialogTag);
        }
    }

    @Override
    public void onSubmitted(SignatureContract.SignatureResult result) {
        if (isActive()) {
            // The submitted task is stored under orderExtra before either branch, so both result
            // paths include it.
            resultExtras.putParcelable(orderExtra, result.task);
            // When enabled is true the SMS suggestion is shown and finishing waits for its dialog
            // result; otherwise the activity finishes right away with RESULT_OK.
            if (result.enabled) {
                showSmsSuggestion(result.name, result.phone);
            } else {
                Activity activity = getActivity();
                // Skips setResult and finish when the activity is gone or already finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtras(resultExtras));
                    activity.finish();
                }
            }
        }
    }

    protected void setPhoto(Bitmap signatureBitmap) {
        // Ignored until the presenter exists and whenever the fragment is not active.
        if (presenter != null) {
            if (isActive()) {
                presenter.showSignature(signatureBitmap);
            }
        }
    }

    /**
     * Both values go into the dialog's arguments under the same keys that onDialogResult later
     * reads from the result data.
     */
    private void showSmsSuggestion(String taskId, String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(taskIdExtra, taskId);
        args.putString(phoneNumberExtra, phoneNumber);
        new BaseDialogFragment.Builder(getContext())
                .setTitle(R.string.vt__sms_suggestion__title)
                .setMessage(R.string.vt__sms_suggestion__msg)
                .setPositiveButton(R.string.vt__sms_suggestion__ok)
                .setNegativeButton(R.string.vt__sms_suggestion__cancel)
                .setArguments(args)
                .show(getChildFragmentManager(), smsSuggestionDialogTag);
    }

    @Override
    public void onDialogResult(String tag, int resultCode, Bundle data) {
        super.onDialogResult(tag, resultCode, data);

        // Positive only for RESULT_OK with non-null data whose which value is BUTTON_POSITIVE;
        // this also guards every later read of data.
        final boolean positive = resultCode == Activity.RESULT_OK && data != null &&
                data.getInt("which") == DialogInterface.BUTTON_POSITIVE;

        if (positive && altRcptDialogTag.equals(tag)) {
            String name = data.getString(AlternativeRecipientDialog.NAME_EXTRA);
            String phone = data.getString(AlternativeRecipientDialog.PHONE_EXTRA);
            String address = data.getString(AlternativeRecipientDialog.ADDRESS_EXTRA);
            // An empty name leaves the alternative recipient unchanged, whatever phone and address
            // hold.
            if (!StringUtils.isEmpty(name)) {
                presenter.showAltRecipient(name, phone, address);
            }
        }

        if (positive && signatureDialogTag.equals(tag)) {
            Bitmap signature = (Bitmap) data.getParcelable(SignatureDialog.SIGNATURE_EXTRA);
            // A missing signature bitmap is ignored, so the shown signature stays as it was.
            if (signature != null) {
                presenter.showSignature(signature);
            }
        }

        // Any close of the SMS dialog, positive or not, finishes with RESULT_OK; a positive close
        // sends the SMS first.
        if (smsSuggestionDialogTag.equals(tag)) {
            if (positive) {
                sendSms(data.getString(taskIdExtra), data.getString(phoneNumberExtra));
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtras(resultExtras));
                activity.finish();
            }
        }
    }

    /**
     * Protected so subclasses can change how the SMS is sent; null is passed as the last argument
     * to ContactLauncher.launch.
     */
    protected void sendSms(String codId, String number) {
        ContactLauncher.launch(this, codId, number, null);
    }

}
