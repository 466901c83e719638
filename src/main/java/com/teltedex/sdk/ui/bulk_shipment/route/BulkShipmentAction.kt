/*
 * Action types that the bulk-shipment presenter emits and that its reduceState folds into
 * MapState. Each one carries at most one value, and a null value clears the matching part of the
 * state.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.component.state.Action

interface BulkShipmentAction
{
    // Has no payload. reduceState resets both the order selector and the order detail, and clears
    // the selected order.
    class ClearSelection : Action
    data class SetOrderSelectorVisibility(
        val isVisible: Boolean
    ) : Action
    data class SetOrderSelectorNode(
        val node:RouteNode.IndexedOrderNode?
    ) : Action

    data class SetOrderDetailVisibility(
        val isVisible: Boolean
    ) : Action
    data class SetOrderDetailOrder(
        val indexedOrder: IndexedTaskPair?
    ) : Action


    data class SetUserEverTouchedMap(
        val touched: Boolean
    ) : Action


    data class SetLoading(
        val loading: Boolean
    ) : Action

    data class SetRunSheet(
        val runSheet: RunSheet?
    ) : Action
    data class SetError(
        val error: Throwable?
    ) : Action

    data class UpdateCurrLatLng(
        val latLng: LatLng
    ) : Action

}
