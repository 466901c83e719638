/*
 * Adapts the SDK settings fragment to this app by supplying FileProvider content URIs for shared
 * files and the app's version name.
 */
package com.teltedex.app.bronze.component.extra

import android.net.Uri
import android.support.v4.content.FileProvider
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.util.AppUtils
import com.teltedex.sdk.ui.common.component.settings.SettingsFragment
import java.io.File

class FileShareFragment : SettingsFragment() {
    override fun getUriForFile(file: File): Uri {
        // The authority is read from a string resource and must match a FileProvider declared for
        // the app whose paths cover the file, or the call fails.
        return FileProvider.getUriForFile(context, getString(R.string.file_provider_authorities), file)
    }

    override val appVersionName: String get() {
        return AppUtils.getVersionName(context)
    }


    companion object {
        fun newInstance(): FileShareFragment {
            return FileShareFragment()
        }
    }
}
