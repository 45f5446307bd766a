/*
 * Supplies a cursor of date rows for a schedule date picker, loaded off the main thread.
 * setEventAndContentAndObservedUri must come first, since loadDateRangeData starts no load while
 * event is null. The load task queries spinnerUri, reshapes the rows in setupCursorWithEventRange
 * and passes them to deliverResult, which closes the cursor it replaces. A scheduleItemsChanged
 * broadcast reaches onContentChanged, which forces a reload only if the user ident changed since
 * the last load.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class ScheduleDateSpinnerViewModel extends ObservedViewModel<Cursor>
{
	Uri spinnerUri;
	Event event;
	/**
	 * Ident of the user captured at the start of the latest load; onContentChanged compares
	 * against it to detect a user switch.
	 */
	private String userIdent = "";
	
	public ScheduleDateSpinnerViewModel()
	{
	}
	
	public void setEventAndContentAndObservedUri(Event event, Uri spinnerUri, Uri observedUri)
	{
		this.event = event;
		this.spinnerUri = spinnerUri;
		setObservedUri(observedUri);
	}

	public void loadDateRangeData(boolean forceReload)
	{
		if (shouldReload(forceReload) && event != null)
		{
			// Set this to false before we start the load so we don't try to reload when it's already in progress
			contentChanged = false;
			userIdent = User.getInstance().getIdent();
			new AsyncTask<Void, Void, Cursor>()
			{
				@Override
				protected Cursor doInBackground(Void... params)
				{
					return setupCursorWithEventRange(DatabaseQueryHelper.newSimpleQueryCursor(event, spinnerUri), event);
				}
	
				@Override
				protected void onPostExecute(Cursor result)
				{
					deliverResult(result);
				}
			}.execute();
		} else
		{
			// With nothing to reload, the current cursor is delivered again; because it equals
			// this.data, deliverResult leaves it open.
			deliverResult(data);
		}
	}
	
	@Override
	protected void deliverResult(Cursor data)
	{		
		// The previous cursor is closed only when a different one replaces it, so delivering the
		// same cursor again does not close it under its observers.
		if (data != this.data)
		{
			if (this.data != null && !this.data.isClosed())
				this.data.close();
		}
		super.deliverResult(data);
	}


	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		if (!User.getInstance().getIdent().equals(userIdent))
			loadDateRangeData(true);
	}

	

	@Override
	protected IntentFilter getBroadcastIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
		return intentFilter;
	}


	@Override
	public void onCleared()
	{
		super.onCleared();
		if (data != null && !data.isClosed())
			data.close();
	}
	

	@Override
	protected void onBroadcastReceived(Context context, Intent intent)
	{
		super.onBroadcastReceived(context, intent);
		onContentChanged();
	}



	private boolean shouldReload(boolean forceReload)
	{
		return data == null || contentChanged || forceReload;
	}

	public Cursor setupCursorWithEventRange(Cursor cursor, Event event)
	{
		DateTimeZone dateTimeZone = DateTimeZone.forID(event.getTimeZone());
		// Inclusive day count in the event's own time zone: a start and end on the same local day
		// give 0 + 1 = 1, and an end three days later gives 4.
		int eventDaysCount = Days.daysBetween(new LocalDate(event.getStartDate(), dateTimeZone),
				new LocalDate(event.getEndDate(), dateTimeZone)).getDays() + 1;
		
		// With no cursor or an event longer than seven days, no per-day list is built: a missing
		// or empty result becomes a single start-date row, and otherwise the query result is used
		// as it is.
		if (cursor == null || eventDaysCount > 7)
		{
			if (cursor == null || cursor.getCount() <= 0)
			{
				MatrixCursor matrixCursor = new MatrixCursor(new String []{"_id", "display_text"});
				Calendar startCalendar = event.getStartCalendar();
				matrixCursor.addRow(new Object[]{1, String.format(Locale.getDefault(), "%d %02d %02d %d", startCalendar.get(Calendar.YEAR), (startCalendar.get(Calendar.MONTH) + 1), startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.DAY_OF_WEEK) - 1)});
				return matrixCursor;
			} else
			{
				return cursor;
			}
		}

		// Check for special-case rows (items dated before or after the event's range)
		String before = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event);
		String after = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event);
		// The query may mark out-of-range items with a leading before row or a trailing after row;
		// these are recognised by their localized text and kept around the generated day rows.
		boolean firstRowIsBefore = cursor.getCount() > 0 && cursor.moveToFirst() && before.equals(cursor.getString(cursor.getColumnIndex("display_text")));
		boolean lastRowIsAfter = cursor.getCount() > 0 && cursor.moveToLast() && after.equals(cursor.getString(cursor.getColumnIndex("display_text")));
		
		MatrixCursor matrixCursor = new MatrixCursor(new String []{"_id", "display_text"});
		
		int matrixId = 0;
		if (firstRowIsBefore)
			matrixCursor.addRow(new Object[]{matrixId++, before});

		// Add one row per day of the event...
		Calendar startCalendar = event.getStartCalendar();
		for (int i = 0; i < eventDaysCount; i++)
		{
			// The fields are year, one-based month, day, and day of week minus one, so a Sunday
			// (Calendar.SUNDAY is 1) shows 0.
			matrixCursor.addRow(new Object[]{
					matrixId++,
					String.format(Locale.getDefault(),
							"%d %02d %02d %d",
							startCalendar.get(Calendar.YEAR),
							(startCalendar.get(Calendar.MONTH) + 1),
							startCalendar.get(Calendar.DAY_OF_MONTH),
							startCalendar.get(Calendar.DAY_OF_WEEK) - 1)
			});
			startCalendar.add(Calendar.DATE, 1);
		}
		
		if (lastRowIsAfter)
			matrixCursor.addRow(new Object[]{matrixId++, after});
		
		return matrixCursor;
	}
	
}
