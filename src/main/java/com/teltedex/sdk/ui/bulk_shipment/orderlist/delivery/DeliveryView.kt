/*
 * Shows the delivery section of the order list as a two-page pager, in-progress and completed,
 * under a tab strip with custom tab views. Store state comes in through watchers that move the
 * pager to the stored tab and set each tab's count badge. User tab selections go out as TabAction
 * values, filtered against the stored tab so that a state-driven page change is not sent back as a
 * new action. Pages are built on demand by the inner pager adapter, which gives them this view's
 * store, handler and router and attaches whichever activity or fragment this view already holds.
 * Each tab's styling lives in a holder kept in the tab view's tag, which the selection listener
 * and count watchers read back.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.support.design.widget.RxTabLayout
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.bulk_shipment.orderlist.item.CompletedPage
import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressOrderListView
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviActivity
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__order_list__delivery.view.*
import kotlinx.android.synthetic.main.vt__order_list__delivery__tab.*

@SuppressLint("ViewConstructor")
internal class DeliveryView(
    context: Context,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    router: ActionDispatcher?
) : MviView<OrderListState, TabContract.TabPresenterContract>(
        context,
        storage,
        exceptionHandler,
        router
    ), LayoutContainer, TabLayout.OnTabSelectedListener, TabContract.TabView {

    // Returning this makes the synthetic accessors such as pager and tab look up children of this
    // view.
    override val containerView: View?
        get() = this

    override fun inflateContentView(inflater: LayoutInflater): View = inflater.inflate(R.layout.vt__order_list__delivery, null, false)

    override fun onContentViewInflated(view: View) {
        Preconditions.checkNotNull(view, "view")
        view!!
        pager.adapter = pagerAdapter
        // With only two pages, a limit of 2 means neither page is destroyed once the pager has
        // laid out, so pageAt can reach both pages in focusOrder and notifyOrderUpdated.
        pager.offscreenPageLimit = 2
        // This creates one tab per adapter page, titled by getPageTitle, so the loop below sees
        // exactly two tabs.
        tab.setupWithViewPager(pager)

        // The listener is added only after this loop, so the tab that is already selected gets its
        // selected styling here rather than through onTabSelected.
        for (i in 0 until tab.tabCount) {
            val tab = this.tab.getTabAt(i)!!
            val tabView = pagerAdapter.createTabView(i)
            val viewHolder = tabView.tag as TabViewHolder
            viewHolder.setSelected(tab.isSelected)
            tab.customView = tabView
        }

        // This must come after the custom views are set, because the listener callbacks
        // dereference customView with !!.
        tab.addOnTabSelectedListener(this)
    }

    private val pagerAdapter = TabPagerAdapter()

    override val actions: Observable<TabAction>
        get() = actionsDelegate.value

    // The lazy block defers the lookup of tab until actions is first read. For example, selecting
    // position 1 while the store holds INPROGRESS emits SetSelectedTab(COMPLETED); if the store
    // already holds COMPLETED, nothing is emitted.
    private val actionsDelegate = lazy {
        RxTabLayout.selections(tab)
            .map { it.position }
            .map { if (it == 0) Tab.INPROGRESS else Tab.COMPLETED }
            .filter { it != storage.state.subState?.deliverySection?.selectedTab }
            .map<TabAction> { TabAction.SetSelectedTab(it) }
    }

    override fun createInteractor(
        storage: StateStore<GlobalState<OrderListState>>,
        exceptionHandler: CommonExceptionHandler,
        router: ActionDispatcher?
    ): TabContract.TabPresenterContract = TabPresenter(this, storage, exceptionHandler, router)

    // The watchers feed three handlers: the selected tab, the in-progress order count and the
    // completed order count. Each selector yields null when the sub-state or delivery section is
    // missing.
    override fun createStateAdapter(): StateObserverList<GlobalState<OrderListState>> =
        super.createStateAdapter()
            .watchCurrentValue({ state -> state.subState?.deliverySection?.selectedTab }, this::onSelectedTabChanged)
            .watchCurrentValue({ state -> state.subState?.deliverySection?.inprogress?.orders?.size }, this::onInprogressSizeChanged)
            .watchCurrentValue({ state -> state.subState?.deliverySection?.completed?.orders?.size }, this::onCompletedSizeChanged)

    // Only pages that already exist are attached here; pages created later get the activity in
    // instantiateItem, so both paths are needed.
    override fun attachActivity(activity: MviActivity<OrderListState, *>) {
        super.attachActivity(activity)

        pagerAdapter.attachToActivity(activity)
    }

    // As with the activity, pages built after this call pick up the fragment in instantiateItem.
    override fun attachFragment(fragment: MviFragment<OrderListState, *>) {
        super.attachFragment(fragment)

        pagerAdapter.attachToFragment(fragment)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // This relies on the custom view set in onContentViewInflated; the holder in its tag
        // switches typeface, colours and badge background.
        val tabView = tab.customView!!
        val viewHolder = tabView.tag as TabViewHolder
        viewHolder.setSelected(true)
    }

    // Reselecting a tab keeps its current styling.
    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val tabView = tab.customView!!
        val viewHolder = tabView.tag as TabViewHolder
        viewHolder.setSelected(false)
    }

    // Only the in-progress page refreshes the order. Positions that are not instantiated return
    // null from pageAt, and filterIsInstance drops them.
    fun notifyOrderUpdated(orderId: String) {
        (0 until pagerAdapter.count)
            .map { pagerAdapter.pageAt(it) }
            .filterIsInstance<InprogressOrderListView>()
            .forEach { inprogress -> inprogress.refreshOrder(orderId) }
    }

    // Stays on the selected tab if it holds the order, otherwise switches to the tab that does.
    fun focusOrder(orderId: String) {
        // Without a sub-state or delivery section there is nothing to search, so the method
        // returns without scrolling.
        val subState = stateStorage.state.subState ?: return
        val deliverySection = subState.deliverySection ?: return

        // indexOfFirst yields -1 when the order is absent, so each index only says whether its
        // list holds the order.
        val inprogressIndex = deliverySection.inprogress.orders.indexOfFirst { it.order.orderId == orderId }
        val completedIndex = deliverySection.completed.orders.indexOfFirst { it.order.orderId == orderId }
        // Example: the stored tab is INPROGRESS and the order is only in completed, so the pager
        // moves to page 1 and that page scrolls. If neither list holds the order, nothing happens.
        if (deliverySection.selectedTab == Tab.INPROGRESS) {
            when {
                inprogressIndex >= 0 -> {
                    // Page 0 is always created as InprogressOrderListView, and page 1 as
                    // CompletedPage, by instantiateItem.
                    val inprogress = pagerAdapter.pageAt(0) as InprogressOrderListView
                    inprogress.scrollToOrder(orderId)
                }
                completedIndex >= 0 -> {
                    // Moving the pager selects tab 1 through the TabLayout binding, which emits
                    // SetSelectedTab(COMPLETED) through actions, because the store still holds
                    // INPROGRESS.
                    pager.currentItem = 1
                    val completed = pagerAdapter.pageAt(1) as CompletedPage
                    completed.scrollToOrder(orderId)
                }
            }
        } else {
            when {
                completedIndex >= 0 -> {
                    val completed = pagerAdapter.pageAt(1) as CompletedPage
                    completed.scrollToOrder(orderId)
                }
                inprogressIndex >= 0 -> {
                    pager.currentItem = 0
                    val inprogress = pagerAdapter.pageAt(0) as InprogressOrderListView
                    inprogress.scrollToOrder(orderId)
                }
            }
        }
    }

    private fun onSelectedTabChanged(tab: Tab) {
        // For example, COMPLETED maps to 1. The pager is moved only when it shows a different
        // page, so a change that came from the user's own swipe does not set it again.
        val index = if (tab == Tab.INPROGRESS) 0 else 1
        if (index != pager.currentItem) {
            pager.currentItem = index
        }
    }

    private fun onInprogressSizeChanged(count: Int) {
        // Tab 0 holds the in-progress badge; its custom view exists once onContentViewInflated has
        // run.
        val tabView = tab.getTabAt(0)!!.customView!!
        val viewHolder = tabView.tag as TabViewHolder
        viewHolder.setCount(count)
    }

    private fun onCompletedSizeChanged(count: Int) {
        // Tab 1 holds the completed badge.
        val tabView = tab.getTabAt(1)!!.customView!!
        val viewHolder = tabView.tag as TabViewHolder
        viewHolder.setCount(count)
    }

    // As an inner class, the adapter reuses the outer view's context, store, handler, router and
    // attached host for every page it builds.
    private inner class TabPagerAdapter : PagerAdapter() {
        /**
         * Keyed by pager position and holding only pages that are currently instantiated.
         */
        private val pages = SparseArray<MviView<OrderListState, *>>()

        fun pageAt(position: Int): MviView<OrderListState, *>? = pages[position]

        fun attachToActivity(activity: MviActivity<OrderListState, *>) {
            (0 until pages.size())
                .map { pages.valueAt(it) }
                .forEach { it.attachActivity(activity) }
        }

        fun attachToFragment(fragment: MviFragment<OrderListState, *>) {
            (0 until pages.size())
                .map { pages.valueAt(it) }
                .forEach { it.attachFragment(fragment) }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val child = when (position) {
                // Position 0 is the in-progress list; any other position gets the completed page.
                0 -> InprogressOrderListView(context, stateStorage, exceptionHandler, router)
                else -> CompletedPage(context, stateStorage, exceptionHandler, router)
            }

            // The host is attached before the page is added to the container, so a page created
            // after attachActivity or attachFragment still receives it.
            this@DeliveryView.attachedActivity?.let { child.attachActivity(it) }
            this@DeliveryView.attachedFragment?.let { child.attachFragment(it) }

            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(child as View, lp)
            // Recording the page lets pageAt and the attach methods reach it until destroyItem
            // removes it.
            pages.put(position, child)

            return child
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            pages.remove(position)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun getCount(): Int = 2

        /**
         * Returning POSITION_NONE makes the pager treat every page as gone on a data-set change
         * and build it again through instantiateItem.
         */
        override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            0 -> getString(R.string.vt__order_list__delivery__tab__inprogress)
            else -> getString(R.string.vt__order_list__delivery__tab__completed)
        }

        fun createTabView(position: Int): View {
            val view = LayoutInflater.from(context).inflate(R.layout.vt__order_list__delivery__tab, null, false)
            val pageTitle = getPageTitle(position)
            // position indexes Tab.values() directly, so the enum's declaration order must match
            // the page order that actions and onSelectedTabChanged use: 0 for INPROGRESS, 1 for
            // the other tab.
            val tab = Tab.values()[position]
            view.tag = TabViewHolder(view, pageTitle, tab)

            return view
        }

    }

    // Chooses one set of resource ids per tab once, then swaps between the selected and unselected
    // variants on each setSelected call.
    private class TabViewHolder(
        override val containerView: View,
        textValue: CharSequence,
        tab: Tab
    ) : LayoutContainer {
        /**
         * Typefaces are created from font family names kept in string resources.
         */
        private val mediumTypeface = Typeface.create(containerView.context.getString(R.string.vt__font_family_medium), Typeface.NORMAL)
        private val regularTypeface = Typeface.create(containerView.context.getString(R.string.vt__font_family_regular), Typeface.NORMAL)
        /**
         * These fields hold resource ids, not resolved values; setSelected resolves the colours
         * against the container's context on each call.
         */
        private val textSelectedColor: Int
        private val textUnselectedColor: Int
        private val countBackgroundSelected: Int
        private val countBackgroundUnselected: Int
        private val countTextSelected: Int
        private val countTextUnselected: Int

        init {
            text.text = textValue

            // INPROGRESS gets its own palette, and any other tab gets the completed palette.
            if (tab == Tab.INPROGRESS) {
                textSelectedColor = R.color.vt__order_list__delivery__inprogress__tab__text__selected
                textUnselectedColor = R.color.vt__order_list__delivery__inprogress__tab__text__unselected
                countBackgroundSelected = R.drawable.vt__order_list__delivery__inprogress__tab__count__bg__selected
                countBackgroundUnselected = R.drawable.vt__order_list__delivery__inprogress__tab__count__bg__unselected
                countTextSelected = R.color.vt__order_list__delivery__inprogress__tab__count__text__selected
                countTextUnselected = R.color.vt__order_list__delivery__inprogress__tab__count__text__unselected
            } else {
                textSelectedColor = R.color.vt__order_list__delivery__completed__tab__text__selected
                textUnselectedColor = R.color.vt__order_list__delivery__completed__tab__text__unselected
                countBackgroundSelected = R.drawable.vt__order_list__delivery__completed__tab__count__bg__selected
                countBackgroundUnselected = R.drawable.vt__order_list__delivery__completed__tab__count__bg__unselected
                countTextSelected = R.color.vt__order_list__delivery__completed__tab__count__text__selected
                countTextUnselected = R.color.vt__order_list__delivery__completed__tab__count__text__unselected
            }
        }

        fun setCount(count: Int) {
            this.count.text = count.toString()
        }

        fun setSelected(selected: Boolean) {
            if (selected) {
                text.typeface = mediumTypeface
                text.setTextColor(ContextCompat.getColor(containerView.context, textSelectedColor))
                count.setTextColor(ContextCompat.getColor(containerView.context, countTextSelected))
                count.setBackgroundResource(countBackgroundSelected)
            } else {
                text.typeface = regularTypeface
                text.setTextColor(ContextCompat.getColor(containerView.context, textUnselectedColor))
                count.setTextColor(ContextCompat.getColor(containerView.context, countTextUnselected))
                count.setBackgroundResource(countBackgroundUnselected)
            }
        }

    }

}
