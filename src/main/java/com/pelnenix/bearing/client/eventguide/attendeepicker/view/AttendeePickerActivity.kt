/*
 * Hosts an attendee picker fragment chosen from the "type" extra, handing it the launch extras
 * unchanged as its arguments. On back it returns the fragment's selected attendees as RESULT_OK.
 * Callers build the launch intent with buildAttendeePickerIntent.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.widget.BaseToolbarActivity

class AttendeePickerActivity : BaseToolbarActivity() {
    override fun specifyContentViewId(): Int {
        return R.layout.view_simple_toolbar
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The string is uppercased to match an enum constant name, so "message" becomes "MESSAGE".
        // If the extra is absent or names no constant, valueOf throws.
        val type = intent.extras?.getString("type")?.uppercase() ?: ""
        val fragment: AttendeePickerFragment = if (AttendeePickerViewModel.Type.valueOf(type) == AttendeePickerViewModel.Type.MESSAGE) {
            MessageRecepientPickerFragment()
        } else {
            AttendeePickerFragment()
        }

        // This runs only on first creation: after recreation the fragment manager restores the
        // existing fragment, and the one built above is discarded.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                fragment.arguments = intent.extras
                replace(R.id.container, fragment)
                commit()
            }
        }

        super.showUpButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onBackPressed() {
        // If no picker fragment is in the container, the extra is put as null.
        val selectedAttendees = (supportFragmentManager.findFragmentById(R.id.container) as AttendeePickerFragment?)?.selectedAttendees
        val resultIntent = Intent().apply {
            putParcelableArrayListExtra("selectedAttendees", selectedAttendees)
        }
        // The result is set before super.onBackPressed finishes the activity, so going back always
        // reports RESULT_OK, even if the selection is unchanged.
        setResult(Activity.RESULT_OK, resultIntent)
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 901 coming back with result 902 closes this picker as well
        if (requestCode == 901 && resultCode == 902) {
            onBackPressed()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @JvmStatic
        fun buildAttendeePickerIntent(context: Context?, type: AttendeePickerViewModel.Type, immutableAttendees: Array<out Attendee?>, selectedAttendees: ArrayList<out Attendee?>): Intent {
            return Intent(context, AttendeePickerActivity::class.java).apply {
                val extras = Bundle().apply {
                    putParcelableArray("immutableAttendees", immutableAttendees)
                    putParcelableArrayList("selectedAttendees", selectedAttendees)
                    putString("type", type.toString())
                }
                putExtras(extras)
            }
        }
    }
}
