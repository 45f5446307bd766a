/*
 * Shows one detail screen for a navigation URI. The screen is chosen from the URI host and the
 * query's tableName, and a group-restriction check runs first. openFragment parses the intent and
 * launches a coroutine on the main dispatcher. That coroutine checks the restriction on the IO
 * dispatcher, builds a fragment (or hands off to the map or survey screens), fills its arguments
 * and swaps it into R.id.container. isLoadingFinished and shouldAddToBackStack survive recreation
 * through the saved-state bundle. The first intent replaces without a back-stack entry, while each
 * later onNewIntent adds one.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.ContactablePersonDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.LocationDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.OrganizationDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.PageDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.PersonDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.SessionDetailFragment
import com.pelnenix.bearing.client.eventguide.grouprestriction.RestrictedContentFragment
import com.pelnenix.bearing.client.eventguide.map.MapDispatchActivity
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.EditNotesFragment
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNoteDetailFragment
import com.pelnenix.bearing.client.model.GroupRestriction
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.widget.GuideActivity
import com.pelnenix.pollingsdk.client.SurveyHelper
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * The activity is its own coroutine scope, so the launch in openFragment runs on the main
 * dispatcher. SupervisorJob keeps one failed child from cancelling the scope.
 */
class DetailActivity :
    GuideActivity(),
    CoroutineScope by CoroutineScope(Dispatchers.Main) + SupervisorJob() + CoroutineName(
        "DetailActivity",
    ) {
    /**
     * This only becomes true at the end of openFragment's coroutine. If the activity is recreated
     * before that, onCreate opens the fragment again.
     */
    internal var isLoadingFinished = false
    private var shouldAddToBackStack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            isLoadingFinished = it.getBoolean("isLoadingFinished")
            shouldAddToBackStack = it.getBoolean("shouldAddToBackStack")
        }

        // By the time we get here, getIntent has already filled us with a URI query, which
        // we use to generate the actual content fragments.
        if (!isLoadingFinished) {
            openFragment(intent, shouldAddToBackStack)
        }
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing the stored intent makes later reads of intent, including onCreate after
        // recreation, see the newest URI.
        intent = newIntent
        openFragment(newIntent, true)
    }

    /**
     * Whether both fragments were opened for the same nxUrl.
     */
    internal fun hasSameNXUrl(
        oldFrag: Fragment?,
        frag: Fragment,
    ) = oldFrag?.arguments?.getString("nxUrl").equals(frag.arguments?.getString("nxUrl"))

    /**
     * When intent is launched for the first time, then we replace fragment in the container without adding to backstack.
     * When intent is launched again, we will add to backstack so user can navigate through backstack to the first link clicked.
     *
     * @param intent  launching intent
     * @param addToBackStack whether to add to fragment back stack or not.
     */
    private fun openFragment(
        intent: Intent,
        addToBackStack: Boolean,
    ) {
        // Without a data URI there is nothing to parse, so neither flag changes.
        if (intent.data == null) return
        isLoadingFinished = false
        // This is kept so that a recreation before loading finishes replays the same back-stack
        // choice.
        shouldAddToBackStack = addToBackStack
        val parameters = NavigatorUrl.parseQueryParameters(intent.dataString)
        val tableName = parameters["tableName"]
        val oid = parameters["oid"]

        intent.data
            ?.host
            ?.takeUnless { it.isEmpty() }
            .let {
                if (it == null) {
                    CCLogger.warn(
                        DetailActivity::class.java,
                        "openFragment : onPostExecute",
                        "Intent host was null - returning from DetailActivity.",
                    )
                } else {
                    // This runs on the main thread. Only the restriction lookup moves to IO.
                    // onDestroy cancels the scope, so a pending lookup never reaches the fragment
                    // transaction.
                    launch {
                        val allowed =
                            withContext(Dispatchers.IO) {
                                GroupRestriction.isUserAllowedToViewEntity(tableName, oid)
                            }

                        val frag =
                            if (!allowed) {
                                RestrictedContentFragment()
                            } else {
                                // Hosts are compared with string resources. For example, a URI
                                // whose host equals cc_data_host_detail with tableName=pages
                                // yields a PageDetailFragment.
                                when (it) {
                                    getString(R.string.cc_data_host_detail), getString(R.string.cc_data_host_person_detail) ->
                                        createDetailFragment(
                                            tableName,
                                            oid,
                                            intent,
                                        )

                                    getString(R.string.cc_data_host_notes_detail) -> MyNoteDetailFragment()
                                    getString(R.string.cc_data_host_notes_edit) -> EditNotesFragment()
                                    else -> null
                                }
                            }

                        frag?.apply {
                            // native detail passes data in via arguments
                            arguments =
                                Bundle().apply {
                                    // Later puts win. Intent extras override query parameters with
                                    // the same key, and nxUrl is written last so hasSameNXUrl
                                    // always reads the URI.
                                    parameters.forEach {
                                        putString(it.key, it.value)
                                    }
                                    intent.extras?.let { bundle ->
                                        putAll(bundle)
                                    }
                                    putString("nxUrl", intent.dataString)
                                }

                            // Avoid replacing the top stack, if it is from same nxUrl.
                            if (supportFragmentManager != null && !supportFragmentManager.isDestroyed && !isFinishing) {
                                val oldFrag = supportFragmentManager.findFragmentById(R.id.container)
                                // Opening the same URI twice in a row leaves the current fragment
                                // and back stack unchanged.
                                if (!hasSameNXUrl(oldFrag, this)) {
                                    supportFragmentManager.beginTransaction().run {
                                        replace(R.id.container, this@apply, "detail_fragment_tag")
                                        if (addToBackStack) {
                                            addToBackStack(null)
                                        }
                                        // State loss is allowed because the coroutine can resume
                                        // after onSaveInstanceState.
                                        commitAllowingStateLoss()
                                    }
                                }
                            }
                        }
                        isLoadingFinished = true
                    }
                }
            }
    }

    /**
     * This returns the fragment for tableName, or null when nothing should be committed. The maps
     * and surveys branches start another screen themselves and return null. For example, tableName
     * "attendees" and "contacts" both map to ContactablePersonDetailFragment.
     */
    private suspend fun createDetailFragment(
        tableName: String?,
        oid: String?,
        existingIntent: Intent,
    ) = when (tableName) {
        "organizations" -> OrganizationDetailFragment()
        "pages" -> PageDetailFragment()
        "locations" -> LocationDetailFragment()
        "people" -> PersonDetailFragment()
        "contacts" -> ContactablePersonDetailFragment()
        "attendees" -> ContactablePersonDetailFragment()
        "schedule_items" -> AppointmentDetailFragment()
        "activities" -> SessionDetailFragment()
        "maps" -> {
            startActivity(
                Intent(
                    this@DetailActivity,
                    MapDispatchActivity::class.java,
                ).apply {
                    existingIntent.extras?.let { putExtras(it) }
                    // The same extras and URI are forwarded so MapDispatchActivity receives the
                    // original request.
                    data = existingIntent.data
                },
            )

            // Finish when no fragment is displayed in the container
            if (supportFragmentManager != null && supportFragmentManager.findFragmentById(R.id.container) == null) {
                finish()
            }
            null
        }
        "surveys" -> {
            // A null or empty oid skips the lookup, and nothing is launched.
            if (!oid.isNullOrEmpty()) {
                val survey =
                    withContext(Dispatchers.IO) {
                        SyncObject.findFirstByOid(Survey::class.java, oid)
                    }
                SurveyHelper(survey, null, this@DetailActivity).apply {
                    launchSurvey()
                }
            }
            null
        }
        else -> null
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity closes after the map flow returns, but only if the container is still
        // empty.
        if (requestCode == MAPS_REQUEST_CODE) {
            // Finish when no fragment is displayed in the container
            if (supportFragmentManager != null && supportFragmentManager.findFragmentById(R.id.container) == null) {
                finish()
            }
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These flags are read back in onCreate to decide whether to reopen the fragment.
        outState.putBoolean("isLoadingFinished", isLoadingFinished)
        outState.putBoolean("shouldAddToBackStack", shouldAddToBackStack)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops any coroutine still waiting on the restriction
        // check or survey lookup.
        cancel()
    }

    companion object {
        private const val MAPS_REQUEST_CODE = 2937
    }
}
