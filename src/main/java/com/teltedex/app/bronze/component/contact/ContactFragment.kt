/*
 * Subclasses the SDK's PhoneNumberChangeFragment unchanged, giving the app its own type and a
 * newInstance factory.
 */
package com.teltedex.app.bronze.component.contact

import com.teltedex.sdk.ui.common.component.contact.PhoneNumberChangeFragment

class ContactFragment : PhoneNumberChangeFragment() {

    companion object {
        fun newInstance(): ContactFragment {
            return ContactFragment()
        }
    }
}
