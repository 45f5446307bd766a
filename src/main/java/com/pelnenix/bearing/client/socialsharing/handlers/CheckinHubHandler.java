/*
 * Sends a check-in item to the V3 check-in URL through a CompassHubHandler when the user is
 * authenticated; otherwise it only logs a warning.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

public class CheckinHubHandler {
    public static final String TAG = CheckinHubHandler.class.getSimpleName();
    
    /**
     * Created once in the constructor and reused for every add call.
     */
    private CompassHubHandler handler;

    public CheckinHubHandler() {
        handler = new CompassHubHandler();
    }

    public void add(CompassItem compassItem, HttpClientResultCallback resultCallback) {
        if(AuthenticationHelper.isAuthenticated()){
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CHECKIN_URL);
            String url = builder.toString();

            handler.doCreate(url, compassItem, resultCallback);
        } else if (compassItem != null) {
            // Reached only when not authenticated and the item is non-null; a null item is dropped
            // silently, and the callback is never called in either case.
            CCLogger.warn(TAG, "add", "could not add compass item.  user is not logged in! compassItem=" + compassItem);
        }
    }

}
