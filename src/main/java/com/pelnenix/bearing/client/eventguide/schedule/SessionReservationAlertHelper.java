/*
 * Turns a failure code from a session reserve or unreserve attempt into a localized alert dialog
 * whose title is the session's name. The two static maps turn codes into string resources, one map
 * per direction. showSessionReservationAlert picks a map by action and applies fallbacks for
 * connection errors and unknown codes. It builds the message text on the calling thread, then
 * posts dialog creation to the main thread.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.cvent.oss.android.util.ThreadUtil;
import com.google.common.collect.ImmutableMap;

public class SessionReservationAlertHelper {

  /**
   * Registration failure codes mapped to message resources; "rules_not_met" and "unknown_failure"
   * share the same message.
   */
  private static final ImmutableMap<String, Integer> SESSION_REGISTRATION_ERROR_MESSAGES_MAP = new ImmutableMap.Builder<String, Integer>()
      .put("session_full", R.string.session_capacity_reserve_error_session_full_body)
      .put("max_sessions_reached", R.string.session_capacity_reserve_error_max_sessions_reached_body)
      .put("max_sessions_reached_other", R.string.session_capacity_reserve_error_max_sessions_reached_other_body)
      .put("session_closed", R.string.session_capacity_reserve_error_session_closed_body)
      .put("not_allowed_registration_type", R.string.session_capacity_reserve_error_not_allowed_registration_type_body)
      .put("not_allowed_admission_item", R.string.session_capacity_reserve_error_not_allowed_admission_item_body)
      .put("not_allowed_track", R.string.session_capacity_reserve_error_not_allowed_track_body)
      .put("require_fees", R.string.session_capacity_reserve_error_require_fees_body)
      .put("already_registered", R.string.session_capacity_reserve_error_already_registered_body)
      .put("session_over", R.string.session_capacity_reserve_error_session_over_body)
      .put("error_connecting", R.string.session_capacity_reserve_error_error_connecting_body)
      .put("schedule_conflict", R.string.session_capacity_reserve_error_schedule_conflict_body)
      .put("rules_not_met", R.string.session_capacity_reserve_error_unknown_failure_body)
      .put("unknown_failure", R.string.session_capacity_reserve_error_unknown_failure_body)
      .put("too_many_requests", R.string.session_capacity_reserve_error_too_many_requests_body)
      .build();

  /**
   * Unregistration failure codes mapped to message resources; it holds no entries for
   * "rules_not_met" or "session_full".
   */
  private static final ImmutableMap<String, Integer> SESSION_UNREGISTRATION_ERROR_MESSAGES_MAP = new ImmutableMap.Builder<String, Integer>()
      .put("min_sessions_required_group", R.string.session_capacity_unreserve_error_min_sessions_required_group_body)
      .put("min_sessions_required_other", R.string.session_capacity_unreserve_error_min_sessions_required_other_body)
      .put("session_required", R.string.session_capacity_unreserve_error_session_required_body)
      .put("session_required_event", R.string.session_capacity_unreserve_error_session_required_event_body)
      .put("session_required_track", R.string.session_capacity_unreserve_error_session_required_track_body)
      .put("session_required_admission_item", R.string.session_capacity_unreserve_error_session_required_admission_item_body)
      .put("error_connecting", R.string.session_capacity_unreserve_error_error_connecting_body)
      .put("unknown_failure", R.string.session_capacity_unreserve_error_unknown_failure_body)
      .put("too_many_requests", R.string.session_capacity_unreserve_error_too_many_requests_body)
      .build();

  /**
   * Only the exact action "register" uses the registration messages; any other action, null
   * included, is treated as an unreserve.
   */
  public static void showSessionReservationAlert(String action, String eventOid, String sessionOid, String code) {
    Event event = SyncObject.findFirstByOid(Event.class, eventOid);
    Session session = SyncObject.findFirstByOid(Session.class, sessionOid);
    // If either object is not found locally, no alert is shown; the event is used only for this
    // existence check.
    if (event == null || session == null) {
      return;
    }

    String message;
    if ("register".equals(action)) {
      Integer messageId = SESSION_REGISTRATION_ERROR_MESSAGES_MAP.get(code);
      // Connection errors on sessions whose capacity type is not "limited", including a null type,
      // get the unlimited-session wording. For example, code "error_connecting" with capacity
      // "unlimited" resolves to session_unlimited_reserve_error_error_connecting_body.
      if ("error_connecting".equals(code) && !"limited".equals(session.getCapacityType())) {
        messageId = R.string.session_unlimited_reserve_error_error_connecting_body;
      }
      // A code absent from the map, such as "foo", falls back to the generic unknown-failure
      // message, so getString always receives a resource id.
      if (messageId == null) {
        messageId = SESSION_REGISTRATION_ERROR_MESSAGES_MAP.get("unknown_failure");
      }
      message = ApplicationDelegate.getContext().getString(messageId);
    } else {
      Integer messageId = SESSION_UNREGISTRATION_ERROR_MESSAGES_MAP.get(code);
      // Same unlimited-capacity override as the register branch, using the unreserve variant of
      // the message.
      if ("error_connecting".equals(code) && !"limited".equals(session.getCapacityType())) {
        messageId = R.string.session_unlimited_unreserve_error_error_connecting_body;
      }
      // Unrecognized unreserve codes fall back to the unreserve unknown-failure message.
      if (messageId == null) {
        messageId = SESSION_UNREGISTRATION_ERROR_MESSAGES_MAP.get("unknown_failure");
      }
      message = ApplicationDelegate.getContext().getString(messageId);
    }

    String title = session.getName();
    // Effectively final copies so the lambda can capture the resolved title and message.
    final String finalTitle = title;
    final String finalMessage = message;
    // Showing a dialog fragment must happen on the UI thread, so it is posted there.
    ThreadUtil.runOnMainThread(() -> {
      Context context = ApplicationDelegate.getContext();
      // Checked again at run time because the dialog is shown through the application context,
      // cast to ApplicationDelegate.
      if (context != null) {
        DefaultAlertDialogFragment.Builder builder = new DefaultAlertDialogFragment.Builder();
        builder.setTitle(finalTitle).setMessage(finalMessage).setPositiveButtonText(R.string.universal_ok);
        ((ApplicationDelegate) context).showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
      }
    });
  }
}
