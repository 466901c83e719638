package com.teltedex.sdk.core.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.Sms;

/**
 * Turns each Sms into an exact wall-clock alarm. Unsaved messages are first stored on the database
 * looper so they have a uid.
 */
public class SmsScheduler {
    private final AlarmManager alarmManager;
    private final Context context;
    private final Handler workerHandler;

    final Handler mainHandler;

    public SmsScheduler(Context context) {
        this.context = context;
        this.workerHandler = new Handler(VroongTmsSdk.getDatabaseLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedule(final Sms sms) {
        // A positive uid means the row already exists, so the alarm can be set directly. Otherwise
        // ScheduleRunnable inserts it first.
        if (sms.getUid() > 0) {
            scheduleAlarm(sms);
        } else {
            workerHandler.post(ScheduleRunnable.create(this, sms));
        }
    }

    /*package*/ final void scheduleAlarm(Sms sms) {
        Log.d("SmsScheduler", "Successfully scheduled : " + sms);
        long triggerAt = sms.getSendDate().getTime();
        long uid = sms.getUid();
        // RTC_WAKEUP wakes the device at the message's send date. A date already in the past fires
        // right away.
        // The app's minimum SDK is 21, so setExact is always there; from API 23 the alarm also
        // fires while the device idles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, createPendingIntent(uid));
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, createPendingIntent(uid));
        }
    }

    private PendingIntent createPendingIntent(long uid) {
        // Request codes must fit an int. For example, uid 2147483648 gives request code 1.
        // The package makes the alarm reach the manifest receiver on API 26+ (no implicit broadcasts).
        return PendingIntent.getBroadcast(context, (int) (uid % Integer.MAX_VALUE), SmsSenderService.createAlarmIntent(uid).setPackage(context.getPackageName()), 0);
    }
}
