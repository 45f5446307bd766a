/*
 * Loads a Cursor from the event database on a background thread and manages its lifecycle for a
 * LoaderManager. loadInBackground runs the query through StorageManager's query helper, forces it
 * to execute, and registers a force-load observer so content changes trigger a reload.
 * deliverResult caches the newest cursor and closes the one it replaces. onStartLoading
 * re-delivers the cached cursor and reloads when content changed or nothing is cached. onCanceled
 * and onReset unregister the observer and close the cursors they receive.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import net.sqlcipher.SQLException;

public class LocalCursorLoader extends AsyncTaskLoader<Cursor>
{
	// ============================================ Constants ==========================================================
	
	private static final String TAG = LocalCursorLoader.class.getSimpleName();
	
	// ============================================ Constructors =======================================================
	
	public LocalCursorLoader(final Context context, final String raw, final String[] rawArgs)
	{
		super(context);
		
		this.sqlQuery = raw;
		this.searchQuery = rawArgs;
	}
	
	// ============================================ Loader methods ======================================================
	
	@Override
	public Cursor loadInBackground()
	{
        Cursor cursor;
        // if straight raw query
        if (isRawQuery)
        {
            // raw query
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery(sqlQuery, searchQuery);
        }
        else
        {
            // if you decide to add query api
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForQuery(table, columns, where, whereArgs, groupBy, orderBy, limit, DBContext.DBContextType.EVENT);
        }
        
        if (cursor != null)
        {
            try
            {
                // Calling getCount makes the cursor run its query here on the background thread,
                // so a SQLException is caught below rather than surfacing when the UI first reads
                // the cursor.
                cursor.getCount();
                registerContentObserver(cursor, observer);
            }
            catch (final SQLException ex)
            {
            	CCLogger.error(TAG, "loadInBackground", "Error with querying results", ex);
            	// A failed cursor is closed and null is returned, so consumers get null instead of
            	// a broken cursor.
            	cursor.close();
                cursor = null;
            }
        }
        return cursor;
	}
	
	/**
	 * Called once the Loader has been started dispatchLoaderLoadFinished to start an
	 * asynchronous load of the Loaders data.
	 */
	@Override
	protected void onStartLoading()
	{
		// On restart, the cached cursor is handed back at once without waiting for a new query.
		if (cursor != null)
		{
			deliverResult(cursor);
		}
		
		// takeContentChanged reports and clears a change the observer recorded while stopped; with
		// no cached cursor, a first load is needed.
		if (takeContentChanged() || cursor == null)
		{
			forceLoad();
		}
	}
	
    /* Runs on the UI thread */
    @Override
    public void deliverResult(final Cursor cursor)
    {
        // After reset no consumer owns a late result, so it is closed here instead of leaking.
        if (isReset())
        {
            // release this content
            if (cursor != null)
            {
                cursor.close();
            }
            
            return;
        }
        
        // The old cursor is closed only after the new one is delivered, so the consumer never
        // holds a closed cursor. The identity check matters because onStartLoading re-delivers the
        // same cursor, which must stay open.
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        
        if (isStarted())
        {
            super.deliverResult(cursor);
        }
        
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
        {
            oldCursor.close();
        }
    }
	
	@Override
	protected void onStopLoading()
	{
		// A load still in progress is cancelled; its result, if it completes, goes to onCanceled
		// to be closed.
		cancelLoad();
	}
	
	/**
	 * Unregisters the observer before closing. Failures only log a warning, so a cursor whose
	 * observer was never registered still gets closed.
	 */
	private void closeCursor(final Cursor cur)
	{
	    if (cur != null && cur.isClosed() == false)
	    {
            try
            {
                cur.unregisterContentObserver(observer);
            }
            catch (final IllegalStateException e)
            {
                CCLogger.warn(TAG, "closeCursor", "Unable to unregister content observer " +
                        "- the content observer is not yet registered.");
            }
            catch (final IllegalArgumentException e)
            {
                CCLogger.warn(TAG, "closeCursor", "Unable to unregister content observer " +
                        "- the content observer is null.");
            }
            cur.close();
	    }
	}
	
	@Override
	public void onCanceled(final Cursor cursor)
	{
		closeCursor(cursor);
	}
	
	@Override
	protected void onReset()
	{
		super.onReset();
		onStopLoading();
		
		// Clearing the cache makes the next onStartLoading force a fresh load.
		closeCursor(cursor);
		cursor = null;
	}
	
	/* Registers an observer to get notifications from the content provider
	 * when the cursor needs to be refreshed.
	 */
	void registerContentObserver(final Cursor cursor, final ContentObserver observer)
	{
        // A registration failure is only logged, so the cursor is still returned but will not
        // trigger reloads on content changes.
        try
        {
            cursor.registerContentObserver(observer);
        }
        catch (final IllegalStateException e)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
                    "- the content observer is not yet registered.");
        }
        catch (final IllegalArgumentException e)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
                    "- the content observer is null.");
        }
	}
	
	// ============================================ Member Variables ====================================================
	
	/* Holds a reference to the current cursor */
	private Cursor cursor;
	
	/* Observer notified when the cursor's content changes */
	final Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();

	private String[] columns;
	private String where;
	private String[] whereArgs;
	private String groupBy;
	private String orderBy;
	private String limit;
	private String table;
	/**
	 * The constructor sets only sqlQuery and searchQuery, so loadInBackground takes the raw-query
	 * branch.
	 */
	private boolean isRawQuery = true;

	private String sqlQuery;
	private String[] searchQuery;
}
