/*
 * Open is the only action the order list view can emit, and it carries no data.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp

internal sealed class Action {
    class Open() : Action()
}
