/*
 * PlayerProgress wraps one player_progress row (event, player, achievement, trigger, completed
 * count and total) held in a ValueStore. save seeds these rows for a local player by copying every
 * rule_actions row of the player's event with completed set to 0. update then adds one to
 * completed on each unfinished row matching an action's trigger, event and player.
 * loadUncompletedProgress reads unfinished rows back as objects, and parse turns a JSON record
 * into the same column set.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single player's progress towards a given achievement
 */
public class PlayerProgress
{
	public static final String TAG = PlayerProgress.class.getSimpleName();

	private ValueStore values = new ValueStore();

    public PlayerProgress()
    {
        // Create a bare-bones progress object.
    }

    public PlayerProgress(ContentValues values)
    {
        this.values.setValues(values);
    }

	/**
	 * Convert a JSONObject into valid ContentValues for storage in the database.
	 */
	public static ContentValues parse(final String eventOid, final String playerUuid, final JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues(6);
		values.put("event_oid", eventOid);
		values.put("player_uuid", playerUuid);
		// A missing or JSON-null achievement_uid or trigger_name is stored as null, while getInt
		// throws JSONException when total or completed is absent, so the whole record is rejected.
		values.put("achievement_uid", (json.isNull("achievement_uid") ? null : json.getString("achievement_uid")));
		values.put("trigger_name", (!json.isNull("trigger_name") ? json.getString("trigger_name") : null));
		values.put("total", json.getInt("total"));
		values.put("completed", json.getInt("completed"));
		return values;
	}

	public static List<PlayerProgress> loadUncompletedProgress(ContentResolver resolver, String eventOid, String playerUuid, PlayerAction.TriggerName triggerName)
	{
		//Find all uncompleted progress rows for this player and trigger
		Cursor cursor = null;
		List<PlayerProgress> progressList = new ArrayList<PlayerProgress>();
		try
		{
			// Rows whose completed count has reached total are filtered out in SQL, and the
			// trigger is matched by its enum constant name.
			cursor = resolver.query(GameContentProvider.getUri("player_progress"),
					new String[] {"achievement_uid", "trigger_name", "completed", "total"},
					"event_oid = ? and player_uuid = ? and trigger_name = ? and completed < total",
					new String[] { eventOid, playerUuid, triggerName.name() }, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					ContentValues values = new ContentValues(6);
					// event_oid and player_uuid are not in the projection, so they come from the
					// arguments; the other four columns are copied under their own names.
					values.put("event_oid", eventOid);
					values.put("player_uuid", playerUuid);
					DatabaseUtils.cursorStringToContentValues(cursor, "achievement_uid", values);
					DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", values);
					DatabaseUtils.cursorIntToContentValues(cursor, "completed", values);
					DatabaseUtils.cursorIntToContentValues(cursor, "total", values);
					progressList.add(new PlayerProgress(values));
				}
				while(cursor.moveToNext());
			}
		}
		finally
		{
			// Closing in finally releases the cursor even if reading a row throws.
			if (cursor != null)
				cursor.close();
		}
		return progressList;
	}

	public String getAchievementUid()
	{
		return values.getAsString("achievement_uid");
	}
	
	public int getCompleted()
	{
		return values.getAsInteger("completed");
	}
	
	public int getTotal()
	{
		return values.getAsInteger("total");
	}

    public void update(ContentResolver resolver, PlayerAction action)
    {
		Cursor cursor = null;
		try
		{
			// getString can throw JSONException, which is caught below and logged, so no row is
			// changed for that action.
			String triggerName = action.getString("trigger_name");
			String eventOid = action.getEventOid();
			String playerUuid = action.getPlayerUUID();

            String selection = "trigger_name = ? AND event_oid = ? AND player_uuid = ? AND completed < total";

			String[] selectionArgs =  new String[] {triggerName, eventOid, playerUuid};
	
			cursor = resolver.query(GameContentProvider.getUpdateUri("player_progress"),
					null, selection, selectionArgs, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Each row gets completed + 1 written back, for example 2 of 5 becomes 3; once
					// it reaches 5 the completed < total clause excludes it from later updates and
					// from loadUncompletedProgress.
					int completed = cursor.getInt(cursor.getColumnIndex("completed"));
					String achievementUid = cursor.getString(cursor.getColumnIndex("achievement_uid"));

					ContentValues values = new ContentValues(1);
					values.put("completed", completed + 1);

					// The update is narrowed to this row's achievement; a null uid needs IS NULL
					// because "= ?" never matches null, and then no placeholder is added, so the
					// original three arguments are reused.
					String rowSelection = selection + (achievementUid == null ? " AND achievement_uid IS NULL" : " AND achievement_uid = ?");
					String[] rowArgs = achievementUid == null ? selectionArgs : new String[] {triggerName, eventOid, playerUuid, achievementUid};

					resolver.update(GameContentProvider.getUpdateUri("player_progress"),
							values, rowSelection, rowArgs);
				}
				while (cursor.moveToNext());
			}
		}
		catch (JSONException e)
		{
            CCLogger.warn(TAG, "update", "Unable to update player progress for action " + action + " - " + e.getMessage());
        }
		finally
		{
			if (cursor != null)
				cursor.close();
		}
    }

    public boolean save(ContentResolver resolver, Player player)
    {
        boolean success = false;
        // Non-local players are never seeded and the method reports false.
        if (!player.isLocal())
            return success;

        String eventOid = player.getEventOid();
        String uuid = player.getUUID();
        if (!TextUtils.isEmpty(eventOid) && !TextUtils.isEmpty(uuid))
        {
            Cursor cursor = null;
            try
            {
                cursor = resolver.query(GameContentProvider.getUri("rule_actions"),
                        null, "event_oid = ?", new String[] { eventOid }, null);

                if (cursor != null && cursor.moveToFirst())
                {
                    ContentValues values = null;
                    // The array is sized from the cursor count and filled once per row by the
                    // loop.
                    ContentValues[] actionValues = new ContentValues[cursor.getCount()];

                    int count = 0;
                    do
                    {
                        values = new ContentValues(6);
                        DatabaseUtils.cursorStringToContentValues(cursor, "event_oid", values, "event_oid");
                        DatabaseUtils.cursorStringToContentValues(cursor, "achievement_uid", values, "achievement_uid");
                        DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", values, "trigger_name");
                        // The rule's times column becomes the progress total, and completed always
                        // starts at 0 for the new row.
                        DatabaseUtils.cursorStringToContentValues(cursor, "times", values, "total");
                        values.put("player_uuid", uuid);
                        values.put("completed", 0);

                        actionValues[count++] = values;
                    }
                    while (cursor.moveToNext());

                    // Success is reported only when bulkInsert says at least one row was written;
                    // if the event has no rule_actions rows, success stays false.
                    if (resolver.bulkInsert(GameContentProvider.getUri("player_progress"), actionValues) > 0)
                        success = true;
                }
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

		return success;
	}
}
