/*
 * Decides, once a task request succeeds, whether an SMS suggestion should follow. The answer is
 * true only when the remote SMS preset flag is on and the SMS store has no rows for this task's
 * id.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.AppSession

import io.reactivex.functions.Function

internal class CompletableTaskFilter(
    private val task: TaskPair
) : Function<Order, Boolean> {

    override fun apply(t: Order) = isCompletable(t)

    private fun isCompletable(order: Order) =
        AppSession.remoteConfig.isUseSmsPreset &&
                AppSession.database.smsDao
                    .findByTaskId(task.deliveryTask.taskId)
                    .isEmpty()

}
