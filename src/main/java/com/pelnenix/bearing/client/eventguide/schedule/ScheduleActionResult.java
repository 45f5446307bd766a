package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * Outcome of adding an activity to, or removing it from, the user's schedule
 */
public enum ScheduleActionResult {
    FINISHED,
    ERROR;

    /**
     * Told the outcome of a schedule action
     */
    public interface ScheduleActionCallback {
        void onSchedulerAction(ScheduleActionResult result);
    }
}
