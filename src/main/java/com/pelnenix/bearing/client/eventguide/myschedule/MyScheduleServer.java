package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Calls to the server on the user's schedule items (run off the main thread: they wait for the answers)
 */
public class MyScheduleServer {

    /**
     * Deletes the schedule items from the user's schedule on the server, and the ones it deleted from the device.
     *
     * @return 200 when every item was deleted, otherwise the status code of the first failure
     */
    public static int deleteMyScheduleItems(List<String> scheduleItemOids) {
        int status = HttpURLConnection.HTTP_OK;
        for (String oid : scheduleItemOids) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_DELETE_ITEM_URL)
                    .appendEncodedPath(oid).toString();
            HttpResult result = CompassHttpClient.getInstance().delete(url, null, null).waitForResponse();
            if (result.statusCode >= 200 && result.statusCode < 300) {
                ScheduleItem item = SyncObject.findFirstByOid(ScheduleItem.class, oid);
                if (item != null) {
                    item.delete();
                }
            } else if (status == HttpURLConnection.HTTP_OK) {
                status = result.statusCode;
            }
        }
        return status;
    }
}
