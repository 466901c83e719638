/*
 * Shows the completed delivery orders of the selected run sheet in a list with an index scroller
 * and a scroll-to-top button. State comes from the StateStore through the watchers added in
 * createStateAdapter. Order-list changes go to the adapter and switch between the empty and
 * nonempty views, and address-type changes make every row rebind. Row taps become ClickOrder
 * actions, pushed into uiActionSubject and exposed as actions. Views exist only after
 * onContentViewInflated, which also assigns fabManager.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.common.component.FrameIndexIndicator
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.view.ScrollToTopFabManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__order_list__delivery__completed.*

@SuppressLint("ViewConstructor")
class CompletedPage(
  context: Context, storage: StateStore<GlobalState<OrderListState>>,
  exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?
) : MviView<OrderListState, CompletedContract.CompletedPresenterContract>(context, storage, exceptionHandler, actionDispatcher), LayoutContainer,
    CompletedContract.CompletedView {

  // Returning the page itself makes the synthetic view properties such as list, index_scroller and
  // empty resolve inside this view.
  override val containerView: View
    get() = this

  // Only subscribers present when a tap happens receive it, because a PublishSubject does not
  // replay earlier clicks.
  private val uiActionSubject = PublishSubject.create<CompletedAction>()

  override val actions: Observable<CompletedAction>
    get() = uiActionSubject

  // Built at construction but attached to the list only in onContentViewInflated.
  private val adapter = OrderListAdapter(object : OrderListAdapter.Handler {
    override fun onOrderClick(order: CompletedOrder) {
      uiActionSubject.onNext(CompletedAction.ClickOrder(order.order))
    }
  })

  // Reading this before onContentViewInflated throws an UninitializedPropertyAccessException.
  private lateinit var fabManager: ScrollToTopFabManager

  override fun createInteractor(storage: StateStore<GlobalState<OrderListState>>,
      exceptionHandler: CommonExceptionHandler,
      l: ActionDispatcher?): CompletedContract.CompletedPresenterContract {
    return CompletedPresenter(this, storage, exceptionHandler, l)
  }

  override fun inflateContentView(inflater: LayoutInflater): View {
    return inflater.inflate(R.layout.vt__order_list__delivery__completed, null, false)
  }

  // Extends the base adapter with two watchers: the completed orders list goes to
  // onCompletedOrderListChanged and addressType goes to onGlobalAddressTypeChanged.
  override fun createStateAdapter(): StateObserverList<GlobalState<OrderListState>> {
    return super.createStateAdapter()
        .watchCurrent({ s -> accessOrderList(s)?.orders }, this::onCompletedOrderListChanged)
        .watchCurrentValue({ it.addressType }, this::onGlobalAddressTypeChanged)
  }

  override fun onContentViewInflated(view: View) {
    Preconditions.checkNotNull(view, "view")
    index_scroller.setRecyclerView(list)
    index_scroller.setIndexIndicator(
        FrameIndexIndicator(index_indicator, object : FrameIndexIndicator.Source {
          // Reads the store's current state on each call instead of the adapter's copy, and gives
          // 0 when any step of the state path is null.
          override fun count(): Int {
            val s: GlobalState<OrderListState> = stateStorage.state
            return accessOrderList(s)?.orders?.size ?: 0
          }

          override fun hasItems(): Boolean {
            val s: GlobalState<OrderListState> = stateStorage.state
            val orders: List<CompletedOrder>? = accessOrderList(s)?.orders

            return orders != null && orders.isNotEmpty()
          }

          // Always moves one past the selected index whatever currentIndex is; for example,
          // selectedIndex 3 gives 4.
          override fun step(selectedIndex: Int, currentIndex: Int): Int {
            return selectedIndex + 1
          }
        }))

    btn_scroll_to_top.setOnClickListener {
      list.scrollToPosition(0)
    }

    // Assigned before the scroll listener is added, because that listener uses it on every scroll.
    fabManager = ScrollToTopFabManager(btn_scroll_to_top)

    list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only a non-negative offset reaches the fab manager.
        val offset: Int = recyclerView?.computeVerticalScrollOffset() ?: -1
        if (offset >= 0) {
          fabManager.onScroll(offset, dy)
        }
      }
    })

    list.layoutManager = LinearLayoutManager(context)
    list.adapter = adapter
  }

  // Does nothing when no run sheet is selected, so the adapter contents and the empty/nonempty
  // visibility stay as they were.
  private fun onCompletedOrderListChanged(b: GlobalState<OrderListState>, list: List<CompletedOrder>) {
    val runSheetId = b.subState?.selectedRunSheet?.runSheetId

    if (runSheetId != null) {
      adapter.replaceOrders(runSheetId, list)

      if (list.isEmpty()) {
        empty.visibility = View.VISIBLE
        nonempty.visibility = View.GONE
      } else {
        empty.visibility = View.GONE
        nonempty.visibility = View.VISIBLE
      }
    }
  }

  // Makes every row rebind through notifyDataSetChanged instead of a diff.
  private fun onGlobalAddressTypeChanged(addressType: Int) {
    adapter.notifyDataSetChanged()
  }

  // indexOfOrder returns -1 for an unknown id, and in that case the scroll position is left
  // unchanged.
  override fun scrollToOrder(orderId: String) {
    val index = adapter.indexOfOrder(orderId)
    if (index > -1) {
      list.scrollToPosition(index)
    }
  }

  // Null when subState, deliverySection or completed is missing.
  private fun accessOrderList(b: GlobalState<OrderListState>): DeliveryCompletedState? {
    return b.subState?.deliverySection?.completed
  }
}
