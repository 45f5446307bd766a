package com.pelnenix.bearing.game.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A category grouping the achievements of the event's game.
 */
public class Category
{
    private final String uid;
    private final String name;

    public Category( String uid, String name )
    {
        this.uid = uid;
        this.name = name;
    }

    /**
     * Reads the categories of a cursor with the columns {@code uid} and {@code name}, in its order.
     */
    public static List<Category> loadForAchievementsList( Cursor cursor )
    {
        List<Category> categories = new ArrayList<>();
        if ( cursor == null || cursor.isClosed() || !cursor.moveToFirst() )
        {
            return categories;
        }
        int uidIndex = cursor.getColumnIndex( "uid" );
        int nameIndex = cursor.getColumnIndex( "name" );
        do
        {
            categories.add( new Category( cursor.getString( uidIndex ), cursor.getString( nameIndex ) ) );
        }
        while ( cursor.moveToNext() );
        return categories;
    }

    public String getUid()
    {
        return uid;
    }

    public String getName()
    {
        return name;
    }
}
