/*
 * Shows the current player's achievement progress for the active event as an expandable list, with
 * profile stats above it. Three cursor loaders (categories, achievements, player progress) query
 * the game content provider filtered by the active event's oid and hand their cursors to one
 * shared adapter; each finished load refreshes the profile stats and resizes the list to its full
 * content height. On start it checks login on a background thread, registers a local broadcast
 * receiver that calls the three loaders again when the user changes, and fetches remote progress
 * unless it is restoring saved list state. A remote failure that marks the game disabled swaps the
 * enabled content for the disabled screen.
 */
package com.pelnenix.bearing.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.icu.text.MessageFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.widget.ExpandableAchievementsAdapter;
import com.pelnenix.view.LoadableImageView;

import java.text.NumberFormat;

public class MyProgressFragment extends BaseGameFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	
	public boolean isLoggedIn = false;
	/**
	 * Resolved once when the class is initialized, so the application context must already be
	 * available at that point.
	 */
	public static final String TITLE = ApplicationDelegate.getContext().getResources().getString(R.string.game_my_progress_title);
	
	/**
	 * A non-null listState means the fragment is being restored; it suppresses auto-expanding the
	 * first group and, unless the game was disabled, the remote fetch in onStart.
	 */
	private Parcelable listState;
	private int listPosition;
	private int itemPosition;
	
	private ExpandableAchievementsAdapter achievementsAdapter;
	private ExpandableListView achievementsList;
	
    private View gameDisabledView;
    private View gameEnabledView;
    /**
     * Boxed and null until restored or set. onStart only unboxes it when listState is non-null,
     * which happens only after restoring from a bundle that also set this flag.
     */
    private Boolean gameDisabled;
    
    private BroadcastReceiver userUpdatedReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_my_progress_layout, container, false);
		achievementsList = (ExpandableListView) view.findViewById(R.id.game_progress_achievements_list);
		// The adapter is created in onCreate, which runs before onCreateView, so it is already
		// non-null here.
		achievementsList.setAdapter(achievementsAdapter);
		
		achievementsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The click listener runs before the group toggles, so the clicked group is passed
				// as the one about to flip. Returning false lets the default expand or collapse go
				// ahead.
				setListViewHeight(parent, groupPosition);
				return false;
			}
		});
		
		gameDisabledView = view.findViewById(R.id.game_disabled_content);
		gameEnabledView = view.findViewById(R.id.game_enabled_content);		
		return view;
	}
	
	/**
	 * Sizes the list to show every row without scrolling. Each group header is measured, and
	 * children are added for groups that will be open after the pending toggle: groups already
	 * expanded other than the given one, plus the given one if it is collapsed. Passing -1
	 * measures the current state. Example: two 50px headers, group 0 collapsed with three 40px
	 * children, group 0 clicked, divider 1 gives 100 + 120 + 1 × (2 + 3) = 225.
	 */
	private void setListViewHeight(ExpandableListView listView, int group) {
	    ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
	    int totalHeight = 0;
	    int totalItems = 0;
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
	    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
	        // A null convertView makes the adapter build a fresh view just for measuring.
	        View groupItem = listAdapter.getGroupView(i, false, null, listView);
	        groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

	        totalHeight += groupItem.getMeasuredHeight();

	        if (((listView.isGroupExpanded(i) && i != group)
	                || (!listView.isGroupExpanded(i) && i == group))
	                ) {
	            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
	                View listItem = listAdapter.getChildView(i, j, false, null, listView);
	                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

	                totalHeight += listItem.getMeasuredHeight();
	                totalItems++;
	            }
	        }
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // One divider is counted per header and per measured child row.
	    int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() + totalItems));
	    
	    if (height < 10) {
            // An empty adapter measures 0, which falls back to a fixed 200px height.
            height = 200;
        }
	    
	    params.height = height;
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the loaders start so their callbacks find an adapter to fill.
		this.achievementsAdapter = new ExpandableAchievementsAdapter(getActivity());
		
		if (savedInstanceState != null) {
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");
			gameDisabled = savedInstanceState.getBoolean("gameDisabled", false);
		}
		
		loadCategories();
		loadAchievements();
		loadPlayerProgress();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		showLoginButton();
		
		registerUserUpdatedReceiver();
		
		// Fetch the remote progress on a fresh start (no saved list state) or when the game was disabled.
		if (listState == null || gameDisabled) {
			loadRemotePlayerProgress();
		}			
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterUserUpdatedReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Boolean.TRUE.equals stores false when the flag was never set.
		outState.putBoolean("gameDisabled", Boolean.TRUE.equals(gameDisabled));
		if (achievementsList != null) {
			outState.putParcelable("listState", achievementsList.onSaveInstanceState());
			outState.putInt("listPosition", achievementsList.getFirstVisiblePosition());
			View item = achievementsList.getChildAt(0);
			// Stores the pixel offset of the first visible row, so setSelectionFromTop can put it
			// back at the same spot. With no child, the offset is 0.
			int offset = (item == null) ? 0 : item.getTop();
			outState.putInt("itemPosition", offset);
		} else {
			// No listState is written here, so a restore sees null and the next start is treated
			// as fresh.
			outState.putInt("listPosition", 0);
			outState.putInt("itemPosition", 0);
		}
	}

	@Override
	String getTitle() {
		return TITLE;
	}
	
	private void registerUserUpdatedReceiver(){
        // A new receiver is created on each start. It is paired with the unregister in onStop,
        // which nulls the field so that a repeated unregister does nothing.
        this.userUpdatedReceiver = new  BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadAchievements();
                loadCategories();
                loadPlayerProgress();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userUpdatedReceiver,
                new IntentFilter("com.pelnenix.userUpdated"));
    }

    /**
     * Unregister the user update broadcast receiver
     */
    private void unregisterUserUpdatedReceiver(){
        if(this.userUpdatedReceiver == null){
            return;
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userUpdatedReceiver);
        this.userUpdatedReceiver = null;
    }
	
	final boolean isLoggedIn() {
		// True if either the local flag or the authentication helper reports a logged-in user.
		return isLoggedIn || AuthenticationHelper.isAuthenticated();
	}
	
	private void showProfile() {
		// Let's get the data required for the profile on the background thread.
		Event activeEvent = ActiveEventHelper.getActiveEvent(this);
		String openEventOid = (activeEvent != null) ? activeEvent.getOid() : null;
		new AsyncTask<String, Void, Void>() {
					
			final LoadableImageView userIcon = (LoadableImageView) findViewById(R.id.game_my_progress_user_icon);
			final TextView userName = (TextView) findViewById(R.id.game_my_progress_user_name);
			final TextView playerPoints = (TextView) findViewById(R.id.game_player_summary_stats_points);
			final TextView playerAchievements = (TextView) findViewById(R.id.game_player_summary_stats_achievements);
			final TextView playerRank = (TextView) findViewById(R.id.game_player_summary_stats_rank);
			final TextView playerCategories = (TextView) findViewById(R.id.game_player_summary_stats_categories);
			
			@Override
			protected Void doInBackground(String... params) {
				// The returned instance is discarded.
				PlayerProfileDataManagerLegacy.getInstance(params[0]);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Picks the user or default profile by whether a current player exists. The
				// missing player is logged as an error only when someone is logged in.
				if (Player.getCurrentPlayer() != null) {
					showUserProfile(userIcon, userName, playerPoints, playerAchievements, playerRank, playerCategories);	
					
				} else {
					if (isLoggedIn()) {
						LogManager.e("Unable to find current player object in users player list.");
					}
					showDefaultProfile(userIcon, userName, playerPoints, playerAchievements, playerRank, playerCategories);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, openEventOid);
	}
	
	final void showUserProfile(LoadableImageView userIcon, TextView userName, TextView playerPoints, TextView playerAchievements, TextView playerRank, TextView playerCategories) {
		userIcon.load(User.getInstance().getUserIcon());
		userName.setText(User.getInstance().getFirstName() + " " + User.getInstance().getLastName());
		userName.setVisibility(View.VISIBLE);
		showStats(playerPoints, playerAchievements, playerRank, playerCategories, false);
	}
	
	final void showDefaultProfile(LoadableImageView userIcon, TextView userName, TextView playerPoints, TextView playerAchievements, TextView playerRank, TextView playerCategories) {
		userIcon.setImageResource(R.drawable.no_profile_image);
		userName.setVisibility(View.GONE);
		showStats(playerPoints, playerAchievements, playerRank, playerCategories, true);
	}
	
	private void showStats(TextView playerPoints, TextView playerAchievements, TextView playerRank, TextView playerCategories, boolean isPlaceholder) {
		// Returns early with no current player, so the stat views keep whatever they last showed.
		// As a result, the default-profile path from showProfile leaves them unchanged.
		Player player = Player.getCurrentPlayer();
		if (player == null || achievementsAdapter == null) {
			return;
		}
		
		// Formatted with the default locale's grouping, e.g. 12345 becomes "12,345" in a US
		// locale.
		String points = NumberFormat.getInstance().format(player.getScore());
		playerPoints.setText(points);
		playerPoints.setContentDescription(getString(R.string.description_accessibility_points, points));
		
		// A rank is shown only for a real profile whose player is visible on the leaderboard.
		// Otherwise the view shows "-" with the unranked description.
		if (!isPlaceholder && player.isVisibleOnLeaderboard()) {
			playerRank.setText(NumberFormat.getInstance().format(player.getRank()));
			// The ordinal pattern turns rank 3 into "3rd" in an English locale for the
			// accessibility text.
			playerRank.setContentDescription(getString(R.string.description_accessibility_rank, MessageFormat.format("{0,ordinal}", player.getRank())));
		} else {
			playerRank.setText("-");
			playerRank.setContentDescription(getString(R.string.description_player_summary_unranked));
		}
		
		ExpandableAchievementsAdapter.Stats stats = achievementsAdapter.getStats();
		playerAchievements.setText(stats.getAchievementsStats());
		playerAchievements.setContentDescription(stats.getAccessibilityAchievments());
		playerCategories.setText(stats.getCategoriesStats());
		playerCategories.setContentDescription(stats.getAccessibilityCategories());
	}
	
	private void showLoginButton() {
		// Login is checked off the main thread, and the profile is loaded only when the result is
		// true.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return isLoggedIn();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showProfile();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void loadCategories() {
		getLoaderManager().initLoader(R.id.cc_game_categories_loader, null, this);
	}
	
	private void loadAchievements() {
		getLoaderManager().initLoader(R.id.cc_game_achievements_loader, null, this);
	}
	
	private void loadPlayerProgress() {
		getLoaderManager().initLoader(R.id.cc_game_player_progress_loader, null, this);
	}
	
	/**
	 * Fetches progress for the opened event. The result is false only when
	 * CustomFormNotPublishedException is thrown, which switches to the disabled screen. Success
	 * and every other exception return true, so progress is shown from local data.
	 */
	private void loadRemotePlayerProgress() {
		new AsyncTask<String, Void, Boolean>() {
			protected Boolean doInBackground(String... params) {
				try{
					CCGameServiceClient.getCurrentPlayerProgress(params[0]);
					return true;
				} catch (CustomFormNotPublishedException e) {
					// Written on the background thread. It is saved in onSaveInstanceState, so a
					// restored fragment fetches again in onStart.
					gameDisabled = true;
					return false;
				} catch (Exception e) {
					LogManager.d("Unable to download player progress data.");
					return true; // Return `true` here to not make more GET requests just because network is not available.
				}
			}	
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showProgress();
				} else {
					showGameDisabledScreen();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OpenedEvent().getOid());
	}
	
	final void showGameDisabledScreen() {
		if (gameDisabledView != null) gameDisabledView.setVisibility(View.VISIBLE);
		if (gameEnabledView != null) gameEnabledView.setVisibility(View.GONE);
	}
	
	final void showProgress() {
        if (gameDisabledView != null) gameDisabledView.setVisibility(View.GONE);
        if (gameEnabledView != null) gameEnabledView.setVisibility(View.VISIBLE);
		if (getLoaderManager() != null) {
			// restartLoader forces a new query so freshly downloaded progress appears. initLoader
			// would reuse the existing loader and its cursor.
			getLoaderManager().restartLoader(R.id.cc_game_player_progress_loader, null, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Event activeEvent = ActiveEventHelper.getActiveEvent(this);
		// All three queries filter on the same active event oid.
		String[] selectionArgs = { (activeEvent == null) ? "" : activeEvent.getOid() };
		
		switch (id) {
		// Categories are sorted by position, achievements by uid, and progress by achievement_uid.
		case R.id.cc_game_categories_loader:
			return new CursorLoader(
					getActivity(), 
					GameContentProvider.getUri("categories"),
					new String[] { "uid", "name", "position" },
					"event_oid = ?",
					selectionArgs,
					"position");
			
		case R.id.cc_game_achievements_loader:
			return new CursorLoader(
					getActivity(), 
					GameContentProvider.getUri("achievements"),
					new String[] { "uid", "points", "name", "category_uid", "position" },
					"event_oid = ?",
					selectionArgs,
					"uid");
			
		case R.id.cc_game_player_progress_loader:
			return new CursorLoader(
					getActivity(), 
					GameContentProvider.getUri("player_progress"),
					new String[] { "achievement_uid", "total", "completed" },
					"event_oid = ?",
					selectionArgs,
					"achievement_uid");
		}
		// An unknown loader id yields no loader.
		return null;
	}	
		
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is ignored, so the adapter keeps its previous data.
		if (achievementsAdapter != null && data != null) {			
			switch (loader.getId()) {
			case R.id.cc_game_categories_loader:
				achievementsAdapter.setCategoriesCursor(data);
				// Only a fresh display opens the first category automatically. A restore relies on
				// the saved list state instead.
				if (listState == null) {
					if (data != null && data.getCount() > 0) {
						achievementsList.expandGroup(0);
					}
				}
				break;
				
			case R.id.cc_game_achievements_loader:
				achievementsAdapter.setAchievementsCursor(data);
				break;
				
			case R.id.cc_game_player_progress_loader:
				achievementsAdapter.setPlayerProgressCursor(data);
				break;
			}
			
			// The stats come from the adapter, so the profile is refreshed after each of the three
			// loads.
			showProfile();
			
			// listState is never cleared, so every later load also jumps back to the saved scroll
			// position.
			if (listState != null) {
				achievementsList.onRestoreInstanceState(listState);
				achievementsList.setSelectionFromTop(listPosition, itemPosition);	
		    }
			// -1 matches no group, so the height reflects the current expansion without a pending
			// toggle.
			setListViewHeight(achievementsList, -1);
		}
	}	
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
