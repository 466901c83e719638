/*
 * Wraps a function as an RxJava Consumer and discards the function's return value.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import io.reactivex.functions.Consumer

class ConsumerAdapter(
    private val function: (Any?) -> Any?
) : Consumer<Any> {
    override fun accept(o: Any) {
        function(o)
    }
}
