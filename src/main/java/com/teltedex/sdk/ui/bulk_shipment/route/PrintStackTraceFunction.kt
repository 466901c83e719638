/*
 * Prints the given throwable's stack trace to standard error.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

object PrintStackTraceFunction {
    fun printStackTrace2(o:Throwable) = o.printStackTrace()
}
