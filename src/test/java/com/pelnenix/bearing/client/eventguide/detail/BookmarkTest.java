package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Bookmark;

import org.json.JSONObject;
import org.junit.Test;

public class BookmarkTest extends DetailJobs {

    @Test
    public void aBookmarkIsKeptOnTheDeviceAndTheServerAndItsRemovalRemovesItFromBoth() throws Exception {
        openEvent(true);
        Activity page = openDetail("activities", "ac23-sync");

        page.findViewById(R.id.view_basic_detail_buttonbar_bookmark).performClick();
        waitFor("the bookmark on the server", () -> bookmarks().optJSONArray("bookmarks").length() == 1);
        assertTrue(Bookmark.isBookmark("activities", "ac23-sync"));
        String kept = bookmarks().getJSONArray("bookmarks").getJSONObject(0).toString();
        assertTrue(kept, kept.contains("ac23-sync"));

        page.findViewById(R.id.view_basic_detail_buttonbar_bookmark).performClick();
        waitFor("the bookmark's removal on the server", () -> bookmarks().optJSONArray("bookmarks").length() == 0);
        assertFalse(Bookmark.isBookmark("activities", "ac23-sync"));
        assertEquals(1, bookmarks().getJSONArray("deleted").length());
    }

    private static JSONObject bookmarks() {
        try {
            return serverGet(userItems("bookmarks"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
