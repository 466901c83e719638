/*
 * Defines, as a sealed hierarchy, every event the order list can receive, so a when over
 * OrderListEvent can be checked for exhaustiveness. The events carry run sheet selection, refresh
 * mode, cancel and complete requests for an order, and run sheets read from cache. Each event with
 * fields gets hand-written equals, hashCode and toString over all its fields. Initialize and
 * ChangeRunSheet have no fields and compare by identity.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

sealed class OrderListEvent {
    class Initialize() : OrderListEvent()

    class ChangeRunSheet() : OrderListEvent()

    /**
     * Both ids may be null and focusOrderId defaults to null; equality needs both to match, with
     * null equal only to null.
     */
    class SelectRunSheet(val runSheetId: String?, val focusOrderId: String? = null) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectRunSheet) return false

            if (this.runSheetId != other.runSheetId) return false
            if (this.focusOrderId != other.focusOrderId) return false

            return true
        }

        override fun hashCode(): Int {
            // A null id hashes to 0, so SelectRunSheet(null, null) has hash 0.
            val runSheetIdHashCode = this.runSheetId.hashCode()
            val focusOrderIdHashCode = this.focusOrderId.hashCode()
            val result = runSheetIdHashCode * 31 +
                    focusOrderIdHashCode

            return result
        }

        override fun toString(): String {
            return "SelectRunSheet(" +
                "runSheetId=$runSheetId, " +
                "focusOrderId=$focusOrderId" +
            ")"
        }
    }

    /**
     * silent defaults to false, and the hash is simply 1 or 0.
     */
    class Refresh(val silent: Boolean = false) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Refresh) return false

            if (this.silent != other.silent) return false

            return true
        }

        override fun hashCode(): Int {
            val silentHashCode = if (this.silent) 1 else 0

            return silentHashCode
        }

        override fun toString(): String {
            return "Refresh(" +
                "silent=$silent" +
            ")"
        }
    }

    /**
     * reason is optional, while order and cancelCode are required.
     */
    class CancelOrder(val order: TaskPair, val cancelCode: CancelReason, val reason: String?) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CancelOrder) return false

            if (this.order != other.order) return false
            if (this.cancelCode != other.cancelCode) return false
            if (this.reason != other.reason) return false

            return true
        }

        override fun hashCode(): Int {
            val orderHashCode = this.order.hashCode()
            val cancelCodeHashCode = this.cancelCode.hashCode()
            val reasonHashCode = this.reason.hashCode()
            // Folds three hashes as (order * 31 + cancelCode) * 31 + reason; hashes 1, 2 and 3
            // give (31 + 2) * 31 + 3 = 1026.
            val result = (orderHashCode * 31 +
                    cancelCodeHashCode) * 31 +
                    reasonHashCode

            return result
        }

        override fun toString(): String {
            return "CancelOrder(" +
                "order=$order, " +
                "cancelCode=$cancelCode, " +
                "reason=$reason" +
            ")"
        }
    }

    class CompleteOrder(val order: TaskPair) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CompleteOrder) return false

            if (this.order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            val orderHashCode = this.order.hashCode()

            return orderHashCode
        }

        override fun toString(): String {
            return "CompleteOrder(" +
                "order=$order" +
            ")"
        }
    }

    /**
     * selectedRunSheetId may be null, and then the hash is 0.
     */
    class LoadFromCache(val selectedRunSheetId: String?) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoadFromCache) return false

            if (this.selectedRunSheetId != other.selectedRunSheetId) return false

            return true
        }

        override fun hashCode(): Int {
            val selectedRunSheetIdHashCode = this.selectedRunSheetId.hashCode()

            return selectedRunSheetIdHashCode
        }

        override fun toString(): String {
            return "LoadFromCache(" +
                "selectedRunSheetId=$selectedRunSheetId" +
            ")"
        }
    }

    /**
     * Equality uses List.equals, which compares the run sheets element by element in order.
     */
    class UpdateFromCache(val runSheets: List<RunSheet>) : OrderListEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateFromCache) return false

            if (this.runSheets != other.runSheets) return false

            return true
        }

        override fun hashCode(): Int {
            val runSheetsHashCode = this.runSheets.hashCode()

            return runSheetsHashCode
        }

        override fun toString(): String {
            return "UpdateFromCache(" +
                "runSheets=$runSheets" +
            ")"
        }
    }
}
