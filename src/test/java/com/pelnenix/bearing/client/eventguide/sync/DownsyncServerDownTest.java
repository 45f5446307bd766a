/*
 * Checks that a down-sync with the server stopped still finishes, because nextDownsync returns
 * only once the finished broadcast has been counted. It also checks that the stored
 * lastDownSyncUTC setting is left as the first successful sync wrote it.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnenix.bearing.client.model.EventSetting;

import org.junit.Test;

public class DownsyncServerDownTest extends SyncJobs {

    @Test
    public void aSyncWithTheServerDownFinishesAndKeepsTheLastSyncTime() throws Exception {
        openGuide(PUBLIC_EVENT);
        waitFor("the first down-sync", () -> downsyncs.get() > 0);
        String lastSync = EventSetting.settingValueForName("lastDownSyncUTC");
        assertNotNull(lastSync);

        server.stop();
        nextDownsync();

        // the next sync asks for the changes since the last good one, not since 1970
        assertEquals(lastSync, EventSetting.settingValueForName("lastDownSyncUTC"));
    }
}
