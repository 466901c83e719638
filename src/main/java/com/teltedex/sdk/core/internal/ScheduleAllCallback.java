package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.teltedex.sdk.core.ApiCall.CompletionHandler;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetList;

import java.util.List;

/**
 * Runs after fetchRunSheets completes. It passes the upsert job tag of every run sheet in the
 * current route to dispatcher.cancel. A null route or any dispatcher failure is caught and printed, so
 * completion never throws.
 */
final class ScheduleAllCallback implements CompletionHandler {
    private static final ScheduleAllCallback instance = new ScheduleAllCallback();

    private ScheduleAllCallback() {
    }

    public static CompletionHandler getInstance() {
        return instance;
    }

    @Override
    public void onComplete() {
        try {
            FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
            RunSheetList route = VroongTmsSdk.getCurrentRoute();
            List<RunSheet> items = route.getRunSheets();
            for (RunSheet item : items) {
                dispatcher.cancel(RunSheetUpsertService.jobTag(item.getRunSheetId()));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
