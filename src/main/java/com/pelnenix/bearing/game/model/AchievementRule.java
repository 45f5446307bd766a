/*
 * Builds the rows of the my progress page from two query cursors, one of achievements and one of
 * the player's progress rows. loadForAchievementsList makes one rule per achievement row, grouped
 * by category uid in the achievements cursor's order. It then adds every progress row onto the
 * rule whose uid it names. The finished rules are read only through the display getters. Neither
 * cursor is closed here, so the caller keeps ownership of both.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * An achievement of the game with the player's progress towards it, as listed on the my progress page.
 */
public class AchievementRule
{
    private final String uid;
    private final String name;
    private final int points;
    /**
     * Progress sums over every progress row of this achievement and stays 0 when it has none.
     */
    private int completed;
    private int total;

    public AchievementRule( String uid, String name, int points )
    {
        this.uid = uid;
        this.name = name;
        this.points = points;
    }

    /**
     * Joins the achievements (columns {@code uid, points, name, category_uid}) with the player's progress
     * (columns {@code achievement_uid, total, completed}; an achievement may have a row per trigger).
     *
     * @return the achievements by category uid, in the order of the achievements cursor
     */
    public static Map<String, List<AchievementRule>> loadForAchievementsList( Cursor achievementsCursor, Cursor progressCursor )
    {
        // A LinkedHashMap keeps the categories in the order they first appear in the achievements
        // cursor; a null category uid becomes a key of its own.
        Map<String, List<AchievementRule>> rulesByCategory = new LinkedHashMap<>();
        // This index serves only the progress pass. If a uid appears twice, the later rule
        // replaces the earlier one here, so only the later rule receives progress.
        Map<String, AchievementRule> rulesByUid = new HashMap<>();
        if ( achievementsCursor == null || achievementsCursor.isClosed() || !achievementsCursor.moveToFirst() )
        {
            return rulesByCategory;
        }
        int uidIndex = achievementsCursor.getColumnIndex( "uid" );
        int nameIndex = achievementsCursor.getColumnIndex( "name" );
        int pointsIndex = achievementsCursor.getColumnIndex( "points" );
        int categoryIndex = achievementsCursor.getColumnIndex( "category_uid" );
        do
        {
            AchievementRule rule = new AchievementRule( achievementsCursor.getString( uidIndex ),
                    achievementsCursor.getString( nameIndex ), achievementsCursor.getInt( pointsIndex ) );
            String categoryUid = achievementsCursor.getString( categoryIndex );
            List<AchievementRule> rules = rulesByCategory.get( categoryUid );
            if ( rules == null )
            {
                rules = new ArrayList<>();
                rulesByCategory.put( categoryUid, rules );
            }
            rules.add( rule );
            rulesByUid.put( rule.uid, rule );
        }
        while ( achievementsCursor.moveToNext() );

        // A missing, closed or empty progress cursor leaves every rule at 0/0.
        if ( progressCursor != null && !progressCursor.isClosed() && progressCursor.moveToFirst() )
        {
            int achievementIndex = progressCursor.getColumnIndex( "achievement_uid" );
            int totalIndex = progressCursor.getColumnIndex( "total" );
            int completedIndex = progressCursor.getColumnIndex( "completed" );
            do
            {
                AchievementRule rule = rulesByUid.get( progressCursor.getString( achievementIndex ) );
                // Progress rows for achievements that are not in the achievements cursor are
                // skipped.
                if ( rule != null )
                {
                    int rowTotal = progressCursor.getInt( totalIndex );
                    rule.total += rowTotal;
                    // Each row's completed count is capped at its own total before it is summed.
                    // For example, rows of (total 3, completed 5) and (total 2, completed 1) give
                    // 3 + 1 = 4 of 5, shown as "4/5" and not yet completed.
                    rule.completed += Math.min( progressCursor.getInt( completedIndex ), rowTotal );
                }
            }
            while ( progressCursor.moveToNext() );
        }
        return rulesByCategory;
    }

    public String getName()
    {
        return name;
    }

    public boolean isCompleted()
    {
        // A rule with no progress rows (0/0) never counts as completed, even though 0 >= 0.
        return total > 0 && completed >= total;
    }

    /**
     * @return the progress as "completed/total"
     */
    public String getDisplayableProgress()
    {
        return completed + "/" + total;
    }

    /**
     * @return the points the achievement is worth, e.g. "50 points"
     */
    public String getDisplayablePoints()
    {
        // The number is formatted with the default locale's grouping, for example 1500 becomes
        // "1,500" in English, and the localized points string is appended directly with no added
        // separator.
        return NumberFormat.getInstance().format( points ) + ApplicationDelegate.getContext().getString( R.string.points );
    }
}
