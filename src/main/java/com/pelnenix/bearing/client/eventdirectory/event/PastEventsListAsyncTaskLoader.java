/*
 * Builds one page of past events by merging events downloaded from the server JSON with hidden
 * events already stored in the local database. insertDownloadedEventAndAddSectionHeader reads the
 * page and asks getDownloadedEventsForPage for stored hidden events inside the page's date bounds.
 * It then interleaves the two lists through addEventToList. Paging follows the server's "prev"
 * link.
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

class PastEventsListAsyncTaskLoader extends EventsListAsyncTaskLoader
{
	PastEventsListAsyncTaskLoader(Context context, String searchText)
	{
		super(context, searchText);
	}
	
	
	@Override
	protected String getNextPageUrl(JSONObject eventsJSONObject)
	{
		// isNull is true for a missing key or JSON null; without it optString would turn JSON null
		// into the text "null", so an empty string is returned instead.
		return eventsJSONObject.isNull("prev") ? "" : eventsJSONObject.optString("prev");
	}

	
	@Override
	protected List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray downloadedEvents, boolean firstPageDownload)
	{
		List<Object> userAttendingEvents = new ArrayList<Object>();
		if(downloadedEvents == null)
		{
			return userAttendingEvents;
		}
		int downloadedEventsLength = downloadedEvents.length();
		LightWeightEvent firstDownloadedEvent = ((downloadedEvents == null) || (downloadedEvents.length() <= 0)) ? null : LightWeightEvent.fromJSON(downloadedEvents.optJSONObject(0));
		// Only the first page bounds the hidden-event query by its first downloaded event; on
		// later pages this bound is null and skipped in getDownloadedEventsForPage.
		LightWeightEvent topBoundEvent = firstPageDownload ? firstDownloadedEvent : null;
		// With a search term, hidden events must also match it by name.
		List<Event> hiddenEventsForPage = TextUtils.isEmpty(searchTerm) ? getDownloadedHiddenEventsForPage(getLastEvent(), topBoundEvent) : getDownloadedHiddenEventsThatMatchSearchTermForPage(getLastEvent(), topBoundEvent, searchTerm);
		Set<String> downloadedEventOidList = new HashSet<String>();
		
		// Downloaded events are visited from last to first, and the hidden events arrive sorted
		// newest first, so only the head of the hidden list needs comparing at each step.
		for(int i = downloadedEventsLength - 1 ; i >= 0 ; i--)
		{
			LightWeightEvent downloadedEventForPosition = LightWeightEvent.fromJSON(downloadedEvents.optJSONObject(i));
			downloadedEventOidList.add(downloadedEventForPosition.getOid());
			while (hiddenEventsForPage.size() > 0)
			{
				LightWeightEvent hiddenEventForPosition = LightWeightEvent.fromEvent(hiddenEventsForPage.get(0));
				// A result of 1 places the hidden event ahead of the current downloaded one; it is
				// consumed, and the next hidden event is checked against the same downloaded event
				// until one is not ahead.
				if( hiddenEventForPosition.compareTimeOrderOfLightWeightEvent(downloadedEventForPosition) == 1)
				{
					if (!downloadedEventOidList.contains(hiddenEventForPosition.getOid()))//We might have this one already if a hidden event first displayed before the start date of the first downloaded event 
					{
						addEventToList(userAttendingEvents, hiddenEventForPosition);
					}
					hiddenEventsForPage.remove(0);
				}
				else
				{
					break;
				}
			}
			addEventToList(userAttendingEvents, downloadedEventForPosition);
		}
		//add the remaining hidden events to the list
		for(int i = 0 ; i < hiddenEventsForPage.size() ; i++)
		{
			// Hidden events not placed ahead of any downloaded event go at the end, without the
			// duplicate check.
			addEventToList(userAttendingEvents, LightWeightEvent.fromEvent(hiddenEventsForPage.get(i)));
		}
		return userAttendingEvents;
	}

	
	
	List<Event> getDownloadedHiddenEventsForPage(LightWeightEvent lastDownloadedEvent, LightWeightEvent firstDownloadedEvent)
	{
		return getDownloadedEventsForPage(lastDownloadedEvent, firstDownloadedEvent, String.format("%s = '1'", "is_hidden"));
	}
	
	
	List<Event> getDownloadedHiddenEventsThatMatchSearchTermForPage(LightWeightEvent lastDownloadedEvent, LightWeightEvent firstDownloadedEvent, String searchTerm)
	{
		return getDownloadedEventsForPage(lastDownloadedEvent, firstDownloadedEvent, String.format("%s = '1' AND %s%s", "is_hidden", "name", DatabaseQueryHelper.getBoundedLikeStatement()), DatabaseQueryHelper.getBoundedLikeValue(searchTerm));
	}
	
	
	@Override
	protected List<Event> getDownloadedEventsForPage(LightWeightEvent lastDownloadedEvent, LightWeightEvent firstDownloadedEvent, String boundStatement, String... args)
	{
		// Every query keeps only downloaded events whose end date, compared as a string, is before
		// getCurrentDate.
		String firstBoundedStatement = String.format("%s = '1' AND %s < '%s'", "is_downloaded", "end_date", getCurrentDate());
		if(firstDownloadedEvent != null)
		{
			// Keeps events that start after the first downloaded event, or start with it and end
			// no earlier.
			firstBoundedStatement += " AND (" + String.format("%s > '%s' OR (%s == '%s' AND %s >= '%s')", "start_date", firstDownloadedEvent.getStartDateAsString(), "start_date", firstDownloadedEvent.getStartDateAsString(), "end_date", firstDownloadedEvent.getEndDateAsString()) + ")";
		}
		if(lastDownloadedEvent != null)
		{
			// Keeps events that start before the last event, or start with it and end earlier, so
			// the two bounds together frame the page.
			firstBoundedStatement += " AND (" + String.format("%s < '%s' OR ( %s == '%s' AND %s < '%s')", "start_date", lastDownloadedEvent.getStartDateAsString(), "start_date", lastDownloadedEvent.getStartDateAsString(), "end_date", lastDownloadedEvent.getEndDateAsString()) + ")";   		
		}
	    if (!AuthenticationHelper.isAuthenticated())
	    {
	        // Signed-out users see only published events.
	        firstBoundedStatement += String.format(" AND ( %s = '1')", "published");
	    }
		if(!TextUtils.isEmpty(boundStatement))
		{
			firstBoundedStatement += " AND (" + boundStatement + ")";
		}
		// Newest start first, ties broken by later end; args fill any placeholders in
		// boundStatement.
		return Event.findByCriteria(
				Event.class ,
				firstBoundedStatement, 
				args,
				String.format("%s DESC, %s DESC",
						"start_date",
						"end_date"
						)
				);
	}
}
