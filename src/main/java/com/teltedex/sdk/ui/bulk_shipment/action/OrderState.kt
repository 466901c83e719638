/*
 * Holds the screen state for one order of a run sheet. withOrder returns a copy with the order,
 * its tasks and one ParcelAction per parcel. allCompleted and allHaveReason are computed once per
 * instance from parcelActions, so they follow every copy.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskStatus
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.common.component.state.UiState

data class OrderState(
  val runSheetId: String,
  val orderId: String,
  val loading: Boolean = false,
  val error: Throwable? = null,
  val index: Int = -1,
  val order: Order? = null,
  val deliveryTask: Task? = null,
  val pickupTask: Task? = null,
  val parcelActions: List<ParcelAction> = mutableListOf(),
) : UiState {
  /**
   * For an empty parcel list, all returns true, so a state with no parcels counts as completed and
   * as fully reasoned.
   */
  val allCompleted: Boolean = parcelActions.all { it.isDone }

  val allHaveReason: Boolean = parcelActions.all { it.cancelCode != null }

  fun withOrder(order: Order): OrderState {
    // A parcel starts completed when its deliverStatus is COMPLETED; its cancel code and reason
    // come from its parcelStatus.
    val parcelActions = order.parcels.map { parcel ->
      ParcelAction(
        parcel = parcel,
        completed = parcel.deliverStatus == TaskStatus.COMPLETED,
        cancelCode = parcel.parcelStatus.cancelCode,
        cancelReason = parcel.parcelStatus.cancelReason,
      )
    }
    // Keeps loading, error and index; takes the first delivery and pickup task of the order
    return copy(
      order = order,
      deliveryTask = order.tasks.find { it.taskType == TaskType.DELIVERY },
      pickupTask = order.tasks.find { it.taskType == TaskType.PICKUP },
      parcelActions = parcelActions,
    )
  }
}
