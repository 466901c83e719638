/*
 * Adapts a plain Kotlin function to an RxJava Consumer by forwarding each accepted value.
 */
package com.teltedex.sdk.ui.common.component.sms

import io.reactivex.functions.Consumer

private class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {

    override fun accept(t: T): Unit = function.invoke(t)
}
