/*
 * A profile fragment taken as-is from UiProfileFragment; newInstance builds it with no arguments.
 */
package com.teltedex.app.bronze.component.profile

import com.teltedex.sdk.ui.common.component.profile.UiProfileFragment

class ProfileFragment : UiProfileFragment() {
    companion object {
        fun newInstance() = ProfileFragment()
    }
}
