/*
 * Checks session-rule policies held in the local database before an activity is added to or
 * removed from a schedule, and turns a denial code into an alert dialog. isAddingSessionAllowed
 * and isRemovingFromScheduleAllowed each load the activity's policies through getEntityPolicies.
 * They return 0 when the action is allowed, or 3, 2 or 1 when it is denied, and that code is what
 * showPolicyErrorDialog takes. Both checks return 0 unless the "session_rules" feature is enabled
 * both in ApplicationSettings and for the Event.
 */
package com.pelnenix.bearing.client.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.EntityPolicy;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

public class EntityPolicyHelper
{
  private static final String TAG = EntityPolicyHelper.class.getSimpleName();

  public void showPolicyErrorDialog(int policyError, FragmentActivity activity)
  {
    // Without an activity there is no fragment manager to show the dialog with.
    if (activity == null)
    {
      return;
    }

    // 3: adding denied, 2: removing an associated session denied, 1: removing a required session denied
    int textResTitleId, textResMessageId;
    switch (policyError)
    {
      case 3 :
        textResTitleId = R.string.entity_policy_denied_action_associated_session_add_to_schedule_title;
        textResMessageId = R.string.entity_policy_denied_action_associated_session_add_to_schedule_message;
        break;
      case 2 :
        textResTitleId = R.string.entity_policy_denied_action_associated_session_remove_from_schedule_title;
        textResMessageId = R.string.entity_policy_denied_action_associated_session_remove_from_schedule_message;
        break;
      case 1 :
        textResTitleId = R.string.entity_policy_denied_action_required_session_remove_from_schedule_title;
        textResMessageId = R.string.entity_policy_denied_action_required_session_remove_from_schedule_message;
        break;
      // Code 0 (allowed) and any unknown code end up here, so a check result can be passed
      // straight in and nothing is shown when the action is allowed.
      default :
        return;
    }

    try
    {
      AlertDialogFragment dialogFragment = AlertDialogFragment.buildDialog(textResTitleId,
        textResMessageId, R.string.universal_ok, null);
      // show can throw IllegalStateException when the fragment manager can no longer commit, for
      // example after the activity state was saved. That case is logged rather than crashing.
      dialogFragment.show(activity.getSupportFragmentManager());
    }
    catch (IllegalStateException exception)
    {
      CCLogger.error(TAG, "showPolicyErrorDialog", "IllegalStateException", exception);
    }
  }

  public int isAddingSessionAllowed(String activityOid)
  {
    if (ApplicationSettings.isFeatureEnabled("session_rules") && Event
      .isFeatureEnabled(Event.Feature.SESSION_RULES))
    {
      List<EntityPolicy> entityPolicies =
        getEntityPolicies("activities", activityOid);
      // Returns at the first associated-session policy whose count has reached its maximum. For
      // example, with maximum 2 and 2 items already applied, 2 >= 2 returns 3.
      for (EntityPolicy entityPolicy : entityPolicies)
      {
        if (entityPolicy.isAssociatedSession() &&
          entityPolicy.getNumOfScheduleItemsApplied(EntityPolicy.Rule.MAXIMUM)
            >= entityPolicy.getMaximum())
        {
          return 3;
        }
      }
    }
    return 0;
  }

  public int isRemovingFromScheduleAllowed(String activityOid)
  {
    if (ApplicationSettings.isFeatureEnabled("session_rules") && Event
      .isFeatureEnabled(Event.Feature.SESSION_RULES))
    {
      List<EntityPolicy> entityPolicies =
        getEntityPolicies("activities", activityOid);
      for (EntityPolicy entityPolicy : entityPolicies)
      {
        // A required-session policy blocks removal outright, and it is checked first. A policy
        // that is both required and associated therefore yields 1, not 2.
        if (entityPolicy.isRequiredSession())
        {
          return 1;
        }
        // The comparison is <=, so removal is denied as soon as the count is at the minimum. For
        // example, with minimum 1 and 1 item applied, 1 <= 1 returns 2.
        if (entityPolicy.isAssociatedSession() &&
          entityPolicy.getNumOfScheduleItemsApplied(EntityPolicy.Rule.MINIMUM)
            <= entityPolicy.getMinimum())
        {
          return 2;
        }
      }
    }
    return 0;
  }

  protected List<EntityPolicy> getEntityPolicies(String entityType, String entityOid)
  {
    Cursor cursor = null;

    // Only the column names are formatted into the SQL. The type and oid are bound as ? arguments,
    // and the join keeps only policies that have a membership row for that entity.
    String formatedQuery = String
      .format("SELECT entity_policies.* FROM entity_policies JOIN entity_policy_memberships"
        + " ON entity_policies.oid = entity_policy_memberships.entity_policy_oid"
        + " WHERE %s = ? AND %s = ?;", "entity_type",
        "entity_oid");
    List<EntityPolicy> entityPolicies = new ArrayList<>();

    try
    {
      // An empty type or oid returns an empty list without touching the database. The finally
      // block still runs with a null cursor.
      if (TextUtils.isEmpty(entityType) || TextUtils.isEmpty(entityOid))
      {
        return entityPolicies;
      }

      cursor = StorageManager.getInstance().getDatabaseQueryHelper()
        .cursorForRawQuery(formatedQuery, new String[] {entityType, entityOid});

      if (cursor != null && cursor.moveToFirst())
      {
        do
        {
          ContentValues contentValues = new ContentValues();
          // Each row is copied into a fresh ContentValues so EntityPolicy can build itself from
          // column names.
          DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
          entityPolicies.add(new EntityPolicy(contentValues));
        }
        while (cursor.moveToNext());
      }
      return entityPolicies;
    }
    finally
    {
      // The cursor is closed on every path, including when the query or the EntityPolicy
      // constructor throws.
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }
}
