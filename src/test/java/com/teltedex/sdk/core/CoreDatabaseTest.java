/*
 * Checks the SDK's Room cache through the AppDatabase singleton. A run sheet parsed from the
 * server's JSON is inserted, read back and deleted through RunSheetRepository, and SMS rows are
 * looked up by status through SmsDao. Every database call is wrapped in offMain.
 */
package com.teltedex.sdk.core;

import static org.junit.Assert.assertEquals;

import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.database.RunSheetRepository;
import com.teltedex.sdk.core.database.SmsDao;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.stubs.server.ApiServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Room database the SDK caches run sheets and SMS in. */
public class CoreDatabaseTest extends SdkTestBase {

    @Test public void storesAndReadsARunSheetWithItsTasks() {
        RunSheetRepository repository = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getCacheRepository();
        // The run sheet is the server's own, turned to JSON by ApiServer.toJson and parsed with
        // the SDK's Gson helper, so the cached object has the shape the SDK gets from the network.
        RunSheet runSheet = StringUtils.GsonHelper.fromJson(ApiServer.toJson(server.runSheet("rs-101")), RunSheet.class);
        // offMain takes a Callable, so calls that return nothing are wrapped to return null.
        offMain(() -> { repository.insertAll(runSheet); return null; });

        List<RunSheet> stored = offMain(repository::getAll);
        assertEquals(1, stored.size());
        assertEquals("rs-101", stored.get(0).getRunSheetId());
        // The lists are compared in order, so the tasks must come back in their stored order.
        assertEquals(ids(runSheet), ids(stored.get(0)));

        offMain(() -> { repository.deleteByIds("rs-101"); return null; });
        assertEquals(0, offMain(repository::getAll).size());
    }

    @Test public void findsSmsRowsByStatus() {
        SmsDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getSmsDao();
        Sms sent = Sms.create("01012345678", "tk-1014-d", "on my way", new Date());
        sent.setStatus(Sms.SmsStatus.SENT);
        offMain(() -> dao.insert(sent));
        // insert returns the new row's id, which is later matched against getUid.
        long pending = offMain(() -> dao.insert(Sms.create("01012345678", "tk-1015-d", "arriving soon", new Date())));

        // Only the row left as Sms.create made it matches PENDING, because the other row was set
        // to SENT before insert.
        List<Sms> found = offMain(() -> dao.findByStatuses(Sms.SmsStatus.PENDING.getValue()));
        assertEquals(1, found.size());
        assertEquals(pending, found.get(0).getUid());
        // Several statuses can be passed at once, and rows matching any of them are returned.
        assertEquals(2, offMain(() -> dao.findByStatuses("PENDING", "SENT")).size());
    }

    private static List<String> ids(RunSheet runSheet) {
        List<String> ids = new ArrayList<>();
        for (com.teltedex.sdk.core.model.Task task : runSheet.getTasks()) ids.add(task.getTaskId());
        return ids;
    }
}
