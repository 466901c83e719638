/*
 * Base activity that hosts a side menu drawer and one tagged content fragment inside the
 * activity_drawer layout. onCreate sets the layout, then finds the side menu and registers this
 * activity as drawer listener. Subclasses fill the container afterwards through inflateContent or
 * setContentFragment. The side menu's userVisibleHint is set true when the drawer starts sliding
 * and false when it closes. Back closes an open drawer before normal handling.
 */
package com.teltedex.app.bronze.component.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.sidemenu.SideMenuFragment
import com.teltedex.sdk.ui.common.component.base.BaseFragment
import com.teltedex.sdk.ui.common.component.mvi.MviContract.MviPresenter
import com.teltedex.sdk.ui.common.component.mvi.PermissionGateActivity
import com.teltedex.sdk.ui.common.component.state.UiState
import kotlinx.android.synthetic.main.activity_drawer.*

abstract class DrawerActivity<VS : UiState, P : MviPresenter> : PermissionGateActivity<VS, P>(), DrawerLayout.DrawerListener {

    companion object {
        /**
         * Tag used both to find an existing content fragment in setContentFragment and to reach it
         * in onNewIntent.
         */
        private const val CONTENT_FRAGMENT_ID = "container_fragment"
    }

    // Set only by setContentFragment; stays null for screens that fill the container with
    // inflateContent.
    private var content: Fragment? = null
    private var drawer: SideMenuFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawer)
        showGpsDialog()
    }

    private fun showGpsDialog() {
        // Non-null cast: the layout must contain a SideMenuFragment at R.id.drawer or onCreate
        // fails.
        drawer = supportFragmentManager.findFragmentById(R.id.drawer) as SideMenuFragment

        // Must follow setContentView, since drawer_layout is resolved from the inflated layout.
        drawer_layout.addDrawerListener(this)
    }

    fun inflateContent(id: Int) {
        val inflater = LayoutInflater.from(this@DrawerActivity)
        inflater.inflate(id, container, true)
    }

    protected fun setContentFragment(containerId: Int, replace: Boolean = false, builder: (Bundle?) -> Fragment) {
        // Looking up by tag first means a fragment the framework restored after recreation is kept
        // when replace is false, not duplicated.
        content = supportFragmentManager.findFragmentByTag(CONTENT_FRAGMENT_ID)
        if (!replace && content != null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (content != null) {
            transaction.remove(content)
        }
        // The builder receives the launching intent's extras, which may be null.
        content = builder(intent.extras)
        transaction.add(containerId, content, CONTENT_FRAGMENT_ID)
                .commit()
        // Runs the commit synchronously, so the fragment is added before this method returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents without extras leave the current fragment's arguments as they are.
        if (intent?.extras == null) {
            return
        }
        val content = supportFragmentManager.findFragmentByTag(CONTENT_FRAGMENT_ID)
        if (content is BaseFragment) {
            content.replaceArguments(intent.extras)
        }
    }

    fun openDrawer(): Boolean {
        // Returns true only when this call changed the drawer state; an already open drawer yields
        // false.
        return if (!drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.openDrawer(Gravity.START)
            true
        } else {
            false
        }
    }

    fun closeDrawer(): Boolean {
        return if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawers()
            true
        } else {
            false
        }
    }

    override fun onBackPressed() {
        // An open drawer consumes the back press; only when closeDrawer returns false does the
        // activity handle back.
        if (!closeDrawer()) {
            super.onBackPressed()
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // The check makes the hint flip once per opening, not on every slide frame.
        if (drawer?.userVisibleHint == false) {
            drawer?.userVisibleHint = true
        }
    }

    protected val currentFragment: Fragment? get() {
        return content
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
        drawer?.userVisibleHint = false
    }

    override fun onDrawerStateChanged(newState: Int) = Unit
}
