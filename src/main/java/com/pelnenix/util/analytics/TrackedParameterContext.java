package com.pelnenix.util.analytics;

import java.io.Serializable;

/**
 * Where in the app a tracked action happened (analytics parameter "context"). The app's contexts
 * are the ACTION_CONTEXT_* constants; a screen may also be a context itself by implementing this.
 * The tracked value is the context's {@link #toString()}.
 */
public interface TrackedParameterContext extends Serializable {

    TrackedParameterContext ACTION_CONTEXT_DETAIL = ActionContext.DETAIL;
    TrackedParameterContext ACTION_CONTEXT_DIRECTORY_LIST = ActionContext.DIRECTORY_LIST;
    TrackedParameterContext ACTION_CONTEXT_EVENT_GUIDE = ActionContext.EVENT_GUIDE;
    TrackedParameterContext ACTION_CONTEXT_GEO_MAP = ActionContext.GEO_MAP;
    TrackedParameterContext ACTION_CONTEXT_IMAGE_MAP = ActionContext.IMAGE_MAP;
    TrackedParameterContext ACTION_CONTEXT_INVITATION = ActionContext.INVITATION;
    TrackedParameterContext ACTION_CONTEXT_LIST = ActionContext.LIST;
    TrackedParameterContext ACTION_CONTEXT_MY_NOTES = ActionContext.MY_NOTES;
    TrackedParameterContext ACTION_CONTEXT_MY_SCHEDULE = ActionContext.MY_SCHEDULE;
    TrackedParameterContext ACTION_CONTEXT_NAX_EVENT_GUIDE = ActionContext.NAX_EVENT_GUIDE;
    TrackedParameterContext ACTION_CONTEXT_SCHEDULE_VIEW = ActionContext.SCHEDULE_VIEW;
    TrackedParameterContext ACTION_CONTEXT_SOCIAL_WALL = ActionContext.SOCIAL_WALL;

    /** The app's contexts (an enum, so that they stay unique when serialized). */
    enum ActionContext implements TrackedParameterContext {
        DETAIL("detail"),
        DIRECTORY_LIST("directory list"),
        EVENT_GUIDE("event guide"),
        GEO_MAP("geo map"),
        IMAGE_MAP("image map"),
        INVITATION("invitation"),
        LIST("list"),
        MY_NOTES("my notes"),
        MY_SCHEDULE("my schedule"),
        NAX_EVENT_GUIDE("nax event guide"),
        SCHEDULE_VIEW("schedule view"),
        SOCIAL_WALL("social wall");

        private final String parameter;

        ActionContext(String parameter) {
            this.parameter = parameter;
        }

        @Override
        public String toString() {
            return parameter;
        }
    }
}
