/*
 * Checks bookmarking a session from its detail page while signed in. The first tap on the bookmark
 * button keeps the bookmark on the device and on the server. The second tap removes it from both.
 */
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
        // The sync runs in the background, so the count is polled. changed() lists only items
        // changed since the test began, so bookmarks from earlier runs don't count.
        waitFor("the bookmark on the server", () -> changed("bookmarks").optJSONArray("bookmarks").length() == 1);
        assertTrue(Bookmark.isBookmark("activities", "ac23-sync"));
        JSONObject kept = changed("bookmarks").getJSONArray("bookmarks").getJSONObject(0);
        assertTrue(kept.toString(), kept.toString().contains("ac23-sync"));

        page.findViewById(R.id.view_basic_detail_buttonbar_bookmark).performClick();
        waitFor("the bookmark's removal on the server", () -> changed("bookmarks").optJSONArray("deleted").length() == 1);
        // The removal is matched by the server's oid of the kept record, not the session's oid, so
        // it is tied to that same bookmark.
        assertEquals(kept.getString("oid"), changed("bookmarks").getJSONArray("deleted").getString(0));
        assertFalse(Bookmark.isBookmark("activities", "ac23-sync"));
    }
}
