package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.teltedex.sdk.core.ApiCall.CompletionHandler;

/**
 * Completion handler for fetchItem. It cancels the pending upsert job of the run sheet. Failures,
 * including Play services being unavailable, are printed and swallowed.
 */
final class RunSheetScheduleCallback implements CompletionHandler {
    private final String runSheetId;

    private RunSheetScheduleCallback(String runSheetId) {
        this.runSheetId = runSheetId;
    }

    public static CompletionHandler create(String runSheetId) {
        return new RunSheetScheduleCallback(runSheetId);
    }

    @Override
    public void onComplete() {
        try {
            FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
            dispatcher.cancel(RunSheetUpsertService.jobTag(runSheetId));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
