/*
 * Reschedules the status poll for a scheduling request after a failed background call. A 424
 * status with a hub message reads the server's delay list "status_poll_schedule" from that message
 * and picks the entry at an external-dependency counter. Any other failure picks from the fixed
 * default list using an error counter. Both counters live in the request context that is passed to
 * the next poll, and each branch resets the other's counter. Once a counter reaches its list
 * length, no further poll is scheduled.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingRequestPollCallback extends SessionReservationCallback {

    /**
     * With one entry, a run of non-424 failures gets one retry after a delay of 8000, then polling
     * stops.
     */
    private static final long[] errorRetryingSchedule = { 8000 };

    @Override
    public void onBackgroundError(HttpRequestDetails requestDetails, ErrorHttpResult errorHttpResult) {
        SessionReservationRequestContextWrapper contextWrapper =
                new SessionReservationRequestContextWrapper(requestDetails.context());

        String hubMessage = null;

        if (errorHttpResult.error != null) {
            hubMessage = errorHttpResult.error.getHubErrorMessage();
        }

        // 424: failed dependency
        if (errorHttpResult.statusCode == 424 && !TextUtils.isEmpty(hubMessage)) {
            // Clearing the error counter gives a later plain failure the full default list again.
            contextWrapper.setNthErrorRetry(0);

            // A hub message that is not valid JSON throws here and is caught below, so no poll is
            // scheduled.
            try {
                // Failed dependency, we need to continue polling (with the throttled polling schedule given)
                int nthExternalDependencyRetry = contextWrapper.getNthExternalDependencyRetry();

                JSONObject json = new JSONObject(hubMessage);
                JSONArray retryingSchedule = json.optJSONArray("status_poll_schedule");

                // Example: with a schedule of [2000, 5000] and counter 0, the next poll uses 2000
                // and the counter becomes 1. The following 424 uses 5000. A third schedules
                // nothing. A missing list also schedules nothing, and a non-numeric entry gives a
                // delay of 0.
                if ((retryingSchedule != null) && (nthExternalDependencyRetry < retryingSchedule.length())) {

                    contextWrapper.setNthExternalDependencyRetry(nthExternalDependencyRetry + 1);

                    // Use the polling schedule provided by the server
                    SessionSchedulingPollingManager.getInstance().schedulePoll(
                            requestDetails.url(),
                            null,
                            contextWrapper.getJsonObject(),
                            retryingSchedule.optInt(nthExternalDependencyRetry, 0)
                    );
                }
            } catch (JSONException e) {
                // no extra polling
            }
        } else {
            // Something different happened (error), we need to continue polling (with a pre-defined polling schedule)
            contextWrapper.setNthExternalDependencyRetry(0);

            // This counter was reset to 0 when the previous failure was a 424.
            int nthErrorRetry = contextWrapper.getNthErrorRetry();

            if (nthErrorRetry < getDefaultErrorRetrySchedule().length) {
                contextWrapper.setNthErrorRetry(nthErrorRetry + 1);

                // Default schedule as no polling schedule was provided
                SessionSchedulingPollingManager.getInstance().schedulePoll(
                        requestDetails.url(),
                        null,
                        contextWrapper.getJsonObject(),
                        getDefaultErrorRetrySchedule()[nthErrorRetry]
                );
            }
        }
    }

    /**
     * Returns the shared static array itself, so callers must not write to it.
     */
    private long[] getDefaultErrorRetrySchedule() {
        return errorRetryingSchedule;
    }
}
