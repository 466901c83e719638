/*
 * Draws a list of route nodes onto a Google map for a NodeGraph, turning each node into one marker
 * plus a straight polyline to the end of each of its edges. setNodes diffs the new list against
 * the held one, swaps the contents, and passes the resulting inserts, removals, moves and changes
 * on as item notifications through the ListUpdateCallback overrides. drawNode then builds the map
 * objects for one position, picking the marker icon by node subtype and tagging each marker with
 * its node.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.badge.OverlappedPinDrawable
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.CompletedNode
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.IndexedOrderNode
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.OrderNode
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.PassNode
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.WarehouseNode
import com.teltedex.sdk.ui.bulk_shipment.route.SegmentStatus.COMPLETED
import com.teltedex.sdk.ui.bulk_shipment.route.SegmentStatus.INPROGRESS
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.view.CountLabelDrawable
import com.teltedex.sdk.ui.common.view.NodeGraph

/**
 * Every edge polyline uses lineWidth, and its color is picked per edge from its SegmentStatus.
 */
class MapNodeAdapter(
    private val context: Context,
    private val inProgressColor: Int,
    private val completedColor: Int,
    private val lineWidth: Float
) : NodeGraph.Adapter(), ListUpdateCallback {

    private val nodes = arrayListOf<RouteNode>()

    fun setNodes(data: List<RouteNode>) {
        // The diff is computed before the list is replaced, since NodeDiffCallback reads this same
        // list object. For example, old [A, B] and new [A, C, B] give one insertion at position 1,
        // passed on as notifyItemRangeInserted(1, 1).
        val result = DiffUtil.calculateDiff(NodeDiffCallback(this.nodes, data))
        this.nodes.run {
            clear()
            addAll(data)
        }
        // Notifications go out only after nodes holds the new data, so any getItemCount or
        // drawNode read they cause sees the new list.
        result.dispatchUpdatesTo(this)
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    fun getNode(position: Int) = nodes.getOrNull(position)

    /**
     * DiffUtil callbacks map one-to-one onto the NodeGraph adapter's notifications.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position, count, payload)

    override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)

    override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)

    override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)

    override fun getItemCount() = nodes.size

    /**
     * Returns the bare marker element when the node has no edges, and otherwise a composite of one
     * polyline per edge followed by the marker. For example, two edges give three elements. The
     * payload is ignored.
     */
    override fun drawNode(googleMap: GoogleMap, position: Int, payload: Any?): NodeGraph.NodeElement {
        val nodeElements = arrayListOf<NodeGraph.NodeElement>()

        val node = nodes[position]

        if (node.lines.isNotEmpty())
            nodeElements.addAll(node.lines.map { NodeGraph.PolylineNodeElement(addPolyline(googleMap, node.latLng, it)) })

        // Branches are tried in order, and the first subtype that matches picks the icon.
        val marker = when (node) {
            is WarehouseNode -> addWarehouseMarker(googleMap, node)
            is IndexedOrderNode -> addIndexedOrderMarker(position, googleMap, node)
            is CompletedNode -> addCompletedMarker(googleMap, node)
            is PassNode -> addPassMarker(googleMap, node)
            is OrderNode -> addOrderMarker(googleMap, node)
        }

        nodeElements.add(NodeGraph.MarkerNodeElement(marker))

        return when (nodeElements.size) {
            1 -> nodeElements[0]
            else -> NodeGraph.CompositeNodeElement(*nodeElements.toTypedArray())
        }
    }

    /**
     * Draws a two-point line from the node to the edge's end, colored by the edge's status.
     */
    private fun addPolyline(googleMap: GoogleMap, latLng: LatLng, edge: NodeEdge): Polyline {
        return googleMap.addPolyline(
            PolylineOptions()
                .add(latLng, edge.location)
                .width(lineWidth)
                .color(
                    when (edge.type) {
                        COMPLETED -> completedColor
                        INPROGRESS -> inProgressColor
                    }
                )
        )
    }

    /**
     * Anchor (0.5, 0.925) puts the map point near the bottom center of the icon, at a pin's tip,
     * while the 0.5, 0.5 markers are centered on it.
     */
    private fun addWarehouseMarker(googleMap: GoogleMap, node: WarehouseNode) = googleMap
        .addMarker(
            MarkerOptions()
                .position(node.latLng)
                .anchor(0.5f, 0.925f)
                .icon(BitmapDescriptorFactory.fromResource(BulkShipmentResources.drawable.vt__ic_warehouse_pin))
        )
        .apply { tag = node }

    /**
     * A node grouping more than one order gets an overlapped pin built from its 1-based index and
     * the order count, and otherwise a labeled delivery pin. For example, index 2 with three
     * orders passes 3 and 3.
     */
    private fun addIndexedOrderMarker(position: Int, googleMap: GoogleMap, node: IndexedOrderNode): Marker {
        val options = MarkerOptions().position(node.latLng)

        val d = when {
            node.indexedOrders.size > 1 -> {
                options.anchor(0.5f, 0.5f)
                OverlappedPinDrawable(context, node.index + 1, node.indexedOrders.size)
            }
            else -> {
                options.anchor(0.5f, 0.5f)

                // The label text is colored, moved 3 dp down and set in the medium font family
                // resource.
                val labelOptions = CountLabelDrawable.Options()
                    .setTextColorResId(context, BulkShipmentResources.color.vt__order_pin__text)
                    .setTextOffset(PointF(0f, UiHelper.dpToPx(context, 3f).toFloat()))
                    .setTypeface(Typeface.create(context.getString(BulkShipmentResources.string.vt__font_family_medium), Typeface.NORMAL))

                CountLabelDrawable(context, node.index + 1, BulkShipmentResources.drawable.vt__delivery_pin, labelOptions)
            }
        }

        // The selected flag follows node.last and is set before rasterizing, so the bitmap
        // captures it.
        d.isSelected = node.last

        return googleMap
            .addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(toBitmap(d))))
            .apply { tag = node }
    }

    private fun addCompletedMarker(googleMap: GoogleMap, node: CompletedNode) = googleMap
        .addMarker(
            MarkerOptions()
                .position(node.latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(loadBitmap(context, BulkShipmentResources.drawable.vt__map__latest_complete_marker)))
        )
        .apply { tag = node }

    private fun addOrderMarker(googleMap: GoogleMap, node: OrderNode) = googleMap
        .addMarker(
            MarkerOptions()
                .position(node.latLng)
                .anchor(0.5f, 0.925f)
                .icon(BitmapDescriptorFactory.fromBitmap(loadBitmap(context, BulkShipmentResources.drawable.vt__ic_order_pin)))
        )
        .apply { tag = node }

    private fun addPassMarker(googleMap: GoogleMap, node: PassNode) = googleMap
        .addMarker(
            MarkerOptions()
                .position(node.latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(loadBitmap(context, BulkShipmentResources.drawable.vt__map__pass_marker)))
        )
        .apply { tag = node }

    /**
     * Rasterizes at the drawable's intrinsic size, and Bitmap.createBitmap rejects zero or
     * negative sizes, which drawables without an intrinsic size report as -1.
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(bitmap)
        // Bounds must be set before draw, or the drawable paints into its default empty rectangle.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)

        return bitmap
    }

    private fun loadBitmap(context: Context, drawableRes: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        return toBitmap(drawable!!)
    }

    companion object
}
