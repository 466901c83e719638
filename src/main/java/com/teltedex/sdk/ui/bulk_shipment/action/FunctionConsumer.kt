/*
 * Adapts a Kotlin lambda into an RxJava Consumer that forwards each accepted value.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {

    override fun accept(value: T) {
        function.invoke(value)
    }

}
