/*
 * Opens the screen addressed by a URI whose first path segment is "run_sheets", and returns true
 * for any such link and false for any other. The run sheet and order ids in the path are checked
 * against the cached run sheets in AppSession. A link that names a known run sheet and one of its
 * orders opens the order screen above the main screen. Every other "run_sheets" link opens the
 * main screen, with focus order ids and selector visibility read from the query string.
 */
@file:JvmName("DeepLinkHandler")

package com.teltedex.app.bronze.component.splash

import android.content.Context
import android.net.Uri
import android.support.v4.app.TaskStackBuilder
import com.teltedex.app.bronze.component.main.MainActivity
import com.teltedex.app.bronze.component.order.OrderActivity
import com.teltedex.sdk.ui.common.AppSession

/**
 * Opens the screen addressed by a "run_sheets" deep link.
 * Returns whether the link was handled.
 */
fun handleDeepLink(context: Context, uri: Uri): Boolean {
    var handled = false
    // This runs before the path is inspected, so it happens for every link, including links that
    // are not handled.
    AppSession.getApiConfig()?.onSyncFinished()

    val paths = uri.pathSegments
    if (paths.isNotEmpty()) {
        when (paths[0]) {
            "run_sheets" -> {
                // For "/run_sheets/RS1/orders/O7" the segments are run_sheets, RS1, orders and O7,
                // so this is RS1.
                var targetRunSheetId = paths.getOrNull(1)
                val targetRunSheet = targetRunSheetId?.let { runSheetId ->
                    AppSession.runSheetCacheData.runSheets.find { it.runSheetId == runSheetId }
                }

                if (targetRunSheet != null) {
                    val resource = paths.getOrNull(2)
                    val resourceId = paths.getOrNull(3)

                    // Only the exact form run_sheets/{id}/orders/{orderId}, with a task matching
                    // that order, reaches the order screen; every other case falls through to the
                    // main screen below.
                    if (resource == "orders" && resourceId != null) {
                        val task = targetRunSheet.tasks.find { it.orderId == resourceId }
                        if (task != null) {
                            handled = true
                            // MainActivity is placed under OrderActivity in a synthesized back
                            // stack, so Back from the order returns to the main screen.
                            TaskStackBuilder
                                .create(context)
                                .addNextIntent(MainActivity.createIntent(context))
                                .addNextIntent(OrderActivity.createIntent(context, targetRunSheet.runSheetId, resourceId))
                                .startActivities()
                            return handled
                        }
                    }
                } else {
                    // An id with no matching cached run sheet is dropped, so the main screen gets
                    // null instead of an unknown id.
                    targetRunSheetId = null
                }
                handled = true
                // With "?focusOrderIds[]=A&focusOrderIds[]=B" this yields [A, B]; the selector is
                // visible only when its value is exactly "true".
                val focusOrderIds = uri.getQueryParameters("focusOrderIds[]")
                val isSelectorVisible = uri.getQueryParameter("selector_visibility") == "true"
                context.startActivity(MainActivity.createIntent(context, focusOrderIds, targetRunSheetId, isSelectorVisible))
                return handled
            }
        }
    }
    return handled
}
