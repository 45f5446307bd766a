/*
 * Hosts a tabbed pager of activity-feed pages: the event feed first, notifications last, and a
 * social wall in the middle only when that event feature is on. onCreate fixes the page count and
 * the starting tab from the arguments, the stored setting or 0, and onViewCreated builds the
 * adapter from that count and lets a saved "tab_position" override the tab. The shared tabPosition
 * drives the floating action button, which posts through the current page when it implements
 * ActivityFeedPostHandler. onPause stores the selected tab under the setting name that onCreate
 * reads, and the adapter reports a page view to analytics each time the primary page changes.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.interfaces.ActivityFeedPostHandler;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.StyledFloatingActionButton;
import com.pelnenix.view.util.StyleManager;
import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;

public class ActivityFeedTabsFragment extends ThemeUpdateableFragment implements Observer
{
	public static final String TAG = ActivityFeedTabsFragment.class.getSimpleName();

	private ViewPager pager;
	private ActivityFeedPagerAdapter adapter;
	private StyledFloatingActionButton fab;
	private TabLayout tabs;
	/**
	 * Either 2 or 3 when set in onCreate, and it must be set before onViewCreated because the
	 * adapter's page count is fixed from it.
	 */
	private int totalPageCount;
	/**
	 * -1 means no tab has been chosen yet, and onCreate then falls back to the stored setting or
	 * to 0.
	 */
	private int tabPosition = -1;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.activity_feed_tabs_layout, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		tabs = view.findViewById( R.id.activity_feed_tabs );
		adapter = new ActivityFeedPagerAdapter( getChildFragmentManager(), totalPageCount );
		pager = view.findViewById( R.id.activity_feed_pager );
		fab = view.findViewById( R.id.list_floating_action_button );

		// A limit of 2 keeps all pages alive, even when there are three, so switching tabs does
		// not recreate them.
		pager.setOffscreenPageLimit( 2 );
		pager.setAdapter( adapter );

		fab.setOnClickListener( v -> {
			if ( adapter.getCurrentFragment() instanceof ActivityFeedPostHandler )
			{
				( (ActivityFeedPostHandler) adapter.getCurrentFragment() ).post();
			}
		} );

		updateFloatingActionButton();

		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{

			}

			@Override
			public void onPageSelected( int position )
			{
				tabPosition = position;
				updateFloatingActionButton();
			}

			@Override
			public void onPageScrollStateChanged( int state )
			{
				// The button stays hidden while a swipe is in progress and comes back only once
				// the pager is idle on page 0.
				switch ( state )
				{
					case ViewPager.SCROLL_STATE_IDLE:
						if ( pager.getCurrentItem() == 0 )
						{
							updateFloatingActionButton();
						}
						else
						{
							fab.hide();
						}
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						fab.hide();
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						fab.hide();
						break;
					default:
						break;
				}
			}
		};

		pager.addOnPageChangeListener( onPageChangeListener );
		tabs.setupWithViewPager( pager );

		// if there is only one tab available hide the tabs
		if ( totalPageCount == 1 )
		{
			tabs.setVisibility( View.GONE );
		}

		// A saved position from a configuration change takes precedence over the one chosen in
		// onCreate.
		if ( savedInstanceState != null && savedInstanceState.containsKey( "tab_position" ) )
		{
			tabPosition = savedInstanceState.getInt( "tab_position" );
		}

		//safety check to ensure receiving a valid tabPosition
		tabPosition = tabPosition >= totalPageCount ? totalPageCount - 1 : tabPosition;

		pager.setCurrentItem( tabPosition );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if ( savedInstanceState == null )
		{
			// The fallback on restore gives the same 3-or-2 choice when the bundle lacks the key.
			totalPageCount = isSocialWallEnabled() ? 3 : 2;
		}
		else
		{
			totalPageCount = savedInstanceState.getInt( "totalPageCount", isSocialWallEnabled() ? 3 : 2 );
		}

		Bundle args = getArguments();
		if ( args != null )
		{
			// Opening with fragment "notifications" selects the last page: index 2 with the social
			// wall enabled, or 1 without it.
			if ( "notifications".equals( args.getString( "fragment" ) ) )
			{
				tabPosition = totalPageCount - 1;
			}
			else
			{
				tabPosition = args.getInt( "tab_position", -1 );
			}
		}

		if ( tabPosition == -1 )
		{
			String tabPositionSettingString = EventSetting.settingValueForName( "lastTabViewedInEventCompass" );
			if ( !TextUtils.isEmpty( tabPositionSettingString ) )
			{
				// The stored value is clamped only from above, so a stored "3" with two pages
				// becomes 1.
				tabPosition = Integer.parseInt( tabPositionSettingString );
			}
			else
			{
				tabPosition = 0;
			}

			//safety check to ensure receiving a valid tabPosition
			tabPosition = tabPosition >= totalPageCount ? totalPageCount - 1 : tabPosition;
		}
	}

	private boolean isSocialWallEnabled()
	{
		OpenedEvent event = new OpenedEvent();
		return event.isFeatureEnabled( Event.Feature.SOCIAL_WALL );
	}

	private boolean isActivityFeedDisabledForUser()
	{
		// Because && binds tighter than ||, the feed is disabled when sharing is off or the user
		// is blocked, or else when the user is signed out and both the event feature and the app
		// setting require login.
		return SocialSharingHandler.isSharingDisabledOrUserBlocked() || !AuthenticationHelper.isAuthenticated() &&
				Event.isFeatureEnabled( Event.Feature.ACTIVITY_FEED_REQUIRE_LOGIN ) &&
				ApplicationSettings.isFeatureEnabled( "activity_feed_require_login" );
	}

	private void updateFloatingActionButton()
	{
		// Only the event feed on tab 0 offers posting, so every other tab hides the button.
		if ( tabPosition == 0 && !isActivityFeedDisabledForUser() )
		{
			fab.show();
		}
		else
		{
			fab.hide();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Toolbar elevation is turned off while this fragment is started and restored in onStop,
		// and the observer registration is paired the same way.
		ElevationUtility.setToolbarElevation( getActivity(), false );
		if ( getActivity() instanceof EventGuideController )
		{
			Event event = Event.getSelectedEvent();
			if ( event != null )
			{
				getActivity().setTitle( event.getName() );
			}
		}
		else
		{
			getActivity().setTitle( getResources().getString( R.string.activity_feed_title ) );
		}
		Notification.registerStateChangeObserver( this );
		updateFloatingActionButton();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ElevationUtility.setToolbarElevation( getActivity(), true );
		Notification.unregisterStateChangeObserver( this );
	}

	@Override
	protected void updateTheme()
	{
		AViewController host = (AViewController) getActivity();

		if ( host != null )
		{
			final int appearanceTextColor = host.getActionBarTitleColor();
			final int appearanceBackgroundColor = host.getActionBarBackgroundColor();
			final int selectedTextColor = appearanceTextColor;
			// Unselected tab titles use the action bar title color at 0.7 alpha, and the selected
			// title uses it unchanged.
			int unselectedTextColor = StyleManager.applyAlpha( appearanceTextColor, 0.7f );

			if ( tabs != null )
			{
				tabs.setTabTextColors( unselectedTextColor, selectedTextColor );
				tabs.setBackgroundColor( appearanceBackgroundColor );
			}
		}
	}

	@Override
	public void update( Observable o, Object arg )
	{

	}


	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		if ( tabs != null )
		{
			// The selected tab is read from the TabLayout and not from tabPosition, so it reflects
			// what the user actually sees.
			outState.putInt( "tab_position", tabs.getSelectedTabPosition() );
		}
		outState.putInt( "totalPageCount", totalPageCount );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( tabs != null )
		{
			// The setting is written and saved on a pool thread, with the selected tab passed as
			// the single parameter.
			new AsyncTask<Integer, Void, Void>()
			{
				@Override
				protected Void doInBackground( Integer... params )
				{
					ApplicationSettings.setString( "lastTabViewedInEventCompass", String.valueOf( params[0] ) );
					ApplicationSettings.saveSettings();

					return null;
				}
			}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, tabs.getSelectedTabPosition() );
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and
		// getItemId is not overridden here, so it returns the position; this finds the visible
		// page and forwards the result to it first.
		Fragment fragment = getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + adapter.getItemId( pager.getCurrentItem() ) );

		if ( fragment != null )
		{
			fragment.onActivityResult( requestCode, resultCode, data );
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	private class ActivityFeedPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Fixed at construction, so the layout of the tabs depends on the count alone: 2 gives
		 * feed and notifications, and 3 inserts the social wall at index 1.
		 */
		public final int PAGE_COUNT;
		private Fragment currentFragment;

		public ActivityFeedPagerAdapter( FragmentManager fm, int totalPageCount )
		{
			super( fm );
			PAGE_COUNT = totalPageCount;
		}

		public Fragment getCurrentFragment()
		{
			return currentFragment;
		}

		@Override
		public int getCount()
		{
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem( int position )
		{
			// With PAGE_COUNT 2, the middle branch is never reached, so a SocialWallFragment is
			// created only when there are three pages.
			if ( position == 0 )
			{
				return new ActivityFeedFragment();
			}
			else if ( position == PAGE_COUNT - 1 )
			{
				return new NotificationsFragment();
			}
			else
			{
				return new SocialWallFragment();
			}
		}

		@Override
		public CharSequence getPageTitle( int position )
		{
			if ( position == 0 )
			{
				return ApplicationDelegate.getContext().getString( R.string.activity_feed_event_feed_title );
			}
			else if ( position == PAGE_COUNT - 1 )
			{
				return ApplicationDelegate.getContext().getString( R.string.activity_feed_notifications_title );
			}
			else
			{
				return ApplicationDelegate.getContext().getString( R.string.activity_feed_social_wall_title );
			}
		}

		@Override
		public void setPrimaryItem( ViewGroup container, int position, Object object )
		{
			// The primary item is set repeatedly during layout and scrolling, so the player action
			// and the analytics page view fire only when the primary fragment actually changes.
			if ( getCurrentFragment() != object )
			{
				currentFragment = ( (Fragment) object );
				if ( getActivity() instanceof GuideActivity )
				{
					if ( currentFragment instanceof ActivityFeedFragment )
					{
						if ( position == 0 )
						{
							( (GuideActivity) getActivity() )
									.registerPlayerAction( PlayerAction.TriggerName.VIEW_ACTIVITY_FEED );
						}
					}
				}
				TrackedParameterMap paramMap = new TrackedParameterMap();
				String title;
				// Page 0 is reported with the "all activity" title, not its tab title; other pages
				// use their tab title, for example "<activity feed> > <notifications title>".
				if ( position == 0 )
				{
					title = String.format( "%s > %s",
							getResources().getString( R.string.side_nav_my_items_activity_feed ), getResources().getString( R.string.activity_feed_all_activity_title ) );
				}
				else
				{
					title = String.format( "%s > %s",
							getResources().getString( R.string.side_nav_my_items_activity_feed ), getPageTitle( position ) );
				}

				paramMap.put( TrackedParameterType.VIEW_TITLE, title );
				AnalyticsEngine.pageViewed( TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(),
						paramMap );
			}
			super.setPrimaryItem( container, position, object );
		}

	}
}
