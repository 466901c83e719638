/*
 * Supplies Node data to a NodeGraph as map objects. submitNodes diffs and stores the list, then
 * forwards the DiffUtil results through this class's ListUpdateCallback methods to the
 * NodeGraph.Adapter notify calls. For a given index, drawNode adds one straight polyline per edge
 * and one marker for the node, and returns them as a single NodeGraph element. Each marker carries
 * its Node as its tag. Stroke width and color are resolved once, from the context passed at
 * construction.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.util.Log
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.badge.OverlappedPinDrawable
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.view.CountLabelDrawable
import com.teltedex.sdk.ui.common.view.NodeGraph

class RouteMapAdapter(
    private val context: Context
) : NodeGraph.Adapter(), ListUpdateCallback {

    companion object

    /**
     * 2dp converted to pixels once; all edge polylines share this width and the color below.
     */
    private val strokeWidth = UiHelper.dpToPx(context, 2f).toFloat()
    private val strokeColor = ContextCompat.getColor(context, BulkShipmentResources.colors.vt__reorder__map__stroke)

    private val nodes = arrayListOf<Node>()

    /**
     * The diff runs before the list is replaced because NodeDiffCallback holds the same list
     * instance; the cast sends updates through the four callbacks below.
     */
    fun submitNodes(data: List<Node>) {
        val result = DiffUtil.calculateDiff(NodeDiffCallback(nodes, data))
        nodes.clear()
        nodes.addAll(data)
        result.dispatchUpdatesTo(this as ListUpdateCallback)
    }

    /**
     * The payload is dropped; NodeGraph only receives the changed range.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyItemRangeChanged(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onInserted(position: Int, count: Int) {
        notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        notifyItemRangeRemoved(position, count)
    }

    override fun getItemCount() = nodes.size

    override fun drawNode(googleMap: GoogleMap, index: Int, data: Any?): NodeGraph.NodeElement {
        Log.d("TEST111", "draw node $index")
        val elements = arrayListOf<NodeGraph.NodeElement>()
        val node = nodes[index]
        // An empty edge list yields only a marker.
        if (node.edges.isNotEmpty()) {
            elements += node.edges.map {
                val polyline: Polyline = addEdgePolyline(googleMap, node.position, it)
                NodeGraph.PolylineNodeElement(polyline)
            }
        }

        // Node is sealed, so this when covers both variants without an else branch.
        val marker =
            when(node) {
                is Node.WarehouseNode -> {
                    addWarehouseMarker(googleMap, node)
                }
                is Node.IndexedOrderNode -> {
                    addOrderMarker(index, googleMap, node)
                }
            }
        elements += NodeGraph.MarkerNodeElement(marker)
        // A single marker is returned unwrapped; for example, a node with two edges becomes a
        // composite of two polylines plus the marker.
        return if (elements.size == 1) elements[0] else NodeGraph.CompositeNodeElement(*elements.toTypedArray())
    }

    /**
     * Each line runs from the node position to the edge end; the edge type does not affect its
     * style.
     */
    private fun addEdgePolyline(googleMap: GoogleMap, start: LatLng, edge: NodeEdge): Polyline {
        return googleMap.addPolyline(
            PolylineOptions().add(start, edge.position)
                .width(strokeWidth).color(strokeColor)
        )
    }

    private fun addWarehouseMarker(googleMap: GoogleMap, node: Node.WarehouseNode): Marker {
        val markerOptions: MarkerOptions =
            MarkerOptions()
                .position(node.position)
                .anchor(0.5f,.925f)
                .icon(BitmapDescriptorFactory.fromResource(BulkShipmentResources.drawables.vt__ic_warehouse_pin))
        val marker = googleMap.addMarker(markerOptions)
        // The tag keeps the Node on the marker for any code that later receives the marker.
        marker.tag = node
        return marker
    }

    private fun addOrderMarker(index: Int, googleMap: GoogleMap, node: Node.IndexedOrderNode): Marker {
        val options = MarkerOptions()
        options.position(node.position)
        // Several orders at one node give an overlapped pin showing index + 1 and the count: index
        // 0 with 3 orders shows 1 and 3. A single order gets a numbered delivery pin.
        val drawable = if (node.indexedOrders.size > 1) {
            options.anchor(0.5f, 0.5f)
            OverlappedPinDrawable(context, node.index + 1, node.indexedOrders.size)
        } else {
            options.anchor(0.5f, 0.5f)
            val opts = CountLabelDrawable.Options()
                .setTextColorResId(context, BulkShipmentResources.colors.vt__order_pin__text)
                .setTextOffset(PointF(0f, UiHelper.dpToPx(context, 3f).toFloat()))
                .setTypeface(Typeface.create(context.getString(BulkShipmentResources.strings.vt__font_family_medium), Typeface.NORMAL))
            CountLabelDrawable(context, node.index + 1, BulkShipmentResources.drawables.vt__delivery_pin, opts)
        }
        // Selection is applied before rasterizing, because the marker icon is a fixed bitmap
        // snapshot.
        drawable.isSelected = node.selected
        options.icon(BitmapDescriptorFactory.fromBitmap(drawable.toBitmap()))
        val marker = googleMap.addMarker(options)
        marker.tag = node
        return marker
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, with bounds set so it
     * fills the bitmap. createBitmap rejects a zero or negative intrinsic size.
     */
    private fun Drawable.toBitmap(): Bitmap {
        val view = Canvas()
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        view.setBitmap(bitmap)
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        draw(view)
        return bitmap
    }
}
