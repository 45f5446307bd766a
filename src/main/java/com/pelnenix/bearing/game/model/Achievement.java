package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;

import java.text.NumberFormat;

/**
 * An achievement of the event's game, as shown to the player when it is awarded.
 */
public class Achievement implements Parcelable
{
    /** The shortest time the award is shown, in milliseconds. */
    private static final long MIN_DISPLAY_TIME = 4000;
    /** The longest time the award is shown, in milliseconds. */
    private static final long MAX_DISPLAY_TIME = 10000;
    /** Reading time per character of the award's text, in milliseconds. */
    private static final long DISPLAY_TIME_PER_CHARACTER = 50;

    private final ValueStore values = new ValueStore();

    public Achievement( ContentValues values )
    {
        this.values.setValues( values );
    }

    /**
     * @return the achievement of the event with the given uid, or null when it is not stored
     */
    public static Achievement load( ContentResolver resolver, String eventOid, String uid )
    {
        Cursor cursor = resolver.query( GameContentProvider.getUri( "achievements" ),
                new String[]{ "uid", "name", "completion_title", "completion_text", "points" },
                "event_oid = ? AND uid = ?", new String[]{ eventOid, uid }, null );
        try
        {
            if ( cursor != null && cursor.moveToFirst() )
            {
                ContentValues values = new ContentValues( 6 );
                values.put( "event_oid", eventOid );
                DatabaseUtils.cursorStringToContentValues( cursor, "uid", values );
                DatabaseUtils.cursorStringToContentValues( cursor, "name", values );
                DatabaseUtils.cursorStringToContentValues( cursor, "completion_title", values );
                DatabaseUtils.cursorStringToContentValues( cursor, "completion_text", values );
                DatabaseUtils.cursorIntToContentValues( cursor, "points", values );
                return new Achievement( values );
            }
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        return null;
    }

    public int getPoints()
    {
        return values.getAsInteger( "points" );
    }

    public String getDisplayPoints()
    {
        return NumberFormat.getInstance().format( getPoints() );
    }

    /**
     * @return the title shown when the achievement is awarded
     */
    public String getTitle()
    {
        return values.getAsString( "completion_title" );
    }

    /**
     * @return the text shown with the title when the achievement is awarded
     */
    public String getTip()
    {
        String tip = values.getAsString( "completion_text" );
        return tip != null ? tip : "";
    }

    /**
     * @return how long the award is shown, in milliseconds: long enough to read its text
     */
    public long getDisplayTime()
    {
        String title = getTitle();
        int length = ( title != null ? title.length() : 0 ) + getTip().length();
        return Math.max( MIN_DISPLAY_TIME, Math.min( MAX_DISPLAY_TIME, length * DISPLAY_TIME_PER_CHARACTER ) );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeParcelable( values.getValues(), flags );
    }

    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>()
    {
        @Override
        public Achievement createFromParcel( Parcel in )
        {
            return new Achievement( (ContentValues) in.readParcelable( ContentValues.class.getClassLoader() ) );
        }

        @Override
        public Achievement[] newArray( int size )
        {
            return new Achievement[size];
        }
    };
}
