/*
 * Declares the messages the order list passes around, grouped by the interface each implements.
 * Action classes carry values such as a loading flag, run sheets and a selected id. Command, an
 * alias for UiEvent.UiCommand, covers navigation and other UI requests, and StateAction classes
 * target one order by id. Classes with fields define equals, hashCode and toString by hand over
 * those fields, so two messages with the same values compare equal and hash alike. Classes without
 * fields keep identity equality, so separately created instances never compare equal.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand as Command

interface OrderListAction {
    /**
     * Equality and hash depend only on the flag, and the hash is 1 for true and 0 for false.
     */
    class SetLoading(val loading: Boolean) : Action {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SetLoading) return false

            if (this.loading != other.loading) return false

            return true
        }

        override fun hashCode(): Int {
            val loadingHashCode = if (this.loading) 1 else 0

            return loadingHashCode
        }

        override fun toString(): String {
            return "SetLoading(" +
                "loading=$loading" +
            ")"
        }
    }

    /**
     * selectedRunSheetId defaults to null, and both fields must match for two instances to be
     * equal.
     */
    class SetRunSheets(val runSheets: List<RunSheet>, val selectedRunSheetId: String? = null) : Action {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SetRunSheets) return false

            if (this.runSheets != other.runSheets) return false
            if (this.selectedRunSheetId != other.selectedRunSheetId) return false

            return true
        }

        override fun hashCode(): Int {
            val runSheetsHashCode = this.runSheets.hashCode()
            // hashCode on a nullable String gives 0 for null, so a missing id adds nothing to the
            // combined hash.
            val selectedRunSheetIdHashCode = this.selectedRunSheetId.hashCode()
            // Combines as 31 * first + second, so hashes 2 and 5 give 67.
            val result = runSheetsHashCode * 31 +
                    selectedRunSheetIdHashCode

            return result
        }

        override fun toString(): String {
            return "SetRunSheets(" +
                "runSheets=$runSheets, " +
                "selectedRunSheetId=$selectedRunSheetId" +
            ")"
        }
    }

    class SetSelectedRunSheet(val id: String?) : Action {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SetSelectedRunSheet) return false

            if (this.id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            val idHashCode = this.id.hashCode()

            return idHashCode
        }

        override fun toString(): String {
            return "SetSelectedRunSheet(" +
                "id=$id" +
            ")"
        }
    }

    /**
     * This and the other field-less commands below do not override equals, so two NavigateBack()
     * instances are unequal and must be told apart by type rather than with ==.
     */
    class NavigateBack() : Command

    class NavigateHome() : Command

    class OpenRunSheet() : Command

    class ShowRunSheetSelector() : Command

    class ShowRunSheetDetail() : Command

    class ShowRunSheetCompleted() : Command

    /**
     * Equality and hash delegate to TaskPair, so this command and the two order commands after it
     * behave as values only as far as TaskPair's own equals and hashCode do.
     */
    class NavigateCancelOrder(val order: TaskPair) : Command {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateCancelOrder) return false

            if (this.order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            val orderHashCode = this.order.hashCode()

            return orderHashCode
        }

        override fun toString(): String {
            return "NavigateCancelOrder(" +
                "order=$order" +
            ")"
        }
    }

    class NavigateCompleteOrder(val order: TaskPair) : Command {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateCompleteOrder) return false

            if (this.order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            val orderHashCode = this.order.hashCode()

            return orderHashCode
        }

        override fun toString(): String {
            return "NavigateCompleteOrder(" +
                "order=$order" +
            ")"
        }
    }

    class NavigateOrderDetail(val order: TaskPair) : Command {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateOrderDetail) return false

            if (this.order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            val orderHashCode = this.order.hashCode()

            return orderHashCode
        }

        override fun toString(): String {
            return "NavigateOrderDetail(" +
                "order=$order" +
            ")"
        }
    }

    class DismissSnackbar() : Command

    class ReloadOrders() : Command

    /**
     * Both strings are non-null, and both must match for equality.
     */
    class NavigateSmsSuggestion(val taskId: String, val phoneNumber: String) : Command {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateSmsSuggestion) return false

            if (this.taskId != other.taskId) return false
            if (this.phoneNumber != other.phoneNumber) return false

            return true
        }

        override fun hashCode(): Int {
            val taskIdHashCode = this.taskId.hashCode()
            val phoneNumberHashCode = this.phoneNumber.hashCode()
            // Same 31-based combination as above: task id hash 1 and phone hash 4 give 35.
            val result = taskIdHashCode * 31 +
                    phoneNumberHashCode

            return result
        }

        override fun toString(): String {
            return "NavigateSmsSuggestion(" +
                "taskId=$taskId, " +
                "phoneNumber=$phoneNumber" +
            ")"
        }
    }

    /**
     * Unlike the classes above, this and ResetSwipedOrder implement StateAction and are keyed only
     * on orderId.
     */
    class FocusOrder(val orderId: String) : StateAction {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FocusOrder) return false

            if (this.orderId != other.orderId) return false

            return true
        }

        override fun hashCode(): Int {
            val orderIdHashCode = this.orderId.hashCode()

            return orderIdHashCode
        }

        override fun toString(): String {
            return "FocusOrder(" +
                "orderId=$orderId" +
            ")"
        }
    }

    class ResetSwipedOrder(val orderId: String) : StateAction {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResetSwipedOrder) return false

            if (this.orderId != other.orderId) return false

            return true
        }

        override fun hashCode(): Int {
            val orderIdHashCode = this.orderId.hashCode()

            return orderIdHashCode
        }

        override fun toString(): String {
            return "ResetSwipedOrder(" +
                "orderId=$orderId" +
            ")"
        }
    }
}
