/*
 * Shows the in-progress delivery orders as an MVI view. It inflates its layout, builds an
 * OrderListPresenterImpl as its interactor, and watches the global state for the in-progress
 * orders and the address type. Those changes feed OrderListAdapter, while swipes, clicks, reload
 * and dismiss are pushed as OrderListEvent values into actionSubject, which is exposed as actions.
 * An ItemTouchHelper with SwipeCallback turns swipes into complete or cancel requests. Adapter
 * polling runs only between resume and pause, and the lateinit fields exist only after
 * onContentViewInflated.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentNavigator
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.IndexIndicatorView
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.view.IndexScrollerView
import com.teltedex.sdk.ui.common.view.ScrollToTopFabManager
import kotlinx.android.extensions.LayoutContainer

@SuppressLint("ViewConstructor")
internal class InprogressOrderListView constructor(
  context: Context,
  storage: StateStore<GlobalState<OrderListState>>,
  exceptionHandler: CommonExceptionHandler,
  actionDispatcher: ActionDispatcher?
) : MviView<OrderListState, OrderListContract.OrderListPresenter>(context, storage, exceptionHandler, actionDispatcher), LayoutContainer,
  OrderListContract.OrderListView, OrderListAdapter.Listener, SwipeCallback.SwipeListener {
  /**
   * These are assigned only in onContentViewInflated, and reading them earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit private var itemTouchCallback: SwipeCallback
  lateinit private var itemTouchHelper: ItemTouchHelper
  lateinit private var fabManager: ScrollToTopFabManager

  override fun createInteractor(
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
  ): OrderListContract.OrderListPresenter = createPresenter(storage, exceptionHandler, actionDispatcher)

  /**
   * The view itself acts as the container for LayoutContainer lookups.
   */
  override val containerView: View? get() = this

  /**
   * A PublishSubject does not replay, so events emitted before the presenter subscribes are lost.
   */
  private val actionSubject: io.reactivex.subjects.PublishSubject<OrderListEvent> = io.reactivex.subjects.PublishSubject.create();
  private val adapter = OrderListAdapter(this)
  override val actions: io.reactivex.Observable<OrderListEvent> get() = actionSubject

  protected fun createPresenter(
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
  ): OrderListContract.OrderListPresenter = OrderListPresenterImpl(this, storage, exceptionHandler, actionDispatcher)

  override fun inflateContentView(inflater: LayoutInflater): View =
    inflater.inflate(R.layout.vt__order_list__delivery__inprogress, null, false)

  private fun findOrderSection(state: GlobalState<OrderListState>): DeliveryInProgressState? {
    return state.subState?.deliverySection?.inprogress
  }

  /**
   * Adds two observers to the base ones: a change in the in-progress orders updates the list, and
   * a change in addressType rebinds every row.
   */
  override fun createStateAdapter(): StateObserverList<GlobalState<OrderListState>> = super.createStateAdapter()
    .watchCurrent({ it -> findOrderSection(it)?.orders }, this::onInprogressOrderListChanged)
    .watchCurrentValue({ it.addressType }, this::onGlobalAddressTypeChanged)

  /**
   * Acts only when a run sheet is selected: with no runSheetId the adapter and the empty and
   * non-empty frames are left unchanged.
   */
  private fun onInprogressOrderListChanged(state: GlobalState<OrderListState>, orders: List<InprogressOrder>) {
    state.subState?.selectedRunSheet?.runSheetId?.let {
      adapter.setOrders(it, orders)

      // An empty list shows the empty frame and hides the list frame, and a non-empty list does
      // the reverse.
      if (orders.isEmpty()) {
        findViewById<FrameLayout>(R.id.empty).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.nonempty).visibility = View.GONE
      } else {
        findViewById<FrameLayout>(R.id.empty).visibility = View.GONE
        findViewById<FrameLayout>(R.id.nonempty).visibility = View.VISIBLE
      }
    }
  }

  /**
   * fabManager is assigned before the scroll listener that uses it is added, and the touch helper
   * is attached after the layout manager and adapter are set.
   */
  override fun onContentViewInflated(view: View) {
    Preconditions.checkNotNull(view, "view")
    view!!

    val orderBackgroundFrame = findViewById<FrameLayout>(R.id.order_background_frame)
    val backgroundManager = SwipeBackgroundManager(orderBackgroundFrame)

    findViewById<IndexScrollerView>(R.id.index_scroller)
      .setRecyclerView(findViewById<RecyclerView>(R.id.list))
    findViewById<IndexScrollerView>(R.id.index_scroller)
      .setIndexIndicator(IndexIndicatorView(findViewById<FrameLayout>(R.id.index_indicator), object : IndexIndicatorView.DataSource {
        // Reads the current state on each call and gives 0 when the in-progress section or its
        // orders are missing.
        override fun count(): Int = findOrderSection(stateStorage.state)?.orders?.size ?: 0

        // The item width is clamped to at least 1 to avoid division by zero, and the result is at
        // least 1: a width of 1000 with items of 300 gives 3, while a width of 100 with items of
        // 300 gives 0, raised to 1.
        override fun spanCount(width: Int, itemWidth: Int): Int = maxOf(width / maxOf(itemWidth, 1), 1)

        override fun hasItems(): Boolean = findOrderSection(stateStorage.state)?.orders?.isNotEmpty() ?: false
      }))

    findViewById<FloatingActionButton>(R.id.btn_scroll_to_top).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) = findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
    })
    fabManager = ScrollToTopFabManager(findViewById(R.id.btn_scroll_to_top))

    findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Returns when the RecyclerView is null, and negative offsets are not passed to
        // fabManager.
        val scrollY = recyclerView?.computeVerticalScrollOffset() ?: return
        if (scrollY >= 0) {
          fabManager.onScroll(scrollY, dy)
        }
      }
    })

    findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(R.id.list).adapter = adapter

    itemTouchCallback = SwipeCallback(this, backgroundManager)
    itemTouchHelper = ItemTouchHelper(itemTouchCallback)
    itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.list))
  }

  override fun resume() {
    super.resume()
    // Polling starts after the base resume, so the adapter ticks only while the view is active.
    adapter.startPolling()
  }

  override fun pause() {
    // Polling stops before the base pause, which mirrors the order used in resume.
    adapter.stopPolling()
    super.pause()
  }

  /**
   * Ignores the value it receives and rebinds every row.
   */
  private fun onGlobalAddressTypeChanged(position: Int) {
    adapter.notifyDataSetChanged()
  }

  /**
   * First clears the swiping flag, then maps the direction: START requests completion and END
   * requests cancellation. A position with no order emits only the flag reset.
   */
  override fun onSwipe(position: Int, direction: SwipeCallback.SwipeDirection) {
    actionSubject.onNext(OrderListEvent.SetSwiping(false))

    val order = adapter.getOrder(position)
    if (order !== null) {
      when (direction) {
        SwipeCallback.SwipeDirection.START -> {
          actionSubject.onNext(OrderListEvent.RequestCompleteOrder(order.order))
        }
        SwipeCallback.SwipeDirection.END -> {
          actionSubject.onNext(OrderListEvent.RequestCancelOrder(order.order))
        }
      }
    }
  }

  /**
   * The flag is true while a row is being dragged and is cleared again in onItemCleared.
   */
  override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
    actionSubject.onNext(OrderListEvent.SetSwiping(true))
  }

  override fun onItemCleared(viewHolder: RecyclerView.ViewHolder) {
    actionSubject.onNext(OrderListEvent.SetSwiping(false))
  }

  override fun onOrderClick(order: InprogressOrder) {
    actionSubject.onNext(OrderListEvent.ClickOrder(order.order))
  }

  fun onReload() {
    actionSubject.onNext(OrderListEvent.ReloadEvent())
  }

  fun onDismiss() {
    actionSubject.onNext(OrderListEvent.DismissEvent())
  }

  override fun onReorderClicked() {
    // Needs a selected run sheet and an attached fragment. If the navigator is not a
    // BulkShipmentNavigator, the safe cast gives null and nothing happens.
    val runSheetId = stateStorage.state.subState?.selectedRunSheet?.runSheetId ?: return
    attachedFragment?.let { (AppSession.navigator as? BulkShipmentNavigator)?.startReorder(it, runSheetId) }
  }

  override fun onMapClicked() {
    val runSheetId = stateStorage.state.subState?.selectedRunSheet?.runSheetId ?: return
    attachedFragment?.let { AppSession.navigator.map(it, runSheetId) }
  }

  /**
   * Does nothing when no bound holder shows the order. Otherwise it resets the swiping flag and
   * rebinds that row.
   */
  fun refreshOrder(orderId: String) {
    val viewHolder = adapter.findViewHolderByOrderId(orderId)
    if (viewHolder != null) {
      onItemCleared(viewHolder)
      viewHolder.adapterPosition.let { adapter.notifyItemChanged(it) }
    }
  }

  fun scrollToOrder(orderId: String) {
    val position = adapter.getPositionOfOrder(orderId)
    // Positions below 0 are skipped, so the list does not move when the order is not found.
    if (position > -1) {
      findViewById<RecyclerView>(R.id.list).scrollToPosition(position)
    }
  }
}
