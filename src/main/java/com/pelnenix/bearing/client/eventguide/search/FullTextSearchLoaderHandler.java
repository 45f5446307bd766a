/*
 * Builds the loader for full-text search over local records. It keeps only records the user's
 * groups can access and can narrow results to matching entity tables. onCreateLoader assembles the
 * SQL from fixed text plus getWhereClause, and getWhereArgs supplies the matching bind values.
 * Both read the query and filter fields, so setQuery and setFilter must be called before the
 * loader is created.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseModelLoader;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.eventguide.list.loader.LocalCursorLoader;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

public class FullTextSearchLoaderHandler extends BaseLoaderHandler
{

	private String query;

	private String filter;

	public FullTextSearchLoaderHandler(Context context, FTSCallback cb)
	{
		super(context, cb);
	}

	public FullTextSearchLoaderHandler(FTSCallback cb)
	{
		super(cb);
	}

	public FullTextSearchLoaderHandler(Parcel parcel)
	{
		super(parcel);
		setQuery(parcel.readString());
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public String getQuery()
	{
		return query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(query);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
        String sql =  "SELECT fts.rowid AS _id, fts.entity_table_name, fts.entity_record_oid, fts.title, fts.content "
                    + "FROM full_text_search AS fts "
                + "LEFT OUTER JOIN ( SELECT entity_record_oid, entity_table_name, COUNT(g.oid) > 0 AS accessible FROM group_restrictions AS gr LEFT JOIN user_groups g ON (gr.group_oid = g.oid) GROUP BY gr.entity_record_oid ) AS grs ON (fts.entity_record_oid = grs.entity_record_oid and fts.entity_table_name = grs.entity_table_name) "
            + "WHERE (grs.accessible IS NULL OR grs.accessible = 1) AND full_text_search MATCH 'title : \"' || ?1 || '\"* OR content : \"' || ?1 || '\"*' "
                + getWhereClause()
                + "ORDER BY fts.entity_table_name DESC, fts.rank";

		return new LocalCursorLoader(getContext(), sql, getWhereArgs());
	}

    private String[] getWhereArgs()
    {
        final String   query      = !TextUtils.isEmpty(this.query)  ? this.query  : null;
        // The argument count follows getWhereClause: ?2 appears in the SQL only when filter is
        // non-empty, so a second value is bound only then.
        final String[] whereArgs  = TextUtils.isEmpty(filter) ? new String[] {query} : new String[] {query, filter};

        return whereArgs;
    }

    private String getWhereClause()
    {
        final StringBuilder whereClause  = new StringBuilder();

        if (!TextUtils.isEmpty(filter))
        {
            whereClause.append("AND fts.entity_table_name like ?2 ");
        }

        if (TextUtils.isEmpty(query))
        {
            // An empty query binds null for ?1, and this always-false condition makes the search
            // return no rows.
            whereClause.append("AND 0=1 ");
        }

        return whereClause.toString();
    }

    public static String navigationUrlForCursor(Cursor cursor)
    {
        // Uses the row the cursor currently points at to build a detail link for the matched
        // record.
        return NavigatorUrl.detailUrlWithTableNameAndOid(
                    cursor.getString(cursor.getColumnIndex("entity_table_name")),
                    cursor.getString(cursor.getColumnIndex("entity_record_oid")));
    }

    @Override
	public boolean restoreLoader(BaseModelLoader model)
	{
		return false;
	}

	@Override
	public int getLoaderID()
	{
		return R.id.cc_full_text_search_loader;
	}

	public static final Parcelable.Creator<FullTextSearchLoaderHandler> CREATOR = new Parcelable.Creator<FullTextSearchLoaderHandler>()
	{
		@Override
		public FullTextSearchLoaderHandler createFromParcel(Parcel in)
		{
			return new FullTextSearchLoaderHandler(in);
		}

		@Override
		public FullTextSearchLoaderHandler[] newArray(int size)
		{
			return new FullTextSearchLoaderHandler[size];
		}
	};

}
