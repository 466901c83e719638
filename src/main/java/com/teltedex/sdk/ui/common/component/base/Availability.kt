/*
 * Declares one check for whether a component can still take UI work.
 */
package com.teltedex.sdk.ui.common.component.base

interface Availability {
    fun isActive(): Boolean
}
