/*
 * Builds one page of the current-and-future event list by merging the server's JSON events with
 * hidden events stored locally as downloaded, keeping start/end time order. The page's bounds are
 * the last event already delivered (getLastEvent) and, when more pages follow, the last event of
 * this JSON page. getDownloadedEventsForPage narrows the local query to downloaded events that
 * have not yet ended, adds a published filter for unauthenticated users, and appends any extra
 * criteria. A hidden event that sorts ahead of a server event is inserted before it unless its oid
 * has already appeared on the page; leftover hidden events go at the end.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.text.TextUtils;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous task loader class for fetching for event directory events.
 */
class CurrentAndFutureEventsListAsyncTaskLoader extends EventsListAsyncTaskLoader {

    CurrentAndFutureEventsListAsyncTaskLoader(Context context, String url) {
        super(context, url);
    }

    @Override
    protected List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray eventJsonArray,
                                                                    boolean hasNextPage) {
        ArrayList<Object> eventsAndDateSections = new ArrayList<>();

        if (eventJsonArray != null) {
            int eventArraySize = eventJsonArray.length();

            // we want the last event on the current page only if we could load more.
            LightWeightEvent lastEvent = null;
            // The upper bound is only kept when another page follows; on the final page it is
            // null, so every later hidden event falls into this page.
            if (eventJsonArray.length() > 0) {
                JSONObject lastEventJSON = eventJsonArray.optJSONObject(eventArraySize - 1);
                lastEvent = LightWeightEvent.fromJSON(lastEventJSON);
            }

            if (!hasNextPage) {
                lastEvent = null;
            }

            List<Event> downloadedHiddenEvents;
            // With no search term, every hidden downloaded event in the range is merged; with one,
            // only those whose name matches the bounded LIKE value.
            if (TextUtils.isEmpty(searchTerm)) {
                downloadedHiddenEvents = getDownloadedHiddenEventsForPage(getLastEvent(), lastEvent);
            } else {
                downloadedHiddenEvents = getDownloadedHiddenEventsThatMatchSearchTermForPage(getLastEvent(),
                        lastEvent, searchTerm);
            }
            // Oids of server events seen so far on this page; a hidden event whose oid is already
            // here is dropped instead of shown twice.
            Set<String> eventOids = new HashSet<>();
            for (int i = 0; i < eventArraySize; i++) {
                JSONObject eventJSON = eventJsonArray.optJSONObject(i);
                LightWeightEvent lightWeightEvent = LightWeightEvent.fromJSON(eventJSON);
                eventOids.add(lightWeightEvent.getOid());

                // Check if there is a hidden event ahead of the current iterating event
                // while there is hidden event, remove it before processing the next visible event
                while (downloadedHiddenEvents.size() > 0) {
                    LightWeightEvent hiddenEvent = LightWeightEvent.fromEvent(downloadedHiddenEvents.get(0));
                    // A result of -1 is treated as the hidden event sorting ahead of the current
                    // server event; any other value stops draining, so the server event is added
                    // first.
                    int compareTimeOrderOfEvent = hiddenEvent.compareTimeOrderOfLightWeightEvent
                            (lightWeightEvent);
                    // if the hidden event is ahead of the current event, keep
                    // iterating until it's the correct position.
                    if (compareTimeOrderOfEvent == -1) {
                        if (!eventOids.contains(hiddenEvent.getOid())) {
                            addEventToList(eventsAndDateSections, hiddenEvent);
                        }
                        // Removed even when skipped as a duplicate, so the while loop always
                        // advances or breaks.
                        downloadedHiddenEvents.remove(0);
                    } else {
                        break;
                    }
                }//end while
                // add the current event after the hidden events ahead of it.
                addEventToList(eventsAndDateSections, lightWeightEvent);
            }//end for
            // if there's remaining hidden events that's not added to the list, add them.
            // they must be coming late so add at the end of the list.
            for (int i = 0; i < downloadedHiddenEvents.size(); i++) {
                LightWeightEvent hiddenEvent = LightWeightEvent.fromEvent(downloadedHiddenEvents.get(i));
                addEventToList(eventsAndDateSections, hiddenEvent);
            }
        }

        return eventsAndDateSections;
    }

    /**
     * Restricts the shared page query to rows whose is_hidden column is '1'.
     */
    List<Event> getDownloadedHiddenEventsForPage(LightWeightEvent firstEvent, LightWeightEvent lastEvent) {
        return getDownloadedEventsForPage(firstEvent, lastEvent, String.format("%s = '1'",
                "is_hidden"));
    }

    List<Event> getDownloadedHiddenEventsThatMatchSearchTermForPage(LightWeightEvent firstEvent, LightWeightEvent lastEvent, String searchTerm) {
        // The LIKE placeholder produced by getBoundedLikeStatement is filled by the bound value
        // built from the search term, passed through as criteriaValue.
        return getDownloadedEventsForPage(firstEvent, lastEvent, String.format("%s = '1' " +
                "AND %s%s", "is_hidden", "name", DatabaseQueryHelper.getBoundedLikeStatement()),
                DatabaseQueryHelper.getBoundedLikeValue(searchTerm));
    }

    @Override
    protected List<Event> getDownloadedEventsForPage(LightWeightEvent firstEvent,
                                                     LightWeightEvent lastEvent, String bindCriteria, String... criteriaValue) {
        // Base filter: downloaded events whose end_date is on or after the current device-timezone
        // date string, compared as text.
        String criteria = String.format("%s = '1' AND %s >= '%s'", "is_downloaded", "end_date",
                getCurrentDate());

        // Exclusive lower bound: a later start, or the same start with a later end, so the event
        // already shown last on the previous page is not repeated.
        if (firstEvent != null) {
            criteria += " AND (" + String.format("%s > '%s' OR (%s == '%s' AND %s > '%s')",
                    "start_date", firstEvent.getStartDateAsString(), "start_date",
                    firstEvent.getStartDateAsString(),
                    "end_date", firstEvent.getEndDateAsString()) + ")";
        }
        // Inclusive upper bound: with lastEvent starting at 10:00 and ending at 12:00, an event
        // starting at 10:00 and ending at 11:00 passes, but one ending at 13:00 does not.
        if (lastEvent != null) {
            criteria += " AND (" + String.format("%s < '%s' OR (%s == '%s' AND %s <= '%s')",
                    "start_date",
                    lastEvent.getStartDateAsString(), "start_date", lastEvent
                            .getStartDateAsString(), "end_date",
                    lastEvent.getEndDateAsString()) + ")";
        }
        // Unauthenticated users only see events marked published.
        if (!AuthenticationHelper.isAuthenticated()) {
            criteria += String.format(" AND ( %s = '1')", "published");
        }
        if (!TextUtils.isEmpty(bindCriteria)) {
            criteria += " AND (" + bindCriteria + ")";
        }
        // Ordering by start_date, then end_date ascending, matches the order the merge loop relies
        // on; criteriaValue binds any placeholders in bindCriteria.
        return Event.findByCriteria(Event.class, criteria, criteriaValue,
                String.format("%s ASC, %s ASC", "start_date", "end_date"));
    }
}
