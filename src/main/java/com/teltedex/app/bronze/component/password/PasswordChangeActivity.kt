/*
 * Hosts the password change fragment under a custom toolbar whose back button finishes the
 * activity.
 */
package com.teltedex.app.bronze.component.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds.Ids
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

/**
 * 비밀번호 변경 화면
 */
class PasswordChangeActivity : DefaultDrawerActivity() {
  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, PasswordChangeActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    inflateContent(R.layout.contents_password_change)

    // The lambda builds the fragment, and PasswordChangeFragment takes no arguments.
    setContentFragment(R.id.fragment_container) {
      PasswordChangeFragment.newInstance()
    }

    showGpsDialog()
  }

  private fun showGpsDialog() {
    findViewById<ImageView>(Ids.btn_back).setOnClickListener { finish() }

    // The toolbar becomes the support action bar, with the default title, home and up arrow turned
    // off and custom views enabled.
    setSupportActionBar(findViewById(Ids.toolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(false)
      setDisplayShowTitleEnabled(false)
      setDisplayShowCustomEnabled(true)
      setHomeButtonEnabled(false)
    }
  }
}
