/*
 * Success handler for uploadItems. It ignores the call result and walks the run sheet groups
 * captured at creation. For each group it calls loadWith on the controller's task DataStore with
 * the group's run sheet id and task ids. The list is raw and is cast to RunSheetTasks when read.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.model.RunSheetTasks;

import java.util.List;

final class SaveRouteCallback implements SuccessHandler {
    private final List routes;

    private SaveRouteCallback(List routes) {
        this.routes = routes;
    }

    public static SuccessHandler create(List routes) {
        return new SaveRouteCallback(routes);
    }

    @Override
    public void onSuccess(Object result) {
        DataStore storage = VroongTmsController.getTaskService();
        List<RunSheetTasks> items = (List<RunSheetTasks>) routes;
        for (RunSheetTasks item : items) {
            storage.loadWith(item.getRunSheetId(), item.getTaskIds());
        }
    }
}
