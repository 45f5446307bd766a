package com.pelnenix.bearing.client.eventguide.myschedule.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.myschedule.adapter.ScheduleItemDataSourceAdapter;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItem.TimeInterval;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledRelativeLayout;
import com.pelnenix.view.StyledTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * One hour row of the schedule. It holds four 15 minute interval layouts, and each has a card list
 * whose cards are either stacked on top of each other or laid out one below the other.
 */
public class SummaryScheduleItemView extends StyledLinearLayout implements View.OnClickListener
{
	private static final String TAG = ScheduleItemDataSourceAdapter.class.getSimpleName();
	public static int LAYOUT_RESOURCE_ID = R.layout.list_item_my_schedule_item;

	private Calendar calendar;
	private TimeZone timeZone;
	private MyScheduleHandler handler;

	private SparseIntArray dpToPixels;

	public StyledLinearLayout scheduleHourlyView;

	/**
	 * A button's state tag names what its next click does: EXPANDED spreads the cards and STACKED
	 * stacks them again.
	 */
	private enum ToggleButtonStates {
		EXPANDED, STACKED, GONE
	}

	public SummaryScheduleItemView(Context context)
	{
		super(context, null);
		handler = new MyScheduleHandler();
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// scheduleHourlyView is this view itself.
		scheduleHourlyView = (StyledLinearLayout)LayoutInflater.from(context).inflate(LAYOUT_RESOURCE_ID, this);

		// Cache of dp to pixel values, filled by dpToPixels(int).
		dpToPixels = new SparseIntArray();
	}

	/**
	 * Sets up this hour's view with the schedule items to show, grouped by 15 minute interval.
	 * @param localDate The date of this hour (yyyy-MM-dd).
	 * @param hour The hour of this view (h a).
	 * @param intervalListMap (ScheduleItems)
	 */
	public void setupView(String localDate, String hour, Map<TimeInterval, List<ScheduleItem>> intervalListMap)
	{
		// Each interval is reset here (markers set, indicator hidden, old cards removed) before
		// new cards are added, so a reused view never keeps cards from an earlier hour.
		HashMap<TimeInterval, StyledLinearLayout> hourlyViewMap = new HashMap<TimeInterval, StyledLinearLayout>();
		hourlyViewMap.put(TimeInterval.INTERVAL_00, initialize15MinuteIntervalView(TimeInterval.INTERVAL_00));
		hourlyViewMap.put(TimeInterval.INTERVAL_15, initialize15MinuteIntervalView(TimeInterval.INTERVAL_15));
		hourlyViewMap.put(TimeInterval.INTERVAL_30, initialize15MinuteIntervalView(TimeInterval.INTERVAL_30));
		hourlyViewMap.put(TimeInterval.INTERVAL_45, initialize15MinuteIntervalView(TimeInterval.INTERVAL_45));

		// This only captures the time. The indicator is shown by updateTimeIndicator() at the end,
		// after the reset above has hidden every indicator.
		setupCurrentTimeIndicator(localDate, hour);

		if (intervalListMap != null && !intervalListMap.isEmpty())
		{
			// The shared HourlyScheduleItemModel.expandedScheduleItems is read and updated by the
			// card setup below while this lock is held.
			synchronized (HourlyScheduleItemModel.lock)
			{
				boolean isAnyScheduleItemInThisIntervalExpanded = false;

				Set<TimeInterval> timeIntervalKeySet = intervalListMap.keySet();
				for (TimeInterval timeInterval : timeIntervalKeySet)
				{
					StyledLinearLayout intervalView = hourlyViewMap.get(timeInterval);
					isAnyScheduleItemInThisIntervalExpanded = false;

					List<ScheduleItem> scheduleItemsWithSameTimeInterval = intervalListMap.get(timeInterval);
					if (scheduleItemsWithSameTimeInterval != null && (scheduleItemsWithSameTimeInterval.size() > 0))
					{
						// The :00 interval is visible only when it has cards of its own. It is
						// hidden when another interval has cards and :00 has none, or when the
						// whole map is empty.
						if (timeInterval == TimeInterval.INTERVAL_00)
						{
							// Show the :00 interval
							hourlyViewMap.get(TimeInterval.INTERVAL_00).setVisibility(View.VISIBLE);
						}
						else if (intervalListMap.get(TimeInterval.INTERVAL_00) == null || intervalListMap.get(TimeInterval.INTERVAL_00).isEmpty())
						{
							// Hide the :00 interval
							hourlyViewMap.get(TimeInterval.INTERVAL_00).setVisibility(View.GONE);
						}

						// Card ids count up from this value within one card list and start again
						// for each interval, so they are unique only inside their own list.
						int cardIdIndex = 100001;

						StyledRelativeLayout scheduleListLayout = (StyledRelativeLayout)intervalView.findViewById(R.id.cc_my_schedule_item_card_list);
						int index = 0;
						for (ScheduleItem scheduleItem : scheduleItemsWithSameTimeInterval)
						{
							RelativeLayout scheduleItemLayout = setupScheduleItemCardData(scheduleItem, scheduleListLayout);
							
							// If any card of the interval was expanded before, the whole interval
							// is laid out expanded.
							if (HourlyScheduleItemModel.expandedScheduleItems.contains(scheduleItem))
							{
								isAnyScheduleItemInThisIntervalExpanded = true;
							}

							scheduleItemLayout.setId(cardIdIndex++);
							// The plain tag holds the card's position (0, 1, 2...).
							// setupCardLayoutContracted and setupCardLayoutExpanded look cards up
							// by this tag with findViewWithTag(i).
							scheduleItemLayout.setTag(Integer.valueOf(index++));
							scheduleListLayout.addView(scheduleItemLayout);

							scheduleItemLayout.setOnClickListener(this);
						}

						// A single card gets no toggle button and is never stacked or expanded.
						if (scheduleItemsWithSameTimeInterval.size() > 1)
						{
							ImageButton animateScheduleButton = getImageButton(timeInterval, R.drawable.schedule_expand, ToggleButtonStates.EXPANDED);
							scheduleListLayout.addView(animateScheduleButton);

							if (isAnyScheduleItemInThisIntervalExpanded)
							{
								// No animation here: the cards are not laid out yet, so their
								// heights are still unknown.
								setupCardLayoutExpanded(timeInterval, scheduleListLayout, false);
							}
							else
							{
								setupCardLayoutContracted(timeInterval, scheduleListLayout);
							}
						}
					}
				}
			}
		}
		else
		{
			// Hide the :00 interval
			hourlyViewMap.get(TimeInterval.INTERVAL_00).setVisibility(View.GONE);
		}

		updateTimeIndicator();
	}

	/**
	 * Gather the different small interval layouts.
	 *
	 * @param timeInterval The 15 minute time interval.
	 * @return {@link StyledLinearLayout} The {@link StyledLinearLayout} of the interval passed as a parameter.
	 */
	private StyledLinearLayout getIntervalLayout(TimeInterval timeInterval)
	{
		int intervalId;
		switch (timeInterval)
		{
			case INTERVAL_15:
				intervalId = R.id.cc_my_schedule_interval_15;
				break;
			case INTERVAL_30:
				intervalId = R.id.cc_my_schedule_interval_30;
				break;
			case INTERVAL_45:
				intervalId = R.id.cc_my_schedule_interval_45;
				break;
			default:
				intervalId = R.id.cc_my_schedule_interval_00;
		}

		return (StyledLinearLayout) scheduleHourlyView.findViewById(intervalId);
	}

	/**
	 * The hour must match the "h a" part of the pattern below, e.g. "9 PM". The result pairs this
	 * row's hour with the current minute and second. Rows for other days leave the calendar as it
	 * was.
	 */
	private void setupCurrentTimeIndicator(String localDate, String hour)
	{
		if (DateUtility.isToday(localDate, getTimeZone()))
		{
			calendar = Calendar.getInstance(getTimeZone());
			int minutes = calendar.get(Calendar.MINUTE);
			int seconds = calendar.get(Calendar.SECOND);
			
			String combinedDateAndTimeIso = String.format("%s %s", localDate, hour);
			calendar.setTime(DateUtility.stringToDate("yyyy-MM-dd h a", combinedDateAndTimeIso, getTimeZone()));
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, seconds);
		}
	}

	public void updateTimeIndicator()
	{
		// The indicator is shown only on the row whose hour is the current hour.
		if ((calendar != null) && !DateUtility.isDistantPast(calendar.getTime()) && DateUtility.isCurrentHour(calendar) && getTimeZone() != null)
		{
			Calendar now = Calendar.getInstance(getTimeZone());
			showCurrentTimeIndicator(now);
			getTimeTillNextMarkerUpdate(now);
		}
	}

	@Override
	public void invalidate()
	{
		// Every invalidate also refreshes the card response states and the time indicator through
		// update().
		super.invalidate();
		update();
	}

	/**
	 * Returns number of milliseconds until the next 15 minute interval from the given "now" Calendar. E.g. given a
	 * "now" Calendar at 9:00:00PM, the next interval starts at 9:15:00PM, so this method returns 900000. Given a "now"
	 * Calendar at 9:07:00PM, it returns 480000. In the last interval the target is :59:59 of the same hour.
	 * @return number of milliseconds until next interval occurs
	 */
	private long getTimeTillNextMarkerUpdate(Calendar now)
	{
		// A clone is used so the caller's Calendar is not changed.
		Calendar nextInteval = (Calendar)now.clone();

		TimeInterval timeInterval = DateUtility.getTimeInterval(nextInteval);
		int minutes = 0;
		int seconds = 0;
		switch (timeInterval)
		{
			case INTERVAL_00:
				// Current time is between 0 and 14 minutes, the next update
				// is 15-m minutes from now
				minutes = 15;
				seconds = 0;
				break;
			case INTERVAL_15:
				// Current time is between 15 and 29 minutes, the next update
				// is 30-m minutes from now
				minutes = 30;
				seconds = 0;
				break;
			case INTERVAL_30:
				// Current time is between 30 and 44 minutes, the next update
				// is 45-m minutes from now
				minutes = 45;
				seconds = 0;
				break;
			case INTERVAL_45:
				// Current time is between 45 and 59 minutes, the next update
				// is just before the end of the hour
				minutes = 59;
				seconds = 59;
				break;
		}
		// Milliseconds of "now" are not cleared, so they are subtracted from the result: at
		// 9:07:00.250 this returns 479750. In the last interval, at 9:50:00 the target is
		// 9:59:59.000 and the result is 599000.
		nextInteval.set(Calendar.MINUTE, minutes);
		nextInteval.set(Calendar.SECOND, seconds);
		nextInteval.set(Calendar.MILLISECOND, 0); // clear milliseconds
		return (nextInteval.getTimeInMillis() - now.getTimeInMillis());
	}

	private void showCurrentTimeIndicator(Calendar now)
	{
		TimeInterval timeInterval = DateUtility.getTimeInterval(now);
		if (timeInterval != TimeInterval.INTERVAL_00) // The first interval (:00 - :14 minutes) is not displayed
		{
			StyledLinearLayout hourlyViewMap = getIntervalLayout(timeInterval);
			ImageView currentTimeIndicatorView = (ImageView)hourlyViewMap.findViewById(R.id.cc_my_schedule_card_current_time_indicator);
			currentTimeIndicatorView.setVisibility(View.VISIBLE);

			resetPreviousInterval(now, timeInterval);
		}
	}

	/*
	 * Hide the time indicator from the previous interval
	 */
	private void resetPreviousInterval(Calendar now, TimeInterval timeInterval)
	{
		// Moving into a new interval hides the indicator of the interval before it. :15 has
		// nothing to hide because the :00 indicator is never shown.
		TimeInterval previousInterval = null;
		switch (timeInterval)
		{
			case INTERVAL_00:
				// ignore, there is no previous from this interval in this view
				break;
			case INTERVAL_15:
				// ignore, can't reset :00 interval
				break;
			case INTERVAL_30:
				// reset :15 interval
				previousInterval = TimeInterval.INTERVAL_15;
				break;
			case INTERVAL_45:
				// increase calendar by 2 seconds to see if we are about to cross to the next hour
				Calendar calendar2 = (Calendar)now.clone();
				// Within the last two seconds of the hour (from :59:58 on) the +2s time falls into
				// :00 of the next hour. The :45 indicator itself is then hidden instead of :30.
				calendar2.add(Calendar.SECOND, 2);

				if (DateUtility.getTimeInterval(calendar2) == TimeInterval.INTERVAL_00)
				{
					// reset :45 interval
					previousInterval = TimeInterval.INTERVAL_45;
				}
				else
				{
					// reset :30 interval
					previousInterval = TimeInterval.INTERVAL_30;
				}
				break;
		}

		if (previousInterval != null)
		{
			StyledLinearLayout hourlyViewMap = getIntervalLayout(previousInterval);
			StyledRelativeLayout scheduleListLayout = (StyledRelativeLayout)hourlyViewMap.findViewById(R.id.cc_my_schedule_item_card_list);
			if (scheduleListLayout != null)
			{
				ImageView previousIntervalTimeIndicatorView = (ImageView)hourlyViewMap.findViewById(R.id.cc_my_schedule_card_current_time_indicator);
				// INVISIBLE rather than GONE, so the interval keeps its height.
				previousIntervalTimeIndicatorView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Collapses the list of {@link RelativeLayout} inside of the provided {@link StyledRelativeLayout}
	 *
	 * @param intervalLayout
	 */
	private void setupCardLayoutContracted(TimeInterval timeInterval, StyledRelativeLayout intervalLayout)
	{
		int count = intervalLayout.getChildCount();

		// The count includes the toggle button, so at least 3 children means at least two cards.
		if (count >= 3)
		{
			// Ignore the animate button which is also a child and tagged
			count--;

			int dpTopMargin = 0;
			int dpLeftMargin = 0;
			int dpRightMargin = 0;

			// After the button is removed from the count, the start offset is 3, 2 or 1 units for
			// 4+, 3 or 2 cards. One unit is dpToPixels(1) * 2. Each card closer to the front moves
			// one unit right and up. For 4 cards, left/top/right in dp are: card 3: 6/6/0, card 2:
			// 4/4/2, card 1: 2/2/4, card 0: 0/0/6.
			if (count >= 4)
			{
				dpLeftMargin = 3;
				dpTopMargin = 3;
			}
			else if (count == 3)
			{
				dpLeftMargin = 2;
				dpTopMargin = 2;
			}
			else if (count == 2)
			{
				dpLeftMargin = 1;
				dpTopMargin = 1;
			}

			// Draw from back to front
			for (int i = count - 1; i >= 0; i--)
			{
				RelativeLayout childLayout = (RelativeLayout)intervalLayout.findViewWithTag(i);
				ScheduleItem scheduleItem = (ScheduleItem)childLayout.getTag(R.id.cc_my_schedule_card_schedule_item);
				HourlyScheduleItemModel.expandedScheduleItems.remove(scheduleItem);

				RelativeLayout.LayoutParams mayHaveItemsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (i <= 3)
				{
					// Offset each of the front 4 cards
					mayHaveItemsLayoutParams.leftMargin = dpToPixels(dpLeftMargin) * 2; // Upto 6 DPs on left
					mayHaveItemsLayoutParams.topMargin = dpToPixels(dpTopMargin) * 2; // Up to 6 DPs on top
					mayHaveItemsLayoutParams.rightMargin = dpToPixels(dpRightMargin) * 2; // Upto 6 DPs on right

					dpRightMargin++;
					dpTopMargin--;
					dpLeftMargin--;
				}
				else
				{
					// Cards behind the fourth share the back offset
					mayHaveItemsLayoutParams.leftMargin = dpToPixels(dpLeftMargin) * 2; // Upto 6 DPs on left
					mayHaveItemsLayoutParams.topMargin = dpToPixels(dpTopMargin) * 2; // Up to 6 DPs on top
					mayHaveItemsLayoutParams.rightMargin = dpToPixels(dpRightMargin) * 2; // Upto 6 DPs on right
				}

				childLayout.bringToFront();
				childLayout.setLayoutParams(mayHaveItemsLayoutParams);
			}

			// Setup and Bring the animate button to front
			ImageButton animateScheduleButton = (ImageButton)intervalLayout.findViewById(R.id.cc_my_schedule_card_animate_button);
			animateScheduleButton.setBackgroundResource(R.drawable.schedule_expand);
			animateScheduleButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
			animateScheduleButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, ToggleButtonStates.EXPANDED);
			// The button is brought forward last so it stays above all cards and can still be
			// clicked.
			intervalLayout.bringChildToFront(animateScheduleButton);
		}
	}

	/**
	 * Expands the {@link RelativeLayout} list inside of the provided {@link StyledRelativeLayout}
	 */
	private void setupCardLayoutExpanded(TimeInterval timeInterval, StyledRelativeLayout intervalLayout, boolean animate)
	{
		int count = intervalLayout.getChildCount();

		List<Animator> animators = new ArrayList<Animator>();

		// Loops over count - 1 positions because one child is the toggle button. Card i gets a top
		// margin of i card heights, which lays the cards out in a column.
		for (int i = 0; i < count - 1; i++)
		{
			// Ignore the animation button which is also a tagged child
			final RelativeLayout scheduleItemCard = (RelativeLayout)intervalLayout.findViewWithTag(i);

			ScheduleItem scheduleItem = (ScheduleItem)scheduleItemCard.getTag(R.id.cc_my_schedule_card_schedule_item);
			if (!HourlyScheduleItemModel.expandedScheduleItems.contains(scheduleItem))
			{
				HourlyScheduleItemModel.expandedScheduleItems.add( scheduleItem );
			}

			final RelativeLayout.LayoutParams mayHaveItemsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mayHaveItemsLayoutParams.leftMargin = 0;
			mayHaveItemsLayoutParams.rightMargin = 0;

			if (animate)
			{
				// The animated path is only reached from a click, when the cards are already laid
				// out and getHeight() is valid.
				mayHaveItemsLayoutParams.topMargin = (scheduleItemCard.getHeight() * i);

				// Grab animators
				animators.addAll(getMarginAnimation(scheduleItemCard, (RelativeLayout.LayoutParams)scheduleItemCard.getLayoutParams(), mayHaveItemsLayoutParams));
			}
			else
			{
				final int itemIdx = i;

				// Wait for layout so the card height is known
				scheduleItemCard.post(new Runnable() {
					@Override
					public void run()
					{
						mayHaveItemsLayoutParams.topMargin = (scheduleItemCard.getHeight() * itemIdx);
						scheduleItemCard.setLayoutParams(mayHaveItemsLayoutParams);
					}
				});
			}
		}

		ImageButton animateScheduleButton = (ImageButton)intervalLayout.findViewById(R.id.cc_my_schedule_card_animate_button);
		animateScheduleButton.setBackgroundResource(R.drawable.schedule_contract);
		animateScheduleButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
		// The next click on this button contracts the stack.
		animateScheduleButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, ToggleButtonStates.STACKED);

		if (animate)
		{
			// Play animators
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animators);
			set.setDuration(200);
			set.start();
		}
	}

	/**
	 * Converts dp to pixels. The computed values are cached for faster access.
	 * @param dp amount in dps
	 * @return The amount in pixels for the dp passed as the parameter
	 */
	private int dpToPixels(int dp)
	{
		// Check if we already know the dp
		if (dpToPixels.indexOfKey(dp) >= 0)
		{
			return dpToPixels.get(dp);
		}

		// Calculate the pixels and add it to the map
		int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		dpToPixels.put(dp, pixels);
		return pixels;
	}

	/**
	 * @return the timeZone
	 */
	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * @param timeZone the timeZone to set
	 */
	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	private ImageButton getImageButton(TimeInterval timeInterval, int backgroundImageResource, ToggleButtonStates toggleButtonState)
	{
		ImageButton animateScheduleView = new ImageButton(this.getContext());
		// onClick routes clicks by this id, and the expand and contract methods find the button by
		// it.
		animateScheduleView.setId(R.id.cc_my_schedule_card_animate_button);
		animateScheduleView.setBackgroundResource(backgroundImageResource);
		animateScheduleView.setContentDescription(getContext().getText(R.string.description_my_schedule_expand_contract));

		animateScheduleView.setOnClickListener(this);

		animateScheduleView.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
		animateScheduleView.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, toggleButtonState);

		animateScheduleView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button sits in the bottom right corner of the card list.
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		animateScheduleView.setLayoutParams(relativeLayoutParams);

		return animateScheduleView;
	}

	/**
	 * Sets up the minute markers and time indicator of the interval and clears its cards.
	 *
	 * @param timeInterval The 15 minute time interval this layout corresponds to.
	 * @return {@link StyledLinearLayout} With views correctly initialized.
	 */
	private StyledLinearLayout initialize15MinuteIntervalView(TimeInterval timeInterval)
	{
		int intervalId;
		int view15IntervalVisibility = View.VISIBLE;
		int view30IntervalVisibility = View.GONE;
		switch (timeInterval)
		{
			case INTERVAL_00:
				intervalId = R.id.cc_my_schedule_interval_00;

				// Hide the 15 minute marker
				view15IntervalVisibility = View.INVISIBLE;
				break;
			case INTERVAL_15:
				intervalId = R.id.cc_my_schedule_interval_15;
				break;
			case INTERVAL_30:
				intervalId = R.id.cc_my_schedule_interval_30;

				// Show the 30 minute marker instead of the 15 minute one
				view30IntervalVisibility = View.VISIBLE;
				view15IntervalVisibility = View.GONE;
				break;
			case INTERVAL_45:
				intervalId = R.id.cc_my_schedule_interval_45;
				break;
			default:
				intervalId = R.id.cc_my_schedule_interval_00;
		}

		// Look up the interval layout inside the whole hourly layout
		StyledLinearLayout intervalLayout = (StyledLinearLayout)scheduleHourlyView.findViewById(intervalId);
		intervalLayout.findViewById(R.id.cc_my_schedule_item_card_15_minute_marker).setVisibility(view15IntervalVisibility);
		intervalLayout.findViewById(R.id.cc_my_schedule_item_card_30_minute_marker).setVisibility(view30IntervalVisibility);

		intervalLayout.findViewById(R.id.cc_my_schedule_card_current_time_indicator).setVisibility(View.INVISIBLE);

		// Clear all previous schedule item cards from the view
		StyledRelativeLayout scheduleListLayout = (StyledRelativeLayout)intervalLayout.findViewById(R.id.cc_my_schedule_item_card_list);
		scheduleListLayout.removeAllViews();

		return intervalLayout;
	}

	/**
	 * Inflates the schedule card layout and sets the pertinent UI elements with the ScheduleItem's values.
	 *
	 * @param scheduleItem The ScheduleItem object associated with the card.
	 * @return RelativeLayout The schedule card for this ScheduleItem.
	 */
	private RelativeLayout setupScheduleItemCardData(final ScheduleItem scheduleItem, StyledRelativeLayout parent)
	{
		// attachToRoot is false so the card gets layout params for the card list without being
		// added. setupView adds it after setting its id and tag.
		final RelativeLayout scheduleItemCard = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_schedule_item_card, parent, false);

		// This keyed tag is how click handling, response state setup and update() get back from a
		// card to its ScheduleItem.
		scheduleItemCard.setTag(R.id.cc_my_schedule_card_schedule_item, scheduleItem);

		StyledTextView activityName = (StyledTextView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_name);
		final StyledTextView activityDuration = (StyledTextView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_duration);
		StyledTextView activityLocation = (StyledTextView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_location);
		final StyledImageView groupIcon = (StyledImageView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_group_icon);

		activityName.setText(scheduleItem.getName());

		activityName.setEllipsize(TextUtils.TruncateAt.END);
		activityName.setSingleLine(); // limit text to 1 line

		Date start = scheduleItem.getStartDatetime();
		Date end = scheduleItem.getEndDatetime();

		// ie. 8:00am - 9:00am
		activityDuration.setText(DateUtility.formatDisplayableStartAndEndTime(start, end));

		// item card location
		String location = scheduleItem.getLocation();
		if (TextUtils.isEmpty(location))
		{
			// INVISIBLE keeps the card height the same whether or not a location is shown.
			activityLocation.setVisibility(View.INVISIBLE);
		}
		else
		{
			activityLocation.setText(location);
			activityLocation.setVisibility(View.VISIBLE);
		}

		// Check if it is a group appointment
		scheduleItem.hasInvitees(new ScheduleItem.HasInviteesCallback()
		{
			@Override
			public void onCallback(boolean hasInvitees, boolean keepRetrying)
			{
				// The callback may run after this method has returned. It only touches views
				// captured from this card.
				if (groupIcon != null)
				{
					groupIcon.setVisibility(hasInvitees ? View.VISIBLE : View.GONE);
				}
			}
		}, false);

		scheduleItem.hasOrganizer(new ScheduleItem.HasInviteesCallback()
		{
			@Override
			public void onCallback(final boolean hasOrganizer, boolean cancel)
			{
				if (hasOrganizer)
				{
					ScheduleItem.GetSelfScheduleItemInviteeCallback scheduleItemInviteeCallback = new ScheduleItem.GetSelfScheduleItemInviteeCallback() {
						@Override
						public void onCallback(ScheduleItemInvitee scheduleItemInvitee)
						{
							setupResponseState(scheduleItemInvitee, scheduleItemCard, hasOrganizer);
						}
					};
					scheduleItem.getSelfScheduleItemInvitee(scheduleItemInviteeCallback);
				}
				else
				{
					setupResponseState(null, scheduleItemCard, hasOrganizer);
				}
			}
		}, false);

		return scheduleItemCard;
	}

	private void setupResponseState(final ScheduleItemInvitee scheduleItemInvitee, final RelativeLayout scheduleItemCard, final boolean hasOrganizer)
	{
		final ScheduleItem scheduleItem = (ScheduleItem)scheduleItemCard.getTag(R.id.cc_my_schedule_card_schedule_item);

		final StyledTextView activityResponseState = (StyledTextView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_response_state);
		// Visibility, name color and background tint are reset first. update() runs this method
		// again on existing cards, so styling from an earlier DECLINED state must be undone.
		activityResponseState.setVisibility(View.INVISIBLE);

		final StyledTextView activityName = (StyledTextView)scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_name);
		activityName.setTextColor(getResources().getColor(android.R.color.black));

		scheduleItemCard.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

		boolean isOrganizer = (scheduleItemInvitee != null) && scheduleItemInvitee.isOrganizer();
		final ScheduleItemInvitee.State responseState = (scheduleItemInvitee != null) ? scheduleItemInvitee.getState(): null;

		// The branch order matters. Activities (non-empty entity record oid) never show a state.
		// Next comes the host label, then "pre-scheduled" when there is no organizer, and only
		// after that the invitee's own response.
		if ((scheduleItem != null) && !TextUtils.isEmpty(scheduleItem.getEntityRecordOid()))
		{
			// schedule item is an Activity, we don't show the response state for activities
			activityResponseState.setVisibility(View.INVISIBLE);
		}
		else if ((scheduleItem != null) && TextUtils.isEmpty(scheduleItem.getEntityRecordOid()) && isOrganizer)
		{
			// the user hosts this appointment
			activityResponseState.setVisibility(View.VISIBLE);
			activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_appointment_host_status);
			activityResponseState.setTypeface(null, Typeface.BOLD_ITALIC);
			activityResponseState.setTextColor(getResources().getColor(R.color.pending_or_host));

			// without invitees the appointment is private
			scheduleItem.hasInvitees(new ScheduleItem.HasInviteesCallback() {
				@Override
				public void onCallback(boolean hasInvite, boolean interrupted)
				{
					if (!hasInvite)
					{
						// It should not be italics
						activityResponseState.setTypeface(null, Typeface.NORMAL);
						activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_private_appointment_status);
					}
				}
			}, false);
		}
		else if ((scheduleItem != null) && !hasOrganizer)
		{
			// no organizer, show pre-scheduled
			activityResponseState.setVisibility(View.VISIBLE);
			activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_prescheduled_appointment_status);

			// It should not be italics
			activityResponseState.setTypeface(null, Typeface.NORMAL);
			activityResponseState.setTextColor(getResources().getColor(R.color.pending_or_host));
		}
		else if (responseState != null)
		{
			activityResponseState.setVisibility(View.VISIBLE);

			switch (responseState)
			{
				case PENDING:
					activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_appointment_pending_response_status);
					// It should not be italics
					activityResponseState.setTypeface(null, Typeface.NORMAL);

					activityResponseState.setTextColor(getResources().getColor(R.color.pending_or_host));
					break;
				case ACCEPTED:
					activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_appointment_accepted_status);
					// It should not be italics
					activityResponseState.setTypeface(null, Typeface.NORMAL);

					activityResponseState.setTextColor(getResources().getColor(R.color.accepted));
					break;
				case DECLINED:
					activityResponseState.setText(R.string.schedule_my_schedule_schedule_item_appointment_declined_status);
					// It should not be italics
					activityResponseState.setTypeface(null, Typeface.NORMAL);

					activityResponseState.setTextColor(getResources().getColor(R.color.declined));

					activityName.setTextColor(getResources().getColor(R.color.subtitle_override));
					scheduleItemCard.getBackground().setColorFilter(getResources().getColor(R.color.declined_bg), PorterDuff.Mode.SRC_ATOP);
					break;
				default:
					activityResponseState.setVisibility(View.INVISIBLE);
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// click event coming from a card or from the animate button of an interval

		// check if this is from the animate button
		if (v.getId() == R.id.cc_my_schedule_card_animate_button)
		{
			onClickToggleButtonShowSchedule(v);
		}
		else if ((v.getParent() != null) && (((View)v.getParent()).getId() == R.id.cc_my_schedule_item_card_list))
		{
			// it is not the animate button so this is coming from clicking a card
			onClickCardNavigateToDetailView(v);
		}
	}

	private void onClickToggleButtonShowSchedule(View v)
	{
		ImageButton imageButton = (ImageButton)v;
		TimeInterval timeInterval = (TimeInterval)v.getTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval);
		ToggleButtonStates toggleButtonState = (ToggleButtonStates)v.getTag(R.id.cc_my_schedule_card_animate_button_tag_button_state);
		if (toggleButtonState == ToggleButtonStates.EXPANDED)
		{
			// The button is always added directly to its interval's card list, so its parent is
			// that StyledRelativeLayout.
			setupCardLayoutExpanded(timeInterval, (StyledRelativeLayout)imageButton.getParent(), true);
		}
		else if (toggleButtonState == ToggleButtonStates.STACKED)
		{
			setupCardLayoutContracted(timeInterval, (StyledRelativeLayout)imageButton.getParent());
		}
	}

	private void onClickCardNavigateToDetailView(View v)
	{
		ScheduleItem scheduleItem = (ScheduleItem)v.getTag(R.id.cc_my_schedule_card_schedule_item);
		if (scheduleItem == null)
		{
			return;
		}

		String nxUrl = null;
		// An activity (non-empty entity record oid) takes priority over a plain schedule item with
		// an oid. When no URL results, the click does nothing.
		if (!TextUtils.isEmpty(scheduleItem.getEntityRecordOid()))
		{
			// Activity
			nxUrl = handler.getNxUrlForActivity(scheduleItem);
		}
		else if (scheduleItem.getOid() != null)
		{
			// Schedule Item
			nxUrl = handler.getNxUrlForScheduleItem(scheduleItem);
		}

		if (!TextUtils.isEmpty(nxUrl))
		{
			IntentBuilder intentBuilder = new IntentBuilder();
			Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl);
			v.getContext().startActivity(intent);
		}
	}

	/**
	 * Each animator reads the view's current params and writes only its own margin. This lets the
	 * four animators run together without overwriting each other's fields. Start values come from
	 * fromLayoutParams and end values from toLayoutParams.
	 */
	private List<Animator> getMarginAnimation(final View view, RelativeLayout.LayoutParams fromLayoutParams, RelativeLayout.LayoutParams toLayoutParams)
	{
		List<Animator> animators = new ArrayList<Animator>(4);

		// Top Animation
		ValueAnimator topMarginAnimator = ValueAnimator.ofInt(fromLayoutParams.topMargin, toLayoutParams.topMargin);
		topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				Integer value = (Integer)animation.getAnimatedValue();
				if ((value != null) && (params != null))
				{
					params.topMargin = value;
				}
				view.setLayoutParams(params);
			}
		});

		// Left Animation
		ValueAnimator leftMarginAnimator = ValueAnimator.ofInt(fromLayoutParams.leftMargin, toLayoutParams.leftMargin);
		leftMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				Integer value = (Integer)animation.getAnimatedValue();
				if ((value != null) && (params != null))
				{
					params.leftMargin = value;
				}
				view.setLayoutParams(params);
			}
		});

		// Right Animation
		ValueAnimator rightMarginAnimator = ValueAnimator.ofInt(fromLayoutParams.rightMargin, toLayoutParams.rightMargin);
		rightMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				Integer value = (Integer)animation.getAnimatedValue();
				if ((value != null) && (params != null))
				{
					params.rightMargin = value;
				}
				view.setLayoutParams(params);
			}
		});

		// Bottom Animation
		ValueAnimator bottomMarginAnimator = ValueAnimator.ofInt(fromLayoutParams.bottomMargin, toLayoutParams.bottomMargin);
		bottomMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				Integer value = (Integer)animation.getAnimatedValue();
				if ((value != null) && (params != null))
				{
					params.bottomMargin = value;
				}
				view.setLayoutParams(params);
			}
		});

		// Collect the animators of all four margins
		animators.add(bottomMarginAnimator);
		animators.add(rightMarginAnimator);
		animators.add(topMarginAnimator);
		animators.add(leftMarginAnimator);

		return animators;
	}

	/**
	 * Called on every invalidate(). It refreshes the response state of every card in all four
	 * intervals, then the time indicator.
	 */
	public void update()
	{
		StyledLinearLayout timeInterval00 = (StyledLinearLayout)scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_00);
		StyledLinearLayout timeInterval15 = (StyledLinearLayout)scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_15);
		StyledLinearLayout timeInterval30 = (StyledLinearLayout)scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_30);
		StyledLinearLayout timeInterval45 = (StyledLinearLayout)scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_45);

		updateChildView((StyledRelativeLayout)timeInterval00.findViewById(R.id.cc_my_schedule_item_card_list));
		updateChildView((StyledRelativeLayout)timeInterval15.findViewById(R.id.cc_my_schedule_item_card_list));
		updateChildView((StyledRelativeLayout)timeInterval30.findViewById(R.id.cc_my_schedule_item_card_list));
		updateChildView((StyledRelativeLayout)timeInterval45.findViewById(R.id.cc_my_schedule_item_card_list));

		updateTimeIndicator();
	}

	private void updateChildView(StyledRelativeLayout interval)
	{
		if (interval == null)
		{
			return;
		}

		for (int i = 0; i < interval.getChildCount(); i++)
		{
			View child = interval.getChildAt(i);
			// The instanceof check skips the toggle ImageButton, which shares the card list with
			// the cards.
			if (child instanceof RelativeLayout)
			{
				final ScheduleItem scheduleItem = (ScheduleItem)child.getTag(R.id.cc_my_schedule_card_schedule_item);
				if (scheduleItem != null)
				{
					final RelativeLayout childLayout = (RelativeLayout)child;
					scheduleItem.hasOrganizer(new ScheduleItem.HasInviteesCallback() {
						@Override
						public void onCallback(final boolean hasOrganizer, boolean cancel)
						{
							// Unlike the first setup of a card, the invitee is fetched here
							// whether or not there is an organizer. hasOrganizer is passed on so
							// setupResponseState picks the right branch.
							ScheduleItem.GetSelfScheduleItemInviteeCallback scheduleItemInviteeCallback = new ScheduleItem.GetSelfScheduleItemInviteeCallback() {
								@Override
								public void onCallback(ScheduleItemInvitee scheduleItemInvitee)
								{
									setupResponseState(scheduleItemInvitee, childLayout, hasOrganizer);
								}
							};
							scheduleItem.getSelfScheduleItemInvitee(scheduleItemInviteeCallback);
						}
					}, true);
				}
			}
		}
	}
}
