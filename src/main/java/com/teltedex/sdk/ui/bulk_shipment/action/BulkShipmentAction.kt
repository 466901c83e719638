/*
 * Defines the actions and navigation commands for the bulk shipment screen. SetLoading, SetError,
 * SetOrder and UpdateParcelAction implement Action, the Navigate types other than NavigateDefault
 * implement UiCommand, and NavigateDefault extends NoOpCommand.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent.NoOpCommand
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients

internal interface BulkShipmentAction {
  data class SetLoading(val loading: Boolean) : Action

  data class SetError(val error: Throwable?) : Action

  /**
   * index is null unless the caller passes a position.
   */
  data class SetOrder(val order: Order, val index: Int? = null) : Action

  /**
   * With the defaults, an update built from only a parcel id is not completed and carries no
   * cancel code or reason.
   */
  data class UpdateParcelAction(
    val parcelId: String,
    val completed: Boolean = false,
    val cancelCode: CancelReason? = null,
    val cancelReason: String? = null,
  ) : Action

  /**
   * This is a plain class rather than a data class, so each instance equals only itself.
   */
  class NavigateHome : UiCommand

  class NavigateBack() : UiCommand

  class NavigateDefault : NoOpCommand()

  data class NavigateCancelCodeSelection(val parcelId: String) : UiCommand

  data class NavigateCancelDetail(val parcelId: String) : UiCommand

  data class NavigateOrderComplete(
    val groups: List<AlternativeRecipients>,
    val deliveryTask: Task,
  ) : UiCommand

  /**
   * Unlike NavigateSms, the number here may be null.
   */
  data class NavigateCall(val number: String?) : UiCommand

  data class NavigateSms(
    val taskId: String,
    val number: String,
  ) : UiCommand

  data class NavigateSmsSuggestion(
    val taskId: String,
    val phoneNumber: String,
  ) : UiCommand
}
