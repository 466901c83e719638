/*
 * Gives UI code a single private SharedPreferences store, named through UiHelper.withUiPackage,
 * shared by every caller.
 */
package com.teltedex.sdk.ui.common.metrics

import android.content.Context
import android.content.SharedPreferences

object UiPreferences {
    private val prefsName = UiHelper.withUiPackage("PREF_UI")

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }
}
