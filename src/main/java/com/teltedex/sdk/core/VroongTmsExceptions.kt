@file:JvmName("VroongTmsExceptions")

package com.teltedex.sdk.core

/**
 * Finds the [VroongTmsException] in this throwable or its chain of causes, or null when there is
 * none.
 */
fun Throwable.extractVroongException(): VroongTmsException? {
    var current: Throwable? = this
    while (current != null) {
        if (current is VroongTmsException) {
            return current
        }
        current = current.cause
    }
    return null
}
