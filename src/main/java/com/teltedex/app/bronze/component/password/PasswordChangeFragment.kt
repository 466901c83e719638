/*
 * A password change screen that takes no arguments and inherits all its behavior from
 * BasePasswordChangeFragment.
 */
package com.teltedex.app.bronze.component.password

import com.teltedex.sdk.ui.common.component.changepassword.BasePasswordChangeFragment

class PasswordChangeFragment : BasePasswordChangeFragment() {
  companion object {
    fun newInstance() = PasswordChangeFragment()
  }
}
