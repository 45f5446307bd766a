/*
 * Exposes the rows of a raw query as a JSON array, building each element from its cursor row only
 * when it is requested, so the cursor must stay open until close() is called. A null cursor gives
 * an empty array.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryJSONArray extends JSONArray
{
	private static final String TAG = QueryJSONArray.class.getSimpleName();
	
	/**
	 * Maps each array index to the same cursor position, 0 to count−1; length() reports its size,
	 * and lookups outside it return null.
	 */
	private final SparseIntArray mappedIndexes = new SparseIntArray();
	
	private Cursor cursor;
	
	public QueryJSONArray( String query, DBContextType dbcontext )
	{
		cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery( query, dbcontext );
		if( cursor == null )
			return;
		
		for( int i = 0; i < cursor.getCount(); i++ )
			mappedIndexes.put( i, i );
	}

	@Override
	public JSONObject optJSONObject( int index )
	{
		if( cursor == null )
			return null;
		
		int mappedIndex = mappedIndexes.get( index, -1 );
		if( mappedIndex == -1 )
			return null;
		
		cursor.moveToPosition( mappedIndex );
		ContentValues values = new ContentValues();
		DatabaseQueryHelper.cursorRowToContentValues( cursor, values );
		
		Iterator<Map.Entry<String, Object>> i = values.valueSet().iterator();
		JSONObject o = new JSONObject();
		while( i.hasNext() )
		{
			Map.Entry<String, Object> entry = i.next();
			try
			{
				// A value that JSONObject rejects is skipped, so the object can have fewer keys
				// than the row has columns.
				o.put( entry.getKey(), entry.getValue() );
			}
			catch (JSONException e)
			{
				//too bad for this one value
			}
		}
		
		return o;
	}

	@Override
	public int length()
	{
		return mappedIndexes.size();
	}

	public void close()
	{
		if( cursor != null )
		{
			cursor.deactivate();
			cursor.close();
		}
		
		// Clearing the cursor makes later lookups return null, though length() still reports the
		// original row count.
		cursor = null;
	}
}
