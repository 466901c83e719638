/*
 * Draws the header row of the in-progress order list, with a reorder button, a map button and the
 * time left until a deadline. Both button clicks go straight to the HeaderActions handler.
 * setDeadline stores the deadline and renders it at once, and later tick() calls recompute the
 * minutes left from the current clock. Child views are looked up once through findViewCached and
 * reused after that.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.common.VisiblePollTimer
import kotlinx.android.extensions.LayoutContainer
import java.util.Calendar
import java.util.Date

class InprogressHeaderViewHolder(override val containerView: View, val handler: HeaderActions)
  : RecyclerView.ViewHolder(containerView), LayoutContainer, VisiblePollTimer.Tickable {
  /**
   * Maps a view id to its child view and is filled lazily, so findViewById runs at most once per
   * id in each holder.
   */
  private val viewCache = HashMap<Int, View?>()

  init {
    findViewCached<ImageView>(R.id.btn_reorder).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) = handler.onReorderClicked()
    })
    findViewCached<ImageView>(R.id.btn_map).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) = handler.onMapClicked()
    })
  }
  /**
   * Stays null until setDeadline is called, and while it is null tick hides the remaining-time
   * text.
   */
  private var deadline: Date? = null

  fun setDeadline(deadline: Date) {
    this.deadline = deadline
    // Renders right away instead of waiting for the next poll tick.
    this.tick()
  }

  override fun tick() {
    val context = itemView;
    val deadline = deadline;
    if (deadline == null) {
      findViewCached<TextView>(R.id.remain_time).visibility = View.GONE
      return
    }

    val curTime = Calendar.getInstance()
    // Integer division truncates toward zero: 90 seconds left gives 1 minute, while 59 seconds
    // left gives 0 and so already counts as delayed.
    val deadlineTime = ((deadline.time - curTime.timeInMillis) / 60000).toInt();

    findViewCached<TextView>(R.id.remain_time).let {
      if (deadlineTime <= 0) {
        it.setTextColor(ContextCompat.getColor(it.context, R.color.vt__order_list__delivery__inprogress__header__remain_time__delayed))
        it.text = it.context.getString(R.string.vt__order_list__delivery__inprogress__delivery_delayed)
      } else {
        it.setTextColor(ContextCompat.getColor(it.context, R.color.vt__order_list__delivery__inprogress__header__remain_time__normal))
        it.text = it.context.resources.getQuantityString(R.plurals.vt__minutes__short, deadlineTime, deadlineTime)
      }
    }
    // Is set after both branches, which undoes the GONE applied while no deadline was known.
    findViewCached<TextView>(R.id.remain_time).visibility = View.VISIBLE
  }

  // Looks a child view up in the container once and reuses it afterwards
  @Suppress("UNCHECKED_CAST")
  private fun <T : View> findViewCached(id: Int): T =
    viewCache.getOrPut(id) { containerView.findViewById(id) } as T

  companion object HeaderFactory {
    public fun create(inflater: LayoutInflater, parent: ViewGroup, actionHandler: HeaderActions): InprogressHeaderViewHolder
      = InprogressHeaderViewHolder(inflater.inflate(R.layout.vt__order_list__delivery__inprogress__header, parent, false), actionHandler)
  }

  interface HeaderActions {
    fun onReorderClicked()
    fun onMapClicked()
  }
}
