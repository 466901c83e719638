/*
 * Adapts a PublishSubject into an RxJava Consumer, so any stream subscribed with it pushes each
 * received OrderListEvent straight into that subject; OrderListFragment uses it to route
 * pull-to-refresh events into actionsSubject.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

internal class ActionsForwarder(private val subject: PublishSubject<OrderListEvent>):
        Consumer<OrderListEvent> {
    override fun accept(it: OrderListEvent) {
        subject.onNext(it)
    }
}
