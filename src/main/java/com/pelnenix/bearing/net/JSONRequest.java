package com.pelnenix.bearing.net;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A messaging block request: sends the given JSON body to the messaging block
 * service, blocking (request code 301) or unblocking (request code 300) the
 * conversation's users. Call {@link #execute()} off the main thread.
 */
public class JSONRequest {

    private static final String TAG = JSONRequest.class.getSimpleName();

    public static final int REQ_ERR_SUCCESS = 100;
    public static final int REQ_ERR_ERROR = 101;

    private static final int REQUEST_BLOCK = 301;

    private final JSONObject body;
    private final int requestCode;

    public JSONRequest(JSONObject body, int requestCode) {
        this.body = body;
        this.requestCode = requestCode;
    }

    /**
     * @return {@link #REQ_ERR_SUCCESS} if the server accepted the request, else {@link #REQ_ERR_ERROR}
     */
    public int execute() throws JSONException {
        body.put("block", requestCode == REQUEST_BLOCK);
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_BLOCK).toString();
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousPut(url, body);
        if (result == null || result.getStatusCode() < 200 || result.getStatusCode() >= 300) {
            CCLogger.warn(TAG, "execute", "block request failed, status = " + (result == null ? "none" : result.getStatusCode()));
            return REQ_ERR_ERROR;
        }
        return REQ_ERR_SUCCESS;
    }
}
