/*
 * Adapts a Kotlin function to an RxJava Consumer, discarding the function's return value.
 */
package com.teltedex.app.bronze.component.sidemenu

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T : Any>(private val function: (T) -> Any) : Consumer<T> {

    override fun accept(t: T) {
        function.invoke(t)
    }
}
