/*
 * Turns SMS screen actions into state signals and folds those signals into SmsState. View actions
 * are handled one at a time. Simple actions map straight to SmsAction signals, and preset changes
 * are saved through AppSession before their signal is emitted. A Send may first upload an
 * attachment and shorten its URL, then stores the SMS on the database looper and emits signals to
 * hide progress, show a toast and navigate. Upload results reach the chain through a
 * BehaviorSubject fed by an S3 transfer listener, and disposing the subscription cancels the
 * transfer.
 */
package com.teltedex.sdk.ui.common.component.settings

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.internal.S3Manager
import com.teltedex.sdk.core.model.KeyValue
import com.teltedex.sdk.core.model.Sms
import com.teltedex.sdk.core.model.UrlShortenerResponsePayload
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.UiEvent.SetSubmitting
import com.teltedex.sdk.ui.common.component.state.UiEvent.Toast as Toast2
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.sms.Action
import com.teltedex.sdk.ui.common.component.sms.Action.ClickAttachmentSelect
import com.teltedex.sdk.ui.common.component.sms.Action.ClickModifyPreset
import com.teltedex.sdk.ui.common.component.sms.Action.ResetUserPreset
import com.teltedex.sdk.ui.common.component.sms.Action.Send
import com.teltedex.sdk.ui.common.component.sms.Action.SetAttachmentPath
import com.teltedex.sdk.ui.common.component.sms.Action.SetReservedSms
import com.teltedex.sdk.ui.common.component.sms.Action.SetSendDate
import com.teltedex.sdk.ui.common.component.sms.Action.SetUserPreset
import com.teltedex.sdk.ui.common.component.sms.SmsAction
import com.teltedex.sdk.ui.common.component.sms.SmsContract
import com.teltedex.sdk.ui.common.component.sms.SmsState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.toSingle
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Callable

class SmsPresenter(
    view: SmsContract.View,
    storage: StateStore<GlobalState<SmsState>>,
    exceptionHandler: CommonExceptionHandler,
    ui: ActionDispatcher?
) : BasePresenter<SmsState, SmsContract.View>(view, storage, exceptionHandler, ui), SmsContract.SmsListener {

    /**
     * flatMap with maxConcurrency 1 requests one action at a time, and the next is requested only
     * when the current inner stream completes; with DROP, actions that arrive during that time,
     * such as a second Send tap during an upload, are discarded rather than queued.
     */
    override fun createInitialActions(): Observable<Signal> {
        return view.actions
                .toFlowable(BackpressureStrategy.DROP)
                .flatMap(Function { action: Action -> toGlobalStateActions2(action) }, 1)
                .toObservable()
    }

    /**
     * The when has no else branch, so every Action subtype must be listed here; each branch yields
     * an Observable<Signal> that flatMap subscribes to in order.
     */
    private fun toGlobalStateActions2(action: Action) = when (action) {
        is Send -> sendSms(action)
        is ClickAttachmentSelect -> Observable.just<Signal>(SmsAction.ShowHowto(action.howto))
        is SetAttachmentPath -> Observable.just<Signal>(SmsAction.SetAttachmentPath(action.path))
        is SetReservedSms -> Observable.just<Signal>(SmsAction.SetReservedSms(action.enabled))
        is SetSendDate -> Observable.just<Signal>(SmsAction.SetSendDate(action.date))
        is ClickModifyPreset -> Observable.just<Signal>(SmsAction.SelectUserPreset(action.id))
        is ResetUserPreset -> removeSms(action)
        is SetUserPreset -> saveSms(action)
    }.toFlowable(BackpressureStrategy.ERROR)

    /**
     * Signals without a case here, such as ShowHowto or NavigateSmsSendAndFinish, return the
     * incoming state unchanged.
     */
    override fun reduceState(global: SmsState, action: com.teltedex.sdk.ui.common.component.state.Action): SmsState {
        var result = global
        when (action) {
            is SmsAction.SetReservedSms            -> result = result.copy(reservedSmsEnabled = action.enabled)
            is SmsAction.SetAttachmentPath         -> result = result.copy(attachmentPath = action.path)
            is SmsAction.SetSendDate               -> result = result.copy(sendDate = action.date)
            is SmsAction.SetUserPreset             -> result = result.withPresetValue(action.id, action.value)
            is SmsAction.ClearUserPreset           -> result = result.withoutPreset(action.id)
        }

        return result
    }

    private fun sendSms(action: Send): Observable<Signal> {
        // Only sends with an attachment show the loading dialog, because only they do network work
        // before the database insert.
        val hasAttachment = action.attachmentPath != null
        var send: Observable<Signal> =
                Single.defer<Any> {
                    if (action.attachmentPath != null) {
                        // With an attachment this emits the shortened URL string; without one it
                        // emits Unit, which CreateSmsFunction reads as "no link to append".
                        uploadFile(action.attachmentPath)
                                .flatMap(this::urlShorten)
                    } else Single.just(Unit)
                }
                .observeOn(AndroidSchedulers.from(AppSession.databaseLooper))
                .map(CreateSmsFunction(action))
                .flatMapObservable { sms ->
                    val a1 = SetSubmitting.HIDDEN
                    // A scheduled send shows the reserved message with the send date formatted by
                    // the locale pattern; an immediate send shows the completed message.
                    val b1 = Toast2(if (action.sendDate != null) {
                        String.format(getString(R.string.vt__sms__send_sms__reserved),
                                SimpleDateFormat(getString(R.string.vt__sms__send_sms__reserved__date_format),
                                        Locale.getDefault()).format(action.sendDate))
                    } else {
                        getString(R.string.vt__sms__send_sms__completed)
                    })
                    // The boolean is true only for immediate sends, where sendDate is null.
                    val c1 = SmsAction.NavigateSmsSendAndFinish(sms, action.sendDate == null)
                    Observable.just<Signal>(a1, b1, c1)
                }
                .onErrorResumeNext(ErrorMapper)
        if(hasAttachment) {
            // startWith emits the show signal before the deferred upload is subscribed; the HIDDEN
            // signal from success or ErrorMapper closes it later.
            send = send.startWith(SetSubmitting.show(
                    title = getString(R.string.vt__sms__send_loading__title),
                    message = getString(R.string.vt__sms__send_loading__msg)
            ))
        }
        return send;
    }

    // Uploads the file and emits its public URL once the transfer has completed.
    private fun uploadFile(path: String): Single<String> {
        // Date and time are both read from this one instance, so the date folder and the time
        // suffix always describe the same moment.
        val cal = GregorianCalendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.time)
        val timeFormat = SimpleDateFormat("HH:mm:ss:S", Locale.US).format(cal.time)
        // Key pattern is "yyyyMMdd/driver_<session id>_HH:mm:ss:S", with ASCII digits (Locale.US).
        // session must be set, or !! throws before any upload starts.
        val filepath = "$dateFormat/driver_${AppSession.session!!.id}_$timeFormat"

        // firstOrError makes the returned Single succeed with the first URL the listener pushes,
        // or fail with the first error it pushes.
        val subject: io.reactivex.subjects.BehaviorSubject<String> = io.reactivex.subjects.BehaviorSubject.create();
        val s3Uploader = AppSession.awsFileUploader
        val uploadObserver = s3Uploader.upload(filepath, File(path), true);
        uploadObserver.setTransferListener(SmsTransferListener(subject, s3Uploader, uploadObserver, filepath))
        // If the send chain is disposed before a result arrives, the transfer is cancelled instead
        // of being left to run.
        return subject.firstOrError().doOnDispose(CancelUploadAction(s3Uploader, uploadObserver));
    }

    /**
     * The value passed on as the short link is the response payload's id field.
     */
    private fun urlShorten(path: String): Single<String> = AppSession.urlShortenerRequest(path).toSingle().map(UrlExtractor)

    private fun removeSms(action: ResetUserPreset): Observable<Signal> {
        return Observable.fromCallable<Signal>(RemoveSmsCallable(action))
    }

    private fun saveSms(action: SetUserPreset): Observable<Signal> {
        return Observable.fromCallable<Signal>(SaveSmsCallable(action))
    }

    /**
     * The preset is removed from AppSession before the ClearUserPreset signal reaches reduceState,
     * so the state change follows the stored change.
     */
    private class RemoveSmsCallable(private val action: ResetUserPreset) : Callable<SmsAction.ClearUserPreset> {

        override fun call(): SmsAction.ClearUserPreset {
            AppSession.removeSmsPreset(action.id)
            return SmsAction.ClearUserPreset(action.id)
        }
    }

    /**
     * The same store-then-signal order as RemoveSmsCallable, with the id and value pair stored as
     * a KeyValue.
     */
    private class SaveSmsCallable(private val action: SetUserPreset) : Callable<SmsAction.SetUserPreset> {
        override fun call(): SmsAction.SetUserPreset {
            AppSession.addSmsPreset(KeyValue(action.id, action.value))
            return SmsAction.SetUserPreset(action.id, action.value)
        }
    }

    private object UrlExtractor : Function<UrlShortenerResponsePayload, String> {
        override fun apply(t: UrlShortenerResponsePayload): String = t.id
    }

    /**
     * Bridges S3 transfer callbacks into the subject; every branch checks that the subject has not
     * already errored or completed, because a Subject must not receive more events after a
     * terminal one.
     */
    private class SmsTransferListener(private val subject: io.reactivex.subjects.BehaviorSubject<String>,
                                      val s3Manager: S3Manager,
                                      val observer: TransferObserver,
                                      val path: String) : TransferListener {
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                // Losing the network counts as a failure: the Single errors at once and the
                // transfer is cancelled, rather than left waiting to resume.
                TransferState.WAITING_FOR_NETWORK -> {
                    if (!subject.hasComplete() && !subject.hasThrowable()) {
                        subject.onError(VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.CONNECTION_ERROR,
                                "Connect exception"))
                        s3Manager.cancel(observer.id)
                    }
                }
                TransferState.COMPLETED           -> {
                    if (!subject.hasComplete() && !subject.hasThrowable()) {
                        // Emits the public URL built from the object key; the upload Single takes
                        // this first value and succeeds.
                        subject.onNext(S3Manager.buildPublicUrl(path))
                    }
                }
                // A cancel caused by the network branch above arrives here after the subject has
                // already errored, so the guard ignores it.
                TransferState.FAILED, TransferState.CANCELED -> {
                    if (!subject.hasComplete() && !subject.hasThrowable()) {
                        subject.onError(VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.CONNECTION_ERROR,
                                "Upload $state"))
                    }
                }
                else -> {}
            }
        }

        override fun onError(id: Int, ex: Exception?) {
            // A null exception is ignored, and the subject is left to finish through
            // onStateChanged.
            if (ex != null && !subject.hasComplete() && !subject.hasThrowable()) {
                subject.onError(ex)
            }
        }

    }

    private class CancelUploadAction(private val s3Manager: S3Manager, val observer: TransferObserver) : io.reactivex.functions.Action {
        override fun run() {
            s3Manager.cancel(observer.id)
        }
    }

    // Stores the SMS; a shortened attachment URL, if any, is appended to the content.
    private class CreateSmsFunction(private val action: Send) : Function<Any, Sms> {

        override fun apply(t: Any): Sms {

            val phoneNumber: String = action.phoneNumber
            val taskId: String = action.taskId
            // For example, content "Arriving soon" with a shortened link becomes "Arriving soon
            // <short url>", with one space between them.
            val content: String = if (t == Unit) action.content else action.content + " " + t
            // A null sendDate means send now, so the current time is stored.
            val sms = Sms.create(phoneNumber, taskId, content, action.sendDate ?: Calendar.getInstance().time)

            // This runs on the database looper set by observeOn; the id returned by insert is
            // written into sms.uid so the navigation signal carries the stored row's id.
            val uid = AppSession.database.smsDao.insert(sms);
            sms.uid = uid
            return sms
        }

    }

    private object ErrorMapper : Function<Throwable, Observable<Signal>> {

        /**
         * Hides any loading dialog and reports the error under SmsContract.SEND.
         */
        fun toErrorState(error: Throwable) =
                Observable.just<Signal>(
                        SetSubmitting.HIDDEN,
                        StateError(error, SmsContract.SEND)
                )

        override fun apply(t: Throwable) = toErrorState(t)
    }
}
