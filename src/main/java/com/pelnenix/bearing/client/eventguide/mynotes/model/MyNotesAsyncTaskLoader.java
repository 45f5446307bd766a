/*
 * Queries compass items of the note share type whose status is not deleted, newest update first,
 * and pairs each one with the name of the item it is about. The last result is cached in a field.
 * Starting delivers the cache and reloads only when there is no cache or the content changed.
 * Stopping cancels a running load, and resetting drops the cache.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.model;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's notes that are not deleted, most recently updated first
 */
public class MyNotesAsyncTaskLoader extends AsyncTaskLoader<List<MyNote>> {

    private List<MyNote> data;

    public MyNotesAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public List<MyNote> loadInBackground() {
        // The IS NULL branch is needed because in SQL a NULL status fails "!= ?", which would drop
        // notes that have no status.
        String selection = "share_type = ? AND ( status != ? OR status IS NULL )";
        String[] selectionArgs = new String[] { CompassItem.ShareType.NOTE.name(), CompassItem.Status.deleted.name() };
        // Yields "julianday(updated_at) DESC", so rows are ordered by their parsed time rather
        // than by the text of the timestamp.
        String sortOrder = String.format("julianday(%s) DESC", "updated_at");

        List<MyNote> notes = new ArrayList<>();
        for (CompassItem item : CompassItem.findByCriteria(CompassItem.class, selection, selectionArgs, sortOrder)) {
            String name = SocialSharingHandler.getSharedItemName(item.getEntityTableName(), item.getEntityRecordOid());
            notes.add(new MyNote(item, name));
        }
        return notes;
    }

    @Override
    public void deliverResult(List<MyNote> data) {
        // The result is cached even while stopped, so a later onStartLoading can still hand it
        // over.
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // Reloads when none is cached or a content change was flagged; otherwise the cached list
        // delivered above stands.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the cache is cleared, so the next start loads
        // afresh.
        super.onReset();
        onStopLoading();
        data = null;
    }
}
