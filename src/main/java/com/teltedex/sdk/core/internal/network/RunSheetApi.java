/*
 * Builds run sheet requests against getServerUrl() and wraps each one in an OkHttpCall, whose
 * BodyParser turns the response text into model objects. The methods only build calls; nothing is
 * sent until the returned ApiCall is run. Every request is tagged with RequestOptions that require
 * auth and declares a JSON content type.
 */
package com.teltedex.sdk.core.internal.network;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetTasks;
import com.teltedex.sdk.core.model.Task;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class RunSheetApi extends BaseApiService {
    public RunSheetApi(OkHttpClient client) {
        super(client);
    }

    /**
     * The run sheet id is inserted into the path with String.format; the body is parsed by
     * RunSheet.fromJson.
     */
    public ApiCall<RunSheet> getRunSheet(String runSheetId) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(String.format(getServerUrl() + "/m/run_sheets/%s", runSheetId))
            .get()
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<RunSheet>(getClient().newCall(request),
            new BodyParser<RunSheet>() {
                @Override
                public RunSheet parse(String responseText) throws JSONException {
                    return RunSheet.fromJson(responseText);
                }
            });
    }

    /**
     * The query repeats one ids parameter per id: ids ["a","b"] give ".../tasks?ids=a&ids=b", and
     * an empty list leaves a trailing "?". Ids are added as given, with no encoding here.
     */
    public ApiCall<List<Task>> getRunSheetTasks(String runSheetId, List<String> taskIds) {
        String url = String.format(
            getServerUrl() + "/m/run_sheets/%s/tasks",
            runSheetId)
            + "?";

        List<String> query = new ArrayList<>();
        for (String id: taskIds) {
            query.add("ids=" + id);
        }
        url += TextUtils.join("&", query);

        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(url)
            .get()
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<List<Task>>(getClient().newCall(request),
            new BodyParser<List<Task>>() {
                @Override
                public List<Task> parse(String responseText) {
                    // The anonymous TypeToken subclass keeps the generic List<Task> type for Gson;
                    // the parsed list is wrapped as unmodifiable.
                    Type type = new TypeToken<List<Task>>(){}.getType();
                    return Collections.unmodifiableList(
                        StringUtils.GsonHelper.fromJson(responseText, type)
                    );
                }
            });
    }

    public ApiCall<List<RunSheet>> getRunSheets(Date from, Date to) {
        // A new formatter is made on each call, using Locale.US and the default time zone; only
        // the date part is sent, for example "2020-01-31".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String url = getServerUrl() + "/m/run_sheets"
            + "?"
            + "from=" + formatter.format(from)
            + "&"
            + "to=" + formatter.format(to);

        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(url)
            .get()
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<List<RunSheet>>(getClient().newCall(request),
            new BodyParser<List<RunSheet>>() {
                @Override
                public List<RunSheet> parse(String responseText) {
                    Type type = new TypeToken<List<RunSheet>>(){}.getType();
                    return Collections.unmodifiableList(
                        StringUtils.GsonHelper.fromJson(responseText, type)
                    );
                }
            });
    }

    /**
     * Sends the serialized tasks with PUT; the response body is ignored and the call's result is
     * null.
     */
    public ApiCall<Void> createRunSheet(RunSheetTasks tasks) {
        Request request = new Request.Builder()
            .header("Content-Type", "application/json")
            .url(getServerUrl() + "/m/run_sheets")
            .put(StringUtils.toRequestBody(tasks))
            .tag(new RequestOptions.Builder().requiresAuth().build())
            .build();

        return new OkHttpCall<Void>(getClient().newCall(request),
            new BodyParser<Void>() {
                @Override
                public Void parse(String responseText) {
                    // the response body is ignored
                    return null;
                }
            });
    }
}
