package com.pelnenix.bearing.client.eventdirectory.event.download;

import java.util.ArrayList;

/**
 * Listener of the event download and big sync tasks: their progress, completion and failure.
 * <p/>
 * taskType is the kind of task reporting (1 = event download, 2 = big sync); currentStep is the step
 * it has reached (0 when completed, 5 when failed, 2-4 the big sync's download, unzip and copy steps).
 */
public interface EventDownloadCallback {

    void onDownloadProgressUpdate(int taskType, int currentStep, String eventOid);

    void onDownloadCompleted(int taskType, int currentStep, String eventOid, ArrayList<String> syncResults, boolean isUserInitiated);

    void onDownloadFailed(int taskType, int currentStep, String eventOid, Exception e, boolean isUserInitiated);
}
