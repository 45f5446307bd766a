/*
 * Loads the event directory list page by page for a Loader. loadInBackground either fetches
 * nextUrl from the server and hands the events array to the subclass's merge, or, when the server
 * is not queried, returns locally downloaded events after the last delivered one and ends paging.
 * deliverResult appends each page onto cachedData and records its final element as the last event,
 * which becomes the lower bound of the next page's local query. A download-complete broadcast
 * (attendee hub app only), or starting with nothing cached, resets the state to the first page and
 * forces a reload; loadNextPage forces a load of nextUrl.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadReceiver;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous task loader class for fetching for event directory events.
 */
abstract class EventsListAsyncTaskLoader extends AsyncTaskLoader<List<Object>> {
    /**
     * The first page URL with preview=true appended for authenticated users; resetCachedResult
     * points nextUrl back here.
     */
    private final String firstPageUrl;
    /**
     * Null or empty means no further page, which is what hasMore reports.
     */
    private String nextUrl;
    // This is the list that we get back from the Async loader.
    List<Object> cachedData;

    private Exception exception;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Taken from the search query parameter; when non-empty it makes an online load query the
     * server, and it empties the local-only result.
     */
    protected String searchTerm;

    EventsListAsyncTaskLoader(Context context, String firstPageUrl) {
        super(context);
        this.firstPageUrl = appendPreviewParam(firstPageUrl);
        nextUrl = this.firstPageUrl;
        if (!TextUtils.isEmpty(firstPageUrl)) {
            Uri uri = Uri.parse(firstPageUrl);
            // Parsed from the URL as passed in, before the preview parameter is added.
            searchTerm = uri.getQueryParameter("search");
        }
    }

    protected void registerContentObserver() {
        // The guard keeps repeated onStartLoading calls from registering more than one receiver.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only react to the change in the attendee hub app.
                    if (!ApplicationDelegate.isAttendeeHubApp()) {
                        return;
                    }
                    EventsListAsyncTaskLoader.this.onContentChanged();
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            // Only the download-complete action for the event type triggers a reload.
            intentFilter.addAction(DownloadReceiver.getCompleteAction("event"));

            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(
                    broadcastReceiver, intentFilter);
        }
    }

    protected void unregisterContentObserver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public List<Object> loadInBackground() {
        if (shouldQueryServer()) {

            HttpResult res = CompassHttpClient.getInstance().get(nextUrl, null,
                    null).waitForResponse();
            // An error that carries an error object stores its exception and clears nextUrl, which
            // ends paging; without one, nextUrl is kept. Both cases return null.
            if (res instanceof ErrorHttpResult) {
                exception = null;
                ErrorHttpResult errorRes = (ErrorHttpResult) res;
                if (errorRes.error != null) {
                    exception = errorRes.error.getException();
                    nextUrl = null;
                }
            } else if (res instanceof JsonHttpResult) {
                JsonHttpResult result = (JsonHttpResult) res;
                if (result.json != null) {
                    JSONObject links = result.json.optJSONObject("links");
                    // A missing links object gives an empty nextUrl, so hasMore turns false and
                    // the merge is told there is no next page.
                    nextUrl = links != null ? getNextPageUrl(links) : "";

                    JSONArray eventsJsonArray = result.json.optJSONArray("events");
                    if (eventsJsonArray != null) {
                        return insertDownloadedEventAndAddSectionHeader
                                (eventsJsonArray, !TextUtils
                                        .isEmpty(nextUrl));
                    }
                }
            }
        } else {
            // Local-only path yields a single page; clearing nextUrl stops further paging.
            exception = null;
            nextUrl = null;
            return cachedEvents();
        }

        return null;
    }

    @Override
    public void onContentChanged() {
        // Resetting first makes the reload that Loader.onContentChanged forces while started begin
        // at the first page instead of appending to the old list.
        if (isStarted()) {
            // client has requested a new load, reset the cache to get a new load.
            resetCachedResult();
        }
        super.onContentChanged();
    }

    /**
     * Get the downloaded events from the local database.
     *
     * @return The list of downloaded events.
     */
    private List<Object> cachedEvents() {
        // Do not show any downloaded event on the first page of loading the
        // event list, if user searched for some text
        if (!TextUtils.isEmpty(searchTerm)) {
            // Only reached when the server is not queried, which with a search term means offline.
            return Collections.emptyList();
        }
        List<Object> resultList = new ArrayList<>();

        // Events after the last delivered one, with no upper bound and no extra criteria.
        List<Event> downloadedEventsForPage = getDownloadedEventsForPage(getLastEvent(), null, null);
        for (int i = 0; i < downloadedEventsForPage.size(); i++) {
            LightWeightEvent lwe = LightWeightEvent.fromEvent(downloadedEventsForPage.get(i));
            addEventToList(resultList, lwe);
        }

        return resultList;
    }

    private boolean shouldQueryServer() {
        // The server is queried only when online and either the app is a custom app or a search is
        // active.
        return NetworkAvailabilityCheck.isOnline() && (ApplicationDelegate.isCustomApp() ||
                !TextUtils.isEmpty(searchTerm));
    }

    String appendPreviewParam(String url) {
        // Null or empty URLs, and any URL for unauthenticated users, come back unchanged.
        if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("preview", "true");
            url = builder.toString();
        }
        return url;
    }

    protected abstract List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray eventJsonArray,
                                                                             boolean hasNext);

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Cached pages are redelivered at once so the UI has data while any reload runs.
        if (cachedData != null) {
            super.deliverResult(cachedData);
        }
        registerContentObserver();
        // Reloads from the first page if content changed while stopped or nothing has been cached
        // yet.
        if (takeContentChanged() || cachedData == null) {
            resetCachedResult();
            forceLoad();
        }
    }

    private void resetCachedResult() {
        cachedData = null;
        nextUrl = firstPageUrl;
        exception = null;
        // Clearing the last event removes the lower bound from the first page's local query.
        lastLightWeightEvent = null;
    }

    @Override
    protected void onReset() {
        super.onReset();
        unregisterContentObserver();
    }

    @Override
    public void deliverResult(List<Object> list) {
        // The first delivery after a reset replaces the cache; later non-empty pages are appended
        // into a new list, and a null or empty page leaves the cache as it is.
        if (cachedData == null) {
            cachedData = list;
        } else if (list != null && list.size() > 0) {
            Calendar lastEventDate = getLastEvent() != null ? getLastEvent().getStartDate() : null;
            // exclude the date of the last date in the list
            if ((list.get(0) instanceof Calendar) && isSameMonthYear(lastEventDate,
                    (Calendar) list.get(0))) {
                // remove the dup date
                list.remove(0);
            }

            List<Object> newList = new ArrayList<>(cachedData);
            newList.addAll(list);
            cachedData = newList;
        }
        if (cachedData != null && cachedData.size() > 0) {
            // Casts the final element, so the cached list is expected to end with an event rather
            // than a Calendar header.
            lastLightWeightEvent = (LightWeightEvent) cachedData.get(cachedData.size() - 1);
        }
        super.deliverResult(cachedData);
    }

    public boolean hasMore() {
        return !TextUtils.isEmpty(nextUrl);
    }

    protected String getNextPageUrl(JSONObject links) {
        // A JSON null or absent next link yields an empty string, meaning no more pages.
        return links.isNull("next") ? "" : links.optString("next");
    }

    String getCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        // Formatted in the device timezone so it can be compared as text with end_date.
        return DateUtility.formatDateToDeviceTimezone(date);
    }

    protected abstract List<Event> getDownloadedEventsForPage(LightWeightEvent firstEvent,
                                                              LightWeightEvent lastEvent, String bindCriteria, String... criteriaValues);

    /**
     * Adds only the event, with no month header, and returns its start date.
     */
    Calendar addEventToList(List<Object> resultList, LightWeightEvent event) {
        Calendar startDate = event.getStartDate();
        resultList.add(event);
        return startDate;
    }

    void loadNextPage() {
        forceLoad();
    }

    boolean isSameMonthYear(Calendar monthYear1, Calendar monthYear2) {
        // A null first argument gives false; the second must be non-null.
        return monthYear1 != null && monthYear1.get(Calendar.YEAR) == (monthYear2.get(Calendar.YEAR))
                && monthYear1.get(Calendar.MONTH) == (monthYear2.get(Calendar.MONTH));
    }

    LightWeightEvent getLastEvent() {
        return lastLightWeightEvent;
    }

    /**
     * The final element of cachedData after the latest delivery; getLastEvent exposes it as the
     * next page's lower bound.
     */
    private LightWeightEvent lastLightWeightEvent;
}
