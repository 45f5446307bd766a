/*
 * Hosts the event schedule as a swipeable tab strip, with one child fragment per tab, and keeps
 * the floating add button, the activity title, the activity intent data and an invitations badge
 * in step with the selected page. initTabs builds the adapter from the selected event and picks
 * the starting tab from saved state, then from the arguments, then from a stored setting, before
 * wiring the listeners and calling updateTabs. onStart registers a content observer and a local
 * receiver, and onStop removes them. The observer refreshes the badge count on a background task,
 * and the receiver re-evaluates the add button. onPause stores the selected tab position for the
 * event in the background.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment;
import com.pelnenix.bearing.client.eventguide.schedule.tabs.ScheduleTabsViewModel;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.StyledFloatingActionButton;
import com.pelnenix.view.StyledTabLayout;
import com.pelnenix.view.util.StyleManager;
import com.google.android.material.tabs.TabLayout;
import com.readystatesoftware.viewbadger.BadgeView;

  public class ScheduleTabsFragment extends ThemeUpdateableFragment {

  private static final String TAG = ScheduleTabsFragment.class.getSimpleName();

  // Marks the absence of a tab index.
  private static final int NO_TAB = -2;
  /**
   * Key of the EventSetting row that holds the last selected tab position. The value is a
   * position, not a tab id.
   */
  private static final String LAST_TAB_VIEW_NAX_SETTING_KEY = "lastTabViewedInSchedule";
  private static final float FADED_TAB_ALPHA = 0.7F;
  private static final int BADGE_MARGIN = 15;

  public ViewPager pager;
  public StyledTabLayout tabLayout;
  public StyledFloatingActionButton fab;

  private SchedulePagerAdapter pagerAdapter;

  private ContentObserver contentObserver;

  private BroadcastReceiver receiver;

  /**
   * Created by initBadger when an invitations tab exists. It is nulled in onDestroyView so pending
   * badge updates stop touching a dead view.
   */
  BadgeView notificationBadger;

  /**
   * Copy of the pager position taken in onDestroyView, kept so the tab can still be saved when the
   * pager is null.
   */
  int tabForSaveInstanceState = NO_TAB;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.view_schedule_tabs_fragment, container, false);

    pager = (ViewPager) view.findViewById(R.id.pager);
    // With a limit of 2, up to two pages on each side of the current one stay attached, so a
    // three-tab schedule never recreates its pages while swiping.
    pager.setOffscreenPageLimit(2);

    tabLayout = (StyledTabLayout) view.findViewById(android.R.id.tabhost);

    fab = (StyledFloatingActionButton) view.findViewById(R.id.list_floating_action_button);
    fab.setOnClickListener(clickedView -> {
      ScheduleTab tab = getCurrentTab();
      // The add button also receives clicks on tabs that do not support it, so the click is
      // checked again here before starting an appointment.
      if (tab.isAddButtonSupported()) {
        AppointmentRequirements.handleAppointmentCreationRequest(tab.getNxUrl());
      }
    });

    initTabs(savedInstanceState);
    return view;
  }

  @Override public void onPause() {
    super.onPause();

    // The position is read on the main thread and passed as the task parameter, because the
    // background thread must not touch the tab layout.
    if (Event.isNAXEventSelected() && tabLayout != null) {
      new AsyncTask<Integer, Void, Void>() {
        @Override protected Void doInBackground(Integer... params) {
          EventSetting eventSetting = SyncObject.findFirstByOid(EventSetting.class, LAST_TAB_VIEW_NAX_SETTING_KEY);
          // Upserts the single setting row: it reuses the existing row when found, or else creates
          // one, and then sets its oid so the next lookup finds it.
          if (eventSetting == null) eventSetting = new EventSetting();
          eventSetting.setOid(LAST_TAB_VIEW_NAX_SETTING_KEY);
          eventSetting.setSettingValue(String.valueOf(params[0]));
          eventSetting.save();
          return null;
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabLayout.getSelectedTabPosition());
    }
  }

  @Override public void onStart() {
    super.onStart();
    // The toolbar loses its elevation while this fragment is started, so the tab strip appears
    // joined to it. onStop restores it in the reverse order of onStart.
    ElevationUtility.setToolbarElevation(getActivity(), false);
    registerBroadcastReceiver();
    updateNotificationsBadgeCount();
  }

  @Override public void onStop() {
    super.onStop();
    unregisterBroadcastReceiver();
    ElevationUtility.setToolbarElevation(getActivity(), true);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    if (pager != null) {
      tabForSaveInstanceState = pager.getCurrentItem();
    }
    notificationBadger = null;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pager != null) {
      // The tab id is stored rather than the position, so initTabs maps it back through
      // getTabIndex even if the tab list has changed order.
      outState.putInt("tab", pagerAdapter.viewModel.getTab(pager.getCurrentItem()).getTabId());
    } else if (tabForSaveInstanceState != NO_TAB) {
      outState.putInt("tab", pagerAdapter.viewModel.getTab(tabForSaveInstanceState).getTabId());
    }
  }

  private void initTabs(Bundle savedInstanceState) {
    Event selectedEvent = Event.getSelectedEvent();
    // Without a selected event no tabs can be built, so the host activity is closed and the
    // adapter stays unset.
    if (selectedEvent == null) {
      Activity activity = getActivity();
      if (activity != null) {
        activity.finish();
      }
      return;
    }
    pagerAdapter = new SchedulePagerAdapter(selectedEvent, getChildFragmentManager(), getArguments());
    pager.setAdapter(pagerAdapter);
    int tab = 0;
    if (savedInstanceState != null) {
      // Restored state holds a tab id and is converted to an index. The stored setting below
      // already holds an index and is used directly.
      tab = pagerAdapter.viewModel.getTabIndex(savedInstanceState.getInt("tab"));
    } else if (getArguments() != null && getArguments().get("tab") != null) {
      // The "tab" argument may be any type whose string form is an integer, since it is read with
      // get() and parsed from String.valueOf.
      tab = pagerAdapter.viewModel.getTabIndex(Integer.parseInt(String.valueOf(getArguments().get("tab"))));
    } else if (Event.isNAXEventSelected()) {
      String lastTabViewedNAXSetting = EventSetting.settingValueForName(LAST_TAB_VIEW_NAX_SETTING_KEY);
      if (!TextUtils.isEmpty(lastTabViewedNAXSetting)) tab = Integer.parseInt(lastTabViewedNAXSetting);
    }
    int tabCount = pagerAdapter.viewModel.getTabsCount();
    // Clamps a stale index. For example, a stored 3 with only 3 tabs (indexes 0 to 2) falls back
    // to tab 0.
    if (tab >= tabCount) {
      tab = 0;
    }
    ScheduleTab defaultTab = pagerAdapter.viewModel.getTab(tab);
    if (defaultTab != null) {
      if (defaultTab.isAddButtonSupported()) {
        fab.show();
      } else {
        fab.hide();
      }
      pager.setCurrentItem(tab);
    }

    // A lone tab needs no tab strip, so the layout is hidden.
    if (tabCount == 1) {
      tabLayout.setVisibility(View.GONE);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int state) {
        // The add button is hidden while a page moves and is re-decided once the pager is idle on
        // its final page.
        switch (state) {
          case ViewPager.SCROLL_STATE_DRAGGING:
          case ViewPager.SCROLL_STATE_SETTLING:
            fab.hide();
            break;

          case ViewPager.SCROLL_STATE_IDLE:
            if (pagerAdapter.viewModel.getTab(pager.getCurrentItem()).isAddButtonSupported()) {
              fab.show();
            } else {
              fab.hide();
            }
            break;
        }
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        updateTitle();

        // Keep the activity's intent data in line with the selected tab.
        Fragment item =
            getChildFragmentManager().findFragmentByTag(String.format("android:switcher:%d:%d",
                pager.getId(), pagerAdapter.getItemId(pager.getCurrentItem())));
        if (item instanceof MultiDaysScheduleListFragment || item instanceof InvitationsFragment) {
          Intent intent = item.getActivity().getIntent();
          Uri uri = Uri.parse(pagerAdapter.getNxUrl(position));
          intent.setData(uri);
          item.getActivity().setIntent(intent);
        }

        if (pagerAdapter.viewModel.getTab(position).isAddButtonSupported()) {
          fab.show();
        } else {
          fab.hide();
        }
      }
    };

    // Called once here because onPageSelected does not fire for the item set before the listener
    // is added.
    updateTitle();
    pager.addOnPageChangeListener(pageChangeListener);

    // Tab labels come from the adapter's getPageTitle, so the adapter must be set before this
    // call.
    tabLayout.setupWithViewPager(pager);

    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    // Runs after setupWithViewPager so the tabs exist when initBadger looks up the invitations
    // tab.
    updateTabs();
  }

  private void updateTitle() {
    final ScheduleTab tab = getCurrentTab();

    // The schedule tab gets its own activity title. Every other tab reuses its tab title.
    if (tab.tabId == R.id.schedule_tab) {
      getActivity().setTitle(R.string.schedule_schedule_tab_title);
    } else {
      getActivity().setTitle(tab.getTitleId());
    }
  }

  private ScheduleTab getCurrentTab() {
    return pagerAdapter.viewModel.getTab(pager.getCurrentItem());
  }

  /**
   * Registers the invitation content observer and the user-changed receiver.
   */
  private void registerBroadcastReceiver() {
    // One observer instance is created and reused, so the single unregister call in
    // unregisterBroadcastReceiver removes it from both URIs.
    if (contentObserver == null) {
      contentObserver = new ContentObserver(null) {
        @Override public void onChange(boolean selfChange, Uri uri) {
          super.onChange(selfChange, uri);
          updateNotificationsBadgeCount();
        }
      };
    }

    final Event activeEvent = ActiveEventHelper.getActiveEvent(this);
    Uri uri = EventContentProvider.buildListUri(activeEvent, "invitations").build();
    Uri uri2 = EventContentProvider.buildEntityUri(activeEvent, "schedule-item-invitees").build();

    // Each URI is observed only when it has an authority, since the event's provider URIs may be
    // built without one.
    if (uri.getAuthority() != null) {
      getActivity().getContentResolver()
          .registerContentObserver(uri, false, contentObserver);
    }
    if (uri2.getAuthority() != null) {
      getActivity().getContentResolver()
          .registerContentObserver(uri2, false, contentObserver);
    }

    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          configureFabVisibility();
        }
      };
    }

    IntentFilter filter = new IntentFilter();
    // A user change can alter whether tabs allow adding, so the receiver only re-decides the add
    // button's visibility.
    filter.addAction("com.pelnenix.userChanged");

    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(receiver, filter);
  }

  protected void configureFabVisibility() {
    if (pagerAdapter.viewModel.getTab(pager.getCurrentItem()).isAddButtonSupported()) {
      fab.show();
    } else {
      fab.hide();
    }
  }

  public void updateNotificationsBadgeCount() {
    // No badge means there is no invitations tab, or the view is gone, so no count query is run.
    if (notificationBadger == null) {
      return;
    }
    new AsyncTask<Void, Void, Integer>() {
      @Override protected Integer doInBackground(Void... params) {
        final Event activeEvent = ActiveEventHelper.getActiveEvent(ScheduleTabsFragment.this);
        ScheduleService scheduleService = ScheduleService.getInstance(activeEvent);
        return scheduleService.getActiveScheduleNotificationsCount();
      }

      @Override protected void onPostExecute(Integer notificationsCount) {
        // Checked again because onDestroyView may have nulled the badge while the count was
        // loading.
        if (notificationBadger == null) return;
        notificationBadger.setText(String.valueOf(notificationsCount));
        // A count of 0 hides the badge instead of showing "0".
        notificationBadger.setVisibility(notificationsCount > 0 ? View.VISIBLE : View.GONE);
      }
    }.execute();
  }

  @Override protected void updateTheme() {
    updateTabs();
  }

  /**
   * Unregisters the observer and receiver added in registerBroadcastReceiver.
   */
  private void unregisterBroadcastReceiver() {
    getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(receiver);
  }

  protected void updateTabs() {
    // Requires the host activity to be an AViewController, because the colours come from its
    // action bar.
    final int tabIconColorActivated = ((AViewController) getActivity()).getActionBarBackgroundColor();
    final int tabTextColorActivated = ((AViewController) getActivity()).getActionBarTitleColor();
    if (tabLayout == null) return;

    // Unselected tabs use the title colour faded to 70% alpha, and the selected tab uses it at
    // full strength.
    tabLayout.setTabTextColors(
        StyleManager.applyAlpha(tabTextColorActivated, FADED_TAB_ALPHA),
        tabTextColorActivated);

    tabLayout.setBackgroundColor(tabIconColorActivated);
    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.list_section_header_base));

    // The first call builds the badge. Later calls, such as theme updates, only recolour its text.
    if (notificationBadger == null) {
      initBadger(tabTextColorActivated, StyleManager.applyAlpha(tabTextColorActivated, FADED_TAB_ALPHA));
    } else {
      updateTabThemeWithBadge(tabTextColorActivated, StyleManager.applyAlpha(tabTextColorActivated, FADED_TAB_ALPHA));
    }
  }

  private void initBadger(int selectedTextColor, int unselectedTextColor) {
    if (pagerAdapter == null) return;

    // Locates the invitations tab. If it is absent, no custom view or badge is made.
    int mapPosition = pagerAdapter.getTabPosition(R.id.invitations_tab);
    TabLayout.Tab tab = null;
    if (mapPosition != NO_TAB) {
      tab = tabLayout.getTabAt(mapPosition);
    }

    if (tab == null) return;

    TextView target = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.element_tab, tabLayout, false);
    target.setText(getString(R.string.profile_nav_appointments));

    // The custom tab view does not take the tab layout's text colours, so its own selected and
    // unselected colours are set to match them.
    ColorStateList colorStateList = new ColorStateList(
        new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
        new int[]{selectedTextColor, unselectedTextColor}
    );
    target.setTextColor(colorStateList);

    tab.setCustomView(target);

    notificationBadger = new BadgeView(getActivity(), target, true);
    notificationBadger.setBadgeMargin(BADGE_MARGIN);
    notificationBadger.setBadgeBackgroundColor(getResources().getColor(R.color.badge_count_bg));
    notificationBadger.setTextColor(getResources().getColor(R.color.badge_count_text));

    // The BadgeView puts the target inside a new parent container, so that container replaces the
    // bare TextView as the tab's custom view.
    tab.setCustomView(((View) notificationBadger.getParent()));

    // Marks the new container as selected when the invitations tab is already current, so its text
    // starts in the selected colour.
    if (pager != null && pager.getCurrentItem() == mapPosition) {
      ((View) notificationBadger.getParent()).setSelected(true);
    }
  }

  private void updateTabThemeWithBadge(int selectedTextColor, int unselectedTextColor) {
    if (notificationBadger == null) return;

    // The badge target is the TextView made in initBadger, so only its colours need replacing.
    TextView target = (TextView) notificationBadger.getTarget();

    ColorStateList colorStateList = new ColorStateList(
        new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
        new int[]{selectedTextColor, unselectedTextColor}
    );
    target.setTextColor(colorStateList);
  }

  /**
   * Maps pager positions to tabs through ScheduleTabsViewModel, which supplies the count, the
   * titles, the URLs and the id-to-index lookups.
   */
  public static class SchedulePagerAdapter extends FragmentPagerAdapter {

    private ScheduleTabsViewModel viewModel;

    private Fragment currentFragment;
    /**
     * Only filterQueryString is copied from these arguments, and only into the schedule tab's
     * fragment.
     */
    private Bundle args; // Arguments of the hosting fragment.

    public SchedulePagerAdapter(Event event, FragmentManager fm, Bundle args) {
      super(fm);
      this.viewModel = new ScheduleTabsViewModel(event);
      this.args = args;
    }

    private Fragment getCurrentFragment() {
      return currentFragment;
    }

    @Override public CharSequence getPageTitle(int position) {
      ScheduleTab tab = viewModel.getTab(position);
      // The application context is used, so titles resolve even while the adapter has no attached
      // activity.
      return ApplicationDelegate.getContext()
          .getString(tab.getTitleId());
    }

    private String getNxUrl(int position) {
      return viewModel.getTab(position).getNxUrl();
    }

    @Override public Fragment getItem(int position) {
      ScheduleTab tab = viewModel.getTab(position);
      Fragment fragment = null;
      // This local bundle becomes the child fragment's arguments. It shadows the field that holds
      // the host's arguments.
      Bundle args = new Bundle();
      switch (tab.tabId) {
        case R.id.invitations_tab:
          fragment = new InvitationsFragment();
          args.putBoolean("from_schedule", true);
          break;
        case R.id.my_schedule_tab:
          fragment = new MyScheduleListFragment();
          break;
        case R.id.schedule_tab:
          ScheduleListFragment scheduleFragment = new ScheduleListFragment();
          if (this.args != null) {
            args.putString("filterQueryString", this.args.getString("filterQueryString"));
          }
          fragment = scheduleFragment;
          break;
      }
      // A tab id with no case leaves the fragment null, and null is returned without arguments.
      if (fragment != null) fragment.setArguments(args);
      return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Tracks the fragment the pager reports as primary. It is replaced only when a different,
      // non-null object arrives.
      if (object != null && getCurrentFragment() != object) {
        currentFragment = (Fragment) object;
      }
      super.setPrimaryItem(container, position, object);
    }

    @Override public int getCount() {
      return viewModel.getTabs().size();
    }

    /**
     * Returns the index of the tab with the given id.
     *
     * @param tabId tab id.
     * @return tab index, or NO_TAB if there is none
     */
    public int getTabPosition(int tabId) {
      return viewModel.getTabIndex(tabId);
    }

    @Override public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager treat every page as changed on
      // notifyDataSetChanged, so pages are rebuilt for the current tab list.
      return POSITION_NONE;
    }
  }
}
