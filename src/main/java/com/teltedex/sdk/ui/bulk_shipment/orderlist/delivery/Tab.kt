/*
 * The two delivery tabs; in-progress is the default one.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

enum class Tab {INPROGRESS, COMPLETED}
