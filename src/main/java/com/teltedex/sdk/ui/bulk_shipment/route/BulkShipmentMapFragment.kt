/*
 * Shows a run sheet's route on a Google map, with an order selector and an order detail panel.
 * Marker taps, map taps, close buttons and selector taps become RouteEvent on intentSubject, which
 * starts with LoadRunSheet, and BulkShipmentPresenter receives them. State comes back through
 * selector functions to handlers that fill the node adapter, toggle the two panels and fill the
 * detail. The MapView follows the fragment's lifecycle, and the camera stops following state once
 * the user has touched the map.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.metrics.setVisible
import com.teltedex.sdk.ui.common.view.NodeGraph
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The route map of a run sheet: warehouse, stops and route edges, with the order selector and
 * order detail. An order id in the arguments narrows the map to that order.
 */
open class BulkShipmentMapFragment : MviFragment<MapState, BulkShipmentContract.Presenter>(),
    BulkShipmentContract.View2, OrderSelectorListener {

    companion object {
        private val runSheetIdKey: String = UiHelper.withUiPackage("EXTRA_RUNSHEET_ID")
        private val orderIdKey: String = UiHelper.withUiPackage("EXTRA_ORDER_ID")

        /**
         * orderId may be null and is stored as given. createViewState passes it on as
         * filterOrderId.
         */
        fun createArguments(runSheetId: String, orderId: String?) = Bundle().also {
            it.putString(runSheetIdKey, runSheetId)
            it.putString(orderIdKey, orderId)
        }
    }

    private val intentSubject = PublishSubject.create<RouteEvent>()

    private var mapView: MapView? = null
    private var googleMap: GoogleMap? = null
    /**
     * The graph reads googleMap through the lambda, so it can exist before the map does. Its
     * adapter is attached once the map is ready.
     */
    private val nodeGraph = NodeGraph { googleMap }
    private lateinit var nodeAdapter: MapNodeAdapter
    private lateinit var orderListAdapter: OrderListAdapter
    private var orderSelector: View? = null
    private var orderDetail: View? = null

    /**
     * subState must already be set from createViewState, or the !! throws. startWith puts
     * LoadRunSheet first on every subscription.
     */
    override fun intents(): Observable<RouteEvent> =
        intentSubject.startWith(RouteEvent.LoadRunSheet(stateStorage.state.subState!!.runSheetId))

    override fun createViewState(savedInstanceState: Bundle?) =
        MapState(runSheetId = arguments.getString(runSheetIdKey), filterOrderId = arguments.getString(orderIdKey))

    override fun createPresenter(stateStorage: StateStore<GlobalState<MapState>>,
                                 exceptionHandler: CommonExceptionHandler,
                                 viewModelProvider: ActionDispatcher?): BulkShipmentContract.Presenter =
        BulkShipmentPresenter(this, stateStorage, exceptionHandler, viewModelProvider)

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.vt__map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets a stroke colour, a secondary text colour and a 2dp line width in
        // pixels, for example 6 at a density of 3.
        nodeAdapter = MapNodeAdapter(requireContext(),
            ContextCompat.getColor(requireContext(), BulkShipmentResources.colors.vt__reorder__map__stroke),
            ContextCompat.getColor(requireContext(), R.color.text_secondary),
            UiHelper.dpToPx(requireContext(), 2f).toFloat())
        // The forwarder is given this fragment, which implements OrderSelectorListener.
        val forwarder = EventForwarder(this)
        orderListAdapter = OrderListAdapter(requireContext()) { forwarder.dispatch(it) }
        view.findViewById<RecyclerView>(R.id.order_selector_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = orderListAdapter
        }
        orderSelector = view.findViewById(R.id.order_selector)
        orderDetail = view.findViewById(R.id.order_detail)
        // Closing the selector sends StartRoute and closing the detail sends StopRoute.
        // consumeBackPress sends the same pair.
        view.findViewById<View>(R.id.btn_close_selector).setOnClickListener { intentSubject.onNext(RouteEvent.StartRoute()) }
        view.findViewById<View>(R.id.btn_close_detail).setOnClickListener { intentSubject.onNext(RouteEvent.StopRoute()) }
        mapView = view.findViewById<MapView>(R.id.map).apply {
            // The map's saved state is restored from savedInstanceState.
            onCreate(savedInstanceState)
            getMapAsync { map ->
                googleMap = map
                // Returning true consumes the click, so the default marker behaviour does not run.
                // Markers that are not tagged with a RouteNode send nothing.
                map.setOnMarkerClickListener { marker ->
                    (marker.tag as? RouteNode)?.let { intentSubject.onNext(RouteEvent.ClickNode(it)) }
                    true
                }
                // Any tap on the map background sends ReloadRoute.
                map.setOnMapClickListener { intentSubject.onNext(RouteEvent.ReloadRoute()) }
                nodeGraph.setAdapter(nodeAdapter)
                // Nodes may have arrived before the map was ready, so the camera is positioned
                // here too.
                moveCamera()
            }
        }
    }

    /**
     * Each selector pulls one value out of the global state. The selected item drives the selector
     * list, which is empty when no item is selected.
     */
    override fun createStateSubscriber(): StateObserverList<GlobalState<MapState>> =
        super.createStateSubscriber()
            .watchCurrentValue(ItemsSelector::selectItems, ::onNodesChanged)
            .watchCurrentValue(FlagSelector::selectFlag) { orderSelector?.setVisible(it) }
            .watchValue(ItemSelector::selectItem) { orderListAdapter.setOrders(it?.indexedOrders ?: emptyList()) }
            .watchCurrentValue(ResultFlagSelector::selectResultFlag) { orderDetail?.setVisible(it) }
            .watchCurrentValue(ResultSelector::selectResult, ::onDetailOrderChanged)

    private fun onNodesChanged(nodes: List<RouteNode>) {
        nodeAdapter.setNodes(nodes)
        // Every node update tries to re-centre the map. moveCamera decides whether it actually
        // moves.
        moveCamera()
    }

    /**
     * Until the user has touched the map, the camera follows the selected order, else the first
     * node.
     */
    private fun moveCamera() {
        val map = googleMap ?: return
        val state = stateStorage.state.subState ?: return
        if (state.userEverTouchedMap) return
        // The first indexed order node flagged last is preferred, then the first node of any kind.
        // With no nodes, nothing moves.
        val node = state.nodes.firstOrNull { it is RouteNode.IndexedOrderNode && it.last } ?: state.nodes.firstOrNull() ?: return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(node.latLng, 13f))
    }

    private fun onDetailOrderChanged(order: IndexedTaskPair) {
        val detail = orderDetail ?: return
        // index is zero-based and is shown one-based.
        detail.findViewById<TextView>(R.id.index).text = (order.index + 1).toString()
        detail.findViewById<TextView>(R.id.name).text = order.deliveryTask.client.name
        detail.findViewById<TextView>(R.id.address).text = order.deliveryTask.location.address.locationSummary
    }

    override fun onOrderTapped(indexedTaskPair: IndexedTaskPair) {
        intentSubject.onNext(RouteEvent.ClickOrder(indexedTaskPair))
    }

    /**
     * Closes the order detail, then the order selector. False when neither is open.
     */
    fun consumeBackPress(): Boolean {
        // Without a sub state nothing is open, so the back press is not consumed.
        val state = stateStorage.state.subState ?: return false
        return when {
            state.orderDetail.isVisible -> {
                intentSubject.onNext(RouteEvent.StopRoute())
                true
            }
            state.orderSelector.isVisible -> {
                intentSubject.onNext(RouteEvent.StartRoute())
                true
            }
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        // MapView needs the fragment's lifecycle forwarded. It is resumed after super and paused
        // before super.
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed together with the view, not with the fragment.
        mapView?.onDestroy()
        super.onDestroyView()
    }
}
