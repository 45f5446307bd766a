package com.pelnenix.bearing.client.navigation;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeDialogFragment;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

public class DrawerNavigationHelper {

	/**
	 * Implemented by any activity that uses a navigation drawer.
	 * Allows us to close the drawer.
	 */
	public static interface NavigationDrawerCallbacks extends NavigationDrawerActions {
        public void closeDrawer();
    };

	/**
	 * Implemented by any activity that uses a navigation drawer.
	 */
	public static interface NavigationDrawerActions {
        public void setDrawerClosedAction(Runnable r);
    };

	/**
	 * Opens a url from the navigation drawer. Loads it with the
	 * {@link AccessHandler}, or with {@link IntentBuilder} for the home page.
	 *
	 * @param url					our Bearing protocol url that indicates which content to open
	 * @param activity				our activity, used to check if it hosts the navigation drawer
	 * @param launchItem		    the launch item used to navigate
	 *
	 * @return						whether or not the url was opened
	 */
	public static boolean open(String url, FragmentActivity activity, LaunchItem launchItem) {
        AccessHandler accessHandler = (AccessHandler) activity.getSupportFragmentManager().findFragmentByTag("access_handler");

        if (url.startsWith("nx://myBadge") && activity instanceof FragmentActivity) {
            MyBadgeDialogFragment dialog = new MyBadgeDialogFragment();
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "myBadgeDialog");
            return true;
        }

        // if it's a schedule URL, intercept it
        url = NavigatorUrl.interceptScheduleRelatedUrl(url);

        if (url.startsWith("nx://activities")) {
            return NavigationHelper.openWithAccessHandler(accessHandler, url, launchItem);

		} else if (activity instanceof NavigationDrawerCallbacks) {
            AnalyticsEngine.setNextPageViewFromMenu(true);

            if (!url.startsWith("nx://home")) {
                NavigationHelper.openWithAccessHandler(accessHandler, url, launchItem);
            } else {
				Intent intent = (new IntentBuilder()).buildBaseActivityIntentFromNxUrl(activity, url);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
			}

			return true;
		}
		return false;
    }

}
