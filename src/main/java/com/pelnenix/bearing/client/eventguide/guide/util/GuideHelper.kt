package com.pelnenix.bearing.client.eventguide.guide.util

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

import java.util.Calendar
import java.util.TimeZone

object GuideHelper {
    /**
     * Show a new fragment in a container
     *
     * @param childFragmentManager
     * the `FragmentManager` that manages the fragment
     * @param fragment
     * the fragment we want to replace with
     * @param tag
     * the tag associated with the fragment
     * @param containerID
     * the container view to add the fragment
     */
    @JvmStatic
    fun exchangeChildFragmentByTag(
        childFragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String,
        containerID: Int
    ) {
        if (fragment === childFragmentManager.findFragmentByTag(tag)) {
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        // If exist a fragment with the tag on the container update
        // else add the fragment
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            transaction.replace(containerID, fragment, tag)
        } else {
            transaction.add(containerID, fragment, tag)
        }
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        transaction.commit()
        childFragmentManager.executePendingTransactions()
    }

    @JvmStatic
    fun addDiagnosticTool(toolbar: Toolbar) {
        toolbar.setOnTouchListener(object : View.OnTouchListener {
            private var tapCount = 0
            private var duration: Long = 0
            private var tapStarted: Long = -1

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        tapStarted = System.currentTimeMillis()
                        tapCount++
                    }

                    MotionEvent.ACTION_UP -> {
                        duration += (System.currentTimeMillis() - tapStarted)
                        if (tapCount == 1 && duration > 500) {
                            // reset if the tap is too slow
                            reset()
                        } else if (tapCount == 2 && duration > 5000) {
                            // second tap held long enough: open the debug screen
                            reset()
                            val builder = IntentBuilder()
                            v.context
                                .startActivity(builder.buildBaseActivityIntentFromNxUrl(v.context, "nx://debug"))
                        } else if (tapCount >= 2) {
                            reset()
                        }
                    }

                    else -> return false
                }

                return true
            }

            fun reset() {
                tapCount = 0
                tapStarted = -1
                duration = 0
            }
        })
    }

    @JvmStatic
    fun getToday(timeZone: TimeZone): Calendar {
        val result = Calendar.getInstance(timeZone)
        val today = PreferencesHelper.getUsingCustomTime(Event.getSelectedEventOid())

        if (today != null && today != 0L) {
            result.setTimeInMillis(today)
        }

        return result
    }
}
