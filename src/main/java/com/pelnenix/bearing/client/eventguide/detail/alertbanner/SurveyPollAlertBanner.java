/*
 * Decides whether an in-session poll banner or a post-session survey banner should show for one
 * event session, and records when it is dismissed. The Builder collects the event and session ids,
 * the session's time window and a type code. build() then attaches an AlertBannerManager made from
 * the event id and passes everything to the private constructor. shouldDisplay() checks the
 * current clock against the window and asks the manager whether the banner's key was dismissed.
 * dismiss() stores that same key, so both depend on generateUniqueId() giving the same result for
 * the same type.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import java.util.Date;

public class SurveyPollAlertBanner implements AlertBannerActions {
    private final String eventOid;
    private final String sessionOid;
    private  final   Date startDateTime;

    private final Date endDateTime;
    private final  AlertBannerManager manager;

    /**
     * Type code: 0 selects the poll banner shown during the session, and 1 selects the survey
     * banner shown after it ends. For any other value, shouldDisplay() returns false.
     */
    private int type;

    private SurveyPollAlertBanner(Builder builder) {
        this.eventOid = builder.eventOid;
        this.sessionOid = builder.sessionOid;
        this.startDateTime = builder.startDateTime;
        this.endDateTime = builder.endDateTime;
        this.manager = builder.manager;
        this.type = builder.type;
    }

    /**
     * With no manager, the banner stays hidden. Type 0 needs the current time to fall within
     * start..end, with both ends included. Type 1 needs it to be strictly after the end. For
     * example, with an end of 10:00:00.000, at exactly that millisecond a type 0 banner can show,
     * and a type 1 banner cannot until one millisecond later.
     */
    public boolean shouldDisplay() {
        if(manager==null){
            return false;
        }
        switch(type) {
            case 0:
                return isDuringSession() && !hasPreviouslyBeenDismissed();

            case 1: //Posts
                return isPostSession() && !hasPreviouslyBeenDismissed();

            default: //this should never happen
                return  false;
        }
    }

    /**
     * Package-private. It checks the manager for the key that dismiss() would have stored for this
     * type.
     */
    boolean hasPreviouslyBeenDismissed() {
        return manager.hasBeenDismissed(generateUniqueId());
    }

    private boolean isPostSession() {
        return System.currentTimeMillis() > endDateTime.getTime();
    }

    private boolean isDuringSession() {
        return startDateTime.getTime() <= System.currentTimeMillis() && System.currentTimeMillis() <= endDateTime.getTime();
    }

    public void dismiss() {
        manager.setDismissed(generateUniqueId());
    }

    /**
     * Builds the key per event, session and type. For example, eventOid "E1", sessionOid "S2" and
     * type 1 give "E1/S2/surveys". The poll and survey banners of one session are therefore
     * dismissed independently.
     */
    private String generateUniqueId() {
        switch (type) {
            case 0:  // session poll notification
                return String.format("%1s/%2s/polls", eventOid, sessionOid);

            case 1:  // post session survey notification
                return String.format("%1s/%2s/surveys", eventOid, sessionOid);

            default:
                return null;
        }
    }

    public static class Builder {
        private  String eventOid;
        private String sessionOid;
        private AlertBannerManager manager;
        private Date endDateTime;
        private Date startDateTime;
        private  int type;


        /**
         * Creates a fresh manager from whatever eventOid holds at build time, replacing the one
         * eventOid() made. The banner's manager therefore matches the final event id even if
         * eventOid() was never called or was called more than once.
         */
        public SurveyPollAlertBanner build() {
            manager = new AlertBannerManager(eventOid);
            return new SurveyPollAlertBanner(this);
        }

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            manager = new AlertBannerManager(eventOid);
            return this;
        }

        public Builder sessionOid(String sessionOid) {
            this.sessionOid = sessionOid;
            return this;
        }

        public Builder endDateTime(Date endDateTime) {
            this.endDateTime = endDateTime;
            return this;
        }

        public Builder startDateTime(Date startDateTime) {
            this.startDateTime = startDateTime;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }
    }
}
