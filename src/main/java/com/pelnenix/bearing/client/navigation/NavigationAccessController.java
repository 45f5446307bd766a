/*
 * Decides whether navigation to a URL may proceed or requires login, from the selected event,
 * whether the target launch item is locked, and the user's login and attendee status.
 * getAuthenticationAction finds the lock state through the Context when it implements
 * LockedContentVerifier, or else by looking up the LaunchItem by URL, then passes four flags to
 * AuthenticationFactors. That encodes them as an AccessMask and looks them up in a static table
 * filled once when the class loads; combinations missing from the table default to
 * PROCEED_TO_CONTENT. Static helpers answer event and attendee questions from the selected Event
 * and the current User.
 */
package com.pelnenix.bearing.client.navigation;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

public class NavigationAccessController
{
    private static final String TAG = NavigationAccessController.class.getSimpleName();

    /**
     * Shared by all instances; filled once by the static initializer below and only read
     * afterwards in this code.
     */
    private static Map<AccessMask, AuthenticationAction> accessConditionMap = new HashMap<AccessMask, AuthenticationAction>();

    private AuthenticationFactors authenticationFactors;

    static {
        initAccessConditions();
    }

    public NavigationAccessController()
    {
        authenticationFactors = new AuthenticationFactors();
    }

    public final AuthenticationAction getAuthenticationAction(String url, Context context, LaunchItem launchItem)
    {
        AuthenticationAction action = AuthenticationAction.PROCEED_TO_CONTENT;

        // Without an active event, no lock or login checks are made.
        if(ActiveEventHelper.getActiveEvent(context) == null)
        {
            return action;
        }

        boolean inviteOnlyEvent = isEventInviteOnly();
        boolean itemLocked = false;

        if(launchItem == null)
        {
            String strippedUrl = NavigatorUrl.strip(url, "context");

            // The verifier is preferred; only when it fails to initialize does the lookup fall
            // back to the database, and if it answers, launchItem stays null so its result is
            // kept.
            if(context instanceof LockedContentService.LockedContentVerifier)
            {
                try
                {
                    itemLocked = ((LockedContentService.LockedContentVerifier) context).isLocked(strippedUrl);
                }
                catch(LockedContentService.InitializationError error)
                {
                    CCLogger.warn(TAG, "getAuthenticationAction", "Unable to verify locked content from the LockedContentService, falling back to database access - " + error.getMessage());
                    launchItem = getLaunchItem(strippedUrl);
                }
            }
            else
            {
                launchItem = getLaunchItem(strippedUrl);
            }
        }

        // A launch item, whether passed in or found, decides the lock state; when none exists the
        // item counts as unlocked.
        if(launchItem != null)
        {
            itemLocked = launchItem.isLocked();
        }

        boolean isUserAuthenticated = AuthenticationHelper.isAuthenticated();
        boolean isUserOnAttendeeList = isUserOnAttendeeList();

        // The original url, not the stripped one, is passed on for the attendee-URL check.
        action = authenticationFactors.getAuthenticationAction(inviteOnlyEvent, itemLocked, isUserAuthenticated, isUserOnAttendeeList, url);

        return action;
    }

    private LaunchItem getLaunchItem(String url)
    {
        return LaunchItem.findFirstByField(LaunchItem.class, "url", url);
    }

    /**
     * @return
     * 			Whether or not the currently selected Event's inviteOnly flag is set.
     * 			If there is no selected event, false is returned.
     */
    private static boolean isEventInviteOnly() {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent == null)
            return false;

        return selectedEvent.isInviteOnly();
    }

    /**
     * Returns whether a user can join an event's attendee list.
     *
     * @return
     * 			Whether or not the user can join the selected event's attendee list.
     * 			If there is no selected event, false is returned.
     */
    public static boolean canUserJoinAttendeeList() {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent == null)
            return false;

        boolean canJoin = false;

        //The user is logged in, or the event is not invite-only.
        boolean userHasLoggedInStatus = AuthenticationHelper.isAuthenticated() || !Event.getSelectedEvent().isInviteOnly();

        //Only offer joining to users not yet on the attendee list of an event that is not invite-only.
        if (userHasLoggedInStatus && !isUserOnAttendeeList() && !Event.getSelectedEvent().isInviteOnly())
            canJoin = true;

        return canJoin;
    }

    /**
     * Returns whether the authenticated user is associated with the selected event.
     *
     * @return
     * 			Whether or not the user is on the selected event's attendee list.
     * 			If there is no selected event, false is returned.
     */
    public static boolean isUserOnAttendeeList() {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent == null)
            return false;

        User currentUser = User.getInstance();

        // All three must hold, so an anonymous user is never counted as an attendee.
        return currentUser != null && AuthenticationHelper.isAuthenticated() && currentUser.isAssociatedWithEvent(selectedEvent.getOid());
    }

    /**
     * @return
     * 			Whether or not the user uses the app without being logged in.
     */
    public static boolean isAnonymousUser() {
        return !AuthenticationHelper.isAuthenticated();
    }

    private class AuthenticationFactors
    {

        public AuthenticationAction getAuthenticationAction(boolean eventInviteOnly, boolean currentFragmentLocked,
                                                            boolean isUserAuthenticated, boolean isUserOnAttendeelist, String url)
        {
            AuthenticationAction action = AuthenticationAction.PROCEED_TO_CONTENT;

            boolean isAttendeeUrl = url != null && url.startsWith("nx://attendees");

            // With this feature on, attendee directory URLs skip the mask lookup and always
            // proceed.
            if(ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client")
                    && isAttendeeUrl)
            {
                return action;
            }

            // Arguments are reordered to match the AccessMask constructor: logged in, invite-only,
            // locked, attendee.
            AccessMask bitmask = new AccessMask(isUserAuthenticated, eventInviteOnly, currentFragmentLocked, isUserOnAttendeelist);
            // E.g. anonymous, open event, locked item maps to mask 0x1000 and
            // MUST_LOGIN_TO_PROCEED; logged in, locked, attendee gives 0x101100, absent from the
            // table, so the default below applies.
            action = accessConditionMap.get(bitmask);
            if(action == null)
            {
                action = AuthenticationAction.PROCEED_TO_CONTENT;
            }

            return action;
        }
    }

    private static void initAccessConditions()
    {
        initAuthenticated();
        initUnauthenticated();
    }

    private static void initUnauthenticated()
    {
        // For anonymous users only a locked item requires login, whether or not the event is
        // invite-only; the attendee flag is always false for them because isUserOnAttendeeList
        // requires authentication.
        accessConditionMap.put(new AccessMask(false, false, false, false), AuthenticationAction.PROCEED_TO_CONTENT);
        accessConditionMap.put(new AccessMask(false, false, true, false), AuthenticationAction.MUST_LOGIN_TO_PROCEED);

        accessConditionMap.put(new AccessMask(false, true, false, false), AuthenticationAction.PROCEED_TO_CONTENT);
        accessConditionMap.put(new AccessMask(false, true, true, false), AuthenticationAction.MUST_LOGIN_TO_PROCEED);

    }

    private static void initAuthenticated()
    {
        // The only logged-in entry maps to the same action as the default.
        accessConditionMap.put(new AccessMask(true, false, false, true), AuthenticationAction.PROCEED_TO_CONTENT);
    }

    /**
     * A value key for the access table: two masks built from the same four flags are equal and
     * hash alike.
     */
    private static class AccessMask
    {
        /** Mask with bitpattern representation of our conditions */
        private int mask;

        public AccessMask(boolean isLoggedIn, boolean isInviteOnly, boolean isLocked, boolean isAttendee)

        {
            this.mask = generateBitmask(isLoggedIn, isInviteOnly, isLocked, isAttendee);
        }

        protected int getMask()
        {
            return mask;
        }

        @Override
        public int hashCode()
        {
            return this.mask;
        }

        public String toString()
        {
            return maskToString(this.mask);
        }

        @Override
        public boolean equals(Object ob)
        {
            if(ob instanceof AccessMask)
            {
                return ((AccessMask)ob).getMask() == this.getMask();
            }

            // Any other object, including null, falls back to identity and compares unequal.
            return super.equals(ob);
        }

        private Integer generateBitmask(boolean isLoggedIn, boolean isInviteOnly, boolean isLocked, boolean isAttendee)
        {

            int bitmask = 0;

            // Each flag has its own bit, four apart: logged in 0x100000, invite-only 0x10000,
            // locked 0x1000, attendee 0x100, so all 16 combinations give distinct masks.
            if (isLoggedIn)
                bitmask |= (1 << 20);
            if (isInviteOnly)
                bitmask |= (1 << 16);
            if (isLocked)
                bitmask |= (1 << 12);
            if (isAttendee)
                bitmask |= (1 << 8);

            return bitmask;
        }

        private String maskToString(int bitmask)
        {
            return (new StringBuilder())
                    .append("isLoggedIn=").append(isLoggedIn(bitmask))
                    .append(" isInviteOnly=").append(isInviteOnly(bitmask))
                    .append(" isLocked=").append(isLocked(bitmask))
                    .append(" isAttendee=").append(isAttendee(bitmask))
                    .toString();
        }

        /**
         * These tests read back the same bits generateBitmask sets and are used only by toString.
         */
        private boolean isAttendee(int bitmask)
        {
            return ((bitmask & 0x00000100) == 0x0100);
        }

        private boolean isInviteOnly(int bitmask)
        {
            return ((bitmask & 0x00010000) == 0x10000);
        }

        private boolean isLocked(int bitmask)
        {
            return ((bitmask & 0x00001000) == 0x1000);
        }

        private boolean isLoggedIn(int bitmask)
        {
            return ((bitmask & 0x00100000) == 0x100000);
        }

    }

    public enum AuthenticationAction
    {
        PROCEED_TO_CONTENT, MUST_LOGIN_TO_PROCEED, REMOVED_FROM_EVENT, MUST_BE_VISIBLE_TO_PROCEED
    }
}
