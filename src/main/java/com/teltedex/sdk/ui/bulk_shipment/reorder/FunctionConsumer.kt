/*
 * Adapts a Kotlin function on Any to RxJava's Consumer by invoking it with each accepted item.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: Function1<Any, Unit>) : Consumer<Any> {
    override fun accept(it: Any) {
        function.invoke(it)
    }
}
