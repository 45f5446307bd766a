package com.pelnenix.bearing.client.eventguide.me.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.databinding.ViewMeHeaderBinding
import com.pelnenix.bearing.widget.GuideActivity

class MeActivity : GuideActivity() {
    private var viewBinding: ViewMeHeaderBinding? = null
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideProgressBarIndeterminateOnActionBar()

        // Ensure actionbar is hidden
        supportActionBar?.hide()

        // Initialize the custom uiUtil toolbar
        initUserToolbar(MeHeaderViewModel(User.getInstance()))

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, MeListFragment(), MeListFragment.ME_LIST_FRAGMENT_TAG)
                    .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onResume() {
        // Update the user data on the uiUtil toolbar, since it may have changed
        updateUserToolbar(MeHeaderViewModel(User.getInstance()))
        super.onResume()
    }

    override fun onStop() {
        unregisterBroadcastReceiver()
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.me_header_menu, menu)

        if (AuthenticationHelper.isAuthenticated()) {
            menu.findItem(R.id.action_login).isVisible = false
        } else {
            // Hide options not related to login
            menu.findItem(R.id.action_view).isVisible = false
            menu.findItem(R.id.action_edit).isVisible = false
            menu.findItem(R.id.action_logout).isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_login -> logIn()
            R.id.action_edit -> showProfileSettings()
            R.id.action_view -> showProfile(User.getInstance().oid)
            R.id.action_logout -> logOut()
        }
        return true
    }

    private fun initUserToolbar(viewModel: MeHeaderViewModel) {
        // Inflate the custom uiUtil toolbar layout XML using the binding object.
        viewBinding = DataBindingUtil.inflate<ViewMeHeaderBinding>(layoutInflater, R.layout.view_me_header, null, false)

        // Bind the view model to the layout XML.
        viewBinding?.viewModel = viewModel

        // Layout params for the custom toolbar container
        val layoutParams = android.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        viewBinding?.ccUserToolbar?.let { ccUserToolbar: Toolbar ->
            ccUserToolbar.setOnClickListener {
                if (AuthenticationHelper.isAuthenticated()) {
                    if (User.getInstance().isVisibleOnAttendeeList(Event.getSelectedEventOid())) {
                        showProfile(User.getInstance().oid)
                    } else {
                        showProfileSettings()
                    }
                } else {
                    logIn()
                }
            }
            // Add this custom toolbar container to the activity.
            addContentView(ccUserToolbar, layoutParams)

            // Replace the actionbar with the new custom toolbar.
            setSupportActionBar(ccUserToolbar)
        }
    }

    private fun updateUserToolbar(viewModel: MeHeaderViewModel) {
        // Bind the view model to the layout XML.
        if (viewBinding != null) {
            viewBinding?.viewModel = viewModel

            // Must invalidate menu options to show/hide the correct items.
            invalidateOptionsMenu()
        } else {
            // Didn't initialize view binding for some reason, try that again.
            initUserToolbar(viewModel)
        }
    }

    private fun registerBroadcastReceiver() {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // If we received a UserUpdated broadcast, then Update the toolbar
                    if ("com.pelnenix.userUpdated" == intent.action) {
                        updateUserToolbar(MeHeaderViewModel(User.getInstance()))
                    }
                }
            }
        }

        val filter = IntentFilter()

        // Add the notifications we want to listen for...
        filter.addAction("com.pelnenix.userUpdated")

        // Register the broadcast receiver
        val broadcastManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
        receiver?.let {
            broadcastManager.registerReceiver(it, filter)
        }
    }

    private fun unregisterBroadcastReceiver() {
        receiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    // Show attendee profile home screen by building a native url
    private fun showProfile(oid: String) {
        val ub = CompassUriBuilder()

        ub.encodedPath("nx://detail")
        ub.appendQueryParameter("tableName", "attendees")
        ub.appendQueryParameter("oid", oid)

        startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(this, ub.toString()))
    }
}
