/*
 * Draws the reorder step from the store and turns user input into ReorderEvent on a private
 * subject. getReorderState picks the ReorderState out of the host state, and createStateAdapter
 * sends each of its fields to one handler, which updates the adapters, the map, the panels or the
 * buttons. The map comes from getMapAsync, so googleMap stays null until then, and moveCamera is
 * called both when the map arrives and when the first nodes arrive. Drag gestures do not reorder
 * rows directly: they emit MoveOrder, and the list changes when the state comes back. The host
 * must forward dialog results, resume, pause and destroy to this view.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.setVisible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The reorder screen: a draggable list of the in-progress orders, the route map, an order selector
 * and an order detail, and the apply / reset buttons. Emits ReorderEvent; subclasses say where the
 * ReorderState sits in their state and which presenter reduces it.
 */
abstract class ReorderView<VS : UiState>(
    context: Context,
    storage: StateStore<GlobalState<VS>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : MviView<VS, MviContract.MviPresenter>(context, storage, exceptionHandler, actionDispatcher),
    BulkShipmentContract.View2, ItemTouchCallback.MoveListener, BaseDialogFragment.TagCallback {

    /**
     * These are the tags of the two confirm dialogs. onDialogResult matches on them to decide
     * which event a positive answer emits.
     */
    companion object {
        const val RESET_CONFIRM_DIALOG_KEY = "TAG_RESET_CONFIRM_DIALOG"
        const val REORDER_CONFIRM_DIALOG_KEY = "TAG_REORDER_CONFIRM_DIALOG"
    }

    /**
     * This text is used on the apply button when the state has changes. The next value is used
     * when it has none (see onHasChangeChanged).
     */
    abstract val applyTextResId: Int
    abstract val completeTextResId: Int

    /**
     * May return null. Readers in this class treat null as no changes, no orders and no open
     * panel.
     */
    abstract fun getReorderState(global: GlobalState<VS>): ReorderState?

    private val actionSubject = PublishSubject.create<ReorderEvent>()
    /**
     * The subject is exposed only as an Observable, so subscribers cannot push into it. Every
     * event is emitted from inside this class.
     */
    override val actions: Observable<ReorderEvent> = actionSubject

    private val listAdapter = OrderListAdapter(context)
    private val routeMapAdapter = RouteMapAdapter(context)
    /**
     * A tap in the order selector list becomes a ClickOrder event carrying the tapped item.
     */
    private val orderAdapter = OrderAdapter(context) { actionSubject.onNext(ReorderEvent.ClickOrder(it)) }
    /**
     * The graph reads googleMap through the lambda, so it can be built before the map exists. Its
     * adapter is attached only once getMapAsync delivers the map.
     */
    private val nodeGraph = com.teltedex.sdk.ui.common.view.NodeGraph { googleMap }
    private var googleMap: GoogleMap? = null

    private var mapView: MapView? = null
    private var list: RecyclerView? = null
    private var btnApply: Button? = null
    private var btnReset: View? = null
    private var orderSelector: View? = null
    private var orderDetail: View? = null

    override fun inflateContentView(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.vt__reorder, this, false)

    override fun onContentViewInflated(contentView: View) {
        list = contentView.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
            addItemDecoration(listAdapter.itemDecoration)
        }
        // The touch callback gets this view as its MoveListener, so drags are checked and reported
        // through canMove, canSwap, onDragStarted and onDragEnded below.
        ItemTouchHelper(ItemTouchCallback(this)).attachToRecyclerView(list)
        contentView.findViewById<RecyclerView>(R.id.order_selector_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = orderAdapter
        }
        orderSelector = contentView.findViewById(R.id.order_selector)
        orderDetail = contentView.findViewById(R.id.order_detail)
        btnReset = contentView.findViewById<View>(R.id.btn_reset).apply {
            // The reset button emits BackPressed, not ResetOrder. In this class, ResetOrder is
            // emitted only after a positive answer to the reset confirm dialog.
            setOnClickListener { actionSubject.onNext(ReorderEvent.BackPressed()) }
        }
        btnApply = contentView.findViewById<Button>(R.id.btn_apply).apply {
            // With changes the button saves them; without, it finishes the step.
            setOnClickListener {
                // The store is read at click time rather than from a cached flag. A missing
                // reorder state counts as no change, so the click then finishes the step.
                val changed = getReorderState(stateStorage.state)?.hasChange == true
                actionSubject.onNext(if (changed) ReorderEvent.ApplyChanges() else ReorderEvent.NavigateFinish())
            }
        }
        contentView.findViewById<View>(R.id.btn_close_selector).setOnClickListener { actionSubject.onNext(ReorderEvent.CancelChanges()) }
        contentView.findViewById<View>(R.id.btn_close_detail).setOnClickListener { actionSubject.onNext(ReorderEvent.HideOrderDetail()) }
        mapView = contentView.findViewById<MapView>(R.id.map).apply {
            // Passing null restores no saved map state.
            onCreate(null)
            getMapAsync { map ->
                googleMap = map
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run. A marker whose tag is not a Node emits nothing.
                map.setOnMarkerClickListener { marker ->
                    (marker.tag as? Node)?.let { actionSubject.onNext(ReorderEvent.ClickNode(it)) }
                    true
                }
                nodeGraph.setAdapter(routeMapAdapter)
                // State may already have arrived while the map was loading, so the camera is
                // positioned here as well.
                moveCamera()
            }
        }
    }

    /**
     * Each entry selects one ReorderState field and routes it to its handler below.
     * getReorderState is evaluated again for every entry.
     */
    override fun createStateAdapter(): StateObserverList<GlobalState<VS>> =
        super.createStateAdapter()
            .watchCurrentValue({ getReorderState(it)?.isVisible }, ::onVisibleChanged)
            .watchCurrentValue({ getReorderState(it)?.inprogressOrders }, ::onOrdersChanged)
            .watchCurrentValue({ getReorderState(it)?.nodes }, ::onNodesChanged)
            .watchCurrentValue({ getReorderState(it)?.hasChange }, ::onHasChangeChanged)
            .watchCurrentValue({ getReorderState(it)?.drag }, ::onDragChanged)
            .watchCurrentValue({ getReorderState(it)?.orderSelector }, ::onOrderSelectorChanged)
            .watchCurrentValue({ getReorderState(it)?.orderDetail }, ::onOrderDetailChanged)

    private fun onVisibleChanged(visible: Boolean) {
        setVisible(visible)
    }

    private fun onOrdersChanged(orders: List<IndexedTaskPair>) {
        listAdapter.submitOrders(orders)
    }

    private fun onNodesChanged(nodes: List<Node>) {
        // The camera moves only if the adapter was empty before this update, so the first route
        // received centres the map and later updates leave the view alone. For example, 0 nodes
        // then 5 moves the camera, but 5 nodes then 6 does not.
        val moveCamera = routeMapAdapter.itemCount == 0
        routeMapAdapter.submitNodes(nodes)
        if (moveCamera) moveCamera()
    }

    private fun moveCamera() {
        // Nothing happens before the map is ready or while there are no nodes. Otherwise the
        // camera zooms to level 13 on the first node.
        val map = googleMap ?: return
        getReorderState(stateStorage.state)?.nodes?.firstOrNull()?.let {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(it.position, 13f))
        }
    }

    private fun onHasChangeChanged(hasChange: Boolean) {
        btnApply?.setText(if (hasChange) applyTextResId else completeTextResId)
        // The reset button is shown only while there are changes to reset.
        btnReset?.setVisible(hasChange)
    }

    private fun onDragChanged(drag: DragState) {
        val list = list ?: return
        // Only the rows currently attached to the list are updated here, in place. Rows held by
        // other view holder types are skipped.
        for (i in 0 until list.childCount) {
            val holder = list.getChildViewHolder(list.getChildAt(i)) as? SelectableOrderViewHolder ?: continue
            holder.onDragStateChanged(drag, holder.adapterPosition)
        }
    }

    private fun onOrderSelectorChanged(selector: ReorderState.OrderSelector) {
        orderSelector?.setVisible(selector.isVisible)
        // A selector without a node clears the list.
        orderAdapter.setOrders(selector.node?.indexedOrders ?: emptyList())
    }

    private fun onOrderDetailChanged(detail: ReorderState.OrderDetail) {
        orderDetail?.setVisible(detail.isVisible)
        // With no order, only visibility changes and the texts keep their previous values.
        val order = detail.order ?: return
        // order.index is zero-based and is shown one-based, so index 0 reads "1".
        orderDetail?.findViewById<TextView>(R.id.index)?.text = (order.index + 1).toString()
        orderDetail?.findViewById<TextView>(R.id.name)?.text = order.deliveryTask.client.name
        orderDetail?.findViewById<TextView>(R.id.address)?.text = order.deliveryTask.location.address.locationSummary
    }

    /**
     * Closes the order detail, then the order selector. False when neither is open.
     */
    fun handleBackPress(): Boolean {
        // Without a reorder state nothing can be open, so the back press is left unhandled.
        val state = getReorderState(stateStorage.state) ?: return false
        return when {
            state.orderDetail.isVisible -> {
                actionSubject.onNext(ReorderEvent.HideOrderDetail())
                true
            }
            state.orderSelector.isVisible -> {
                actionSubject.onNext(ReorderEvent.HideOrderSelector())
                true
            }
            else -> false
        }
    }

    /** Asks to confirm a reset of the order; onDialogResult takes the answer. */
    fun showResetConfirm(manager: FragmentManager) {
        BaseDialogFragment.Builder(context)
            .setTitle(R.string.vt__order_list__reset_confirm__title)
            .setMessage(R.string.vt__order_list__reset_confirm__msg)
            .setPositiveButton(R.string.vt__order_list__reset_confirm__proceed)
            .setNegativeButton(R.string.vt__order_list__reset_confirm__cancel)
            .show(manager, RESET_CONFIRM_DIALOG_KEY)
    }

    /** Asks to confirm applying the new order; onDialogResult takes the answer. */
    fun showReorderConfirm(manager: FragmentManager) {
        BaseDialogFragment.Builder(context)
            .setTitle(R.string.vt__order_list__reorder_confirm__title)
            .setMessage(R.string.vt__order_list__reorder_confirm__msg)
            .setPositiveButton(R.string.vt__order_list__reorder_confirm__proceed)
            .setNegativeButton(R.string.vt__order_list__reorder_confirm__cancel)
            .show(manager, REORDER_CONFIRM_DIALOG_KEY)
    }

    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        // Any answer other than the positive button is ignored, including a missing bundle.
        if (data?.getInt(BaseDialogFragment.KEY_WHICH) != DialogInterface.BUTTON_POSITIVE) return
        // Tags other than the two constants are ignored.
        when (tag) {
            RESET_CONFIRM_DIALOG_KEY -> actionSubject.onNext(ReorderEvent.ResetOrder())
            // A confirmed reorder emits ApplyChanges, the same event the apply button sends when
            // there are changes.
            REORDER_CONFIRM_DIALOG_KEY -> actionSubject.onNext(ReorderEvent.ApplyChanges())
        }
    }

    override fun resume() {
        // MapView needs the host's lifecycle forwarded. It is resumed after super here and paused
        // before super below, mirroring each other.
        super.resume()
        mapView?.onResume()
    }

    override fun pause() {
        mapView?.onPause()
        super.pause()
    }

    fun destroy() {
        // Only the MapView is torn down here. Nothing else in this view is released.
        mapView?.onDestroy()
    }

    //------------------------------------------------------
    // ItemTouchCallback.MoveListener
    //------------------------------------------------------
    private fun orders(): List<IndexedTaskPair> = getReorderState(stateStorage.state)?.inprogressOrders ?: emptyList()

    /**
     * Both positions must lie inside the current in-progress orders. With no reorder state the
     * list is empty, so nothing can move.
     */
    override fun canMove(fromPosition: Int, toPosition: Int): Boolean =
        fromPosition in orders().indices && toPosition in orders().indices

    /**
     * The move itself happens in the state; the list follows when the new order comes back.
     */
    override fun canSwap(fromPosition: Int, toPosition: Int): Boolean {
        actionSubject.onNext(ReorderEvent.MoveOrder(fromPosition, toPosition))
        // Returning true reports the swap as accepted even though the adapter has not changed yet.
        return true
    }

    override fun onDragStarted(viewHolder: RecyclerView.ViewHolder?) {
        // Drags with no holder, or whose position has no matching order, are ignored.
        val position = viewHolder?.adapterPosition ?: return
        val order = orders().getOrNull(position) ?: return
        (viewHolder as? SelectableOrderViewHolder)?.select()
        actionSubject.onNext(ReorderEvent.StartDrag(order.orderId))
    }

    override fun onDragEnded(viewHolder: RecyclerView.ViewHolder?) {
        actionSubject.onNext(ReorderEvent.DragEnded())
    }
}
