/*
 * Shows one session's Live Q&A moderator web page in a WebView, with pull-to-refresh and a refresh
 * menu item. onCreate reads the session OID from the intent extras and returns early if it is
 * missing or the device is offline. Otherwise it configures the WebView and loads the moderator
 * URL only when the URL, the user's access token and the selected event OID are all non-empty.
 * ModeratorWebViewClient keeps navigation on the moderator host and toggles the page, progress
 * bar, spinner and refresh item around each load. Both refresh paths log an analytics action and
 * then call reloadPage.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserAccessTokenBridge;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

public class SessionLiveQAModeratorAccessActivity extends BaseToolbarActivity {

    /**
     * Read from the "session_oid" extra and used for the URL path, the host check and analytics;
     * stays null if onCreate returns early, yet onStart still runs and tracks it.
     */
    private String sessionOid;

    /**
     * Held so the page client can disable and re-enable the refresh item; null until the menu is
     * created, hence the checks before each use.
     */
    private Menu optionsMenu;
    private ProgressBar progressBar;
    /**
     * Assigned only in initSwipeRefresh, so it stays null when onCreate returns before that;
     * reloadPage checks for null.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intentData = getIntent().getExtras();
        // Returning here skips the title, WebView setup and field assignment, leaving only the
        // bare layout.
        if (intentData == null) { // No Session Data, nothing to show.
            return;
        }

        this.sessionOid = intentData.getString("session_oid");

        // ensure session OID is valid.
        if (sessionOid == null) {
            return;
        }

        this.setTitle(R.string.live_q_a_moderator_view_title);
        showUpButton();

        // Show SimpleAlertDialog and do no work if not connected.
        if (!NetworkAvailabilityCheck.isOnline()) {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(this);
            return;
        }

        // Runs before the WebView is set up because the page client reads
        // swipeRefreshLayout.isRefreshing().
        initSwipeRefresh();

        // Setup up WebView
        final WebView webView = (WebView) findViewById(R.id.moderator_external_web_page);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //enable Javascript
        webSettings.setDomStorageEnabled(true); // necessary for localStorage in WebView
        webSettings.setAllowFileAccess(true); //enable file access
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // never load from cache
        webSettings.setAppCacheEnabled(false); // don't enable app cache

        // Use Software View.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Set custom WebViewClient to handle displaying the WebView.
        webView.setWebViewClient(new ModeratorWebViewClient());

        // Get moderator webview url
        final String url = getModeratorWebViewUrl(sessionOid);

        // Get logged-in User's access token
        final String accessToken = User.getInstance().getAccessToken();
        final String eventOid = Event.getSelectedEventOid();

        // Exposes the user's access token and event data to the page's JavaScript.
        webView.addJavascriptInterface(new UserAccessTokenBridge(), "AndroidBridge");

        // If any value is empty, nothing loads. For example, with no authenticated user the URL is
        // null and the WebView stays blank with no progress shown.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(eventOid)) {
            webView.loadUrl(url);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }


    // Inflate the menu to use in the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so ModeratorWebViewClient can find the refresh item later.
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.live_qa_moderator_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        TrackedParameterMap trackedParams = new TrackedParameterMap();
        // The title is the moderator view title unless onCreate returned before setting it.
        trackedParams.put(TrackedParameterType.VIEW_TITLE, getTitle());
        trackedParams.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        trackedParams.put(TrackedParameterType.ENTITY_RECORD_OID, sessionOid);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIVE_QA, null, null, trackedParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Other ids, such as the up button, fall through to the base class.
        switch (menuItemId) {
            case R.id.action_refresh_moderator_view:
                logLiveQARefreshAction(TrackedParameterValue.LIVE_QA_ACTION_TAP_TO_REFRESH);
                reloadPage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null callback means the cookies are removed without notice of completion.
        CookieManager.getInstance().removeAllCookies(null);

        WebView webView = (WebView) findViewById(R.id.moderator_external_web_page);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Returns null when no user is authenticated; otherwise the moderator web view base URL with
     * the OID appended as a path segment. The page client calls this again on every navigation.
     */
    String getModeratorWebViewUrl(String oid) {
        if (!AuthenticationHelper.isAuthenticated()) { // No authenticated user.
            return null;
        }

        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_MODERATOR_WEBVIEW);
        uriBuilder.appendPath(oid);

        return uriBuilder.toString();
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.webview_swipe_refresh);
        // The gesture starts the spinner; setting it explicitly keeps it shown until
        // onPageFinished or the offline branch of reloadPage clears it.
        SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
            // begin refresh
            logLiveQARefreshAction(TrackedParameterValue.LIVE_QA_ACTION_PULL_TO_REFRESH);
            swipeRefreshLayout.setRefreshing(true);
            reloadPage();
        };

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    private void reloadPage() {
        // When offline, no load will finish to clear the spinner, so it is stopped here after the
        // dialog is shown.
        if (!NetworkAvailabilityCheck.isOnline()) {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(this);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        WebView webView = (WebView) findViewById(R.id.moderator_external_web_page);
        webView.reload();
    }

    private final class ModeratorWebViewClient extends WebViewClient {

        // Keeps navigation on the moderator page's host; other pages are not loaded.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Recomputed on every navigation. Returning true blocks the load and returning false
            // lets it load in this WebView. Loads are blocked when the user is no longer
            // authenticated, when the target has no host (an opaque URI such as "mailto:x"), or
            // when the host differs ignoring case. For example, with moderator host example.com,
            // EXAMPLE.com/page loads and other.com/page is blocked.
            String moderatorUrl = getModeratorWebViewUrl(sessionOid);
            String host = Uri.parse(url).getHost();
            return moderatorUrl == null || host == null
                    || !host.equalsIgnoreCase(Uri.parse(moderatorUrl).getHost());
        }

        // Shows loading progress bar and disables the refresh menu option.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden while loading and shown again in onPageFinished, so partially rendered pages
            // are never visible.
            view.setVisibility(View.INVISIBLE);

            // Skips the progress bar during pull-to-refresh so only the swipe spinner shows.
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (optionsMenu != null) {
                MenuItem menuItem = optionsMenu.findItem(R.id.action_refresh_moderator_view);
                if (menuItem != null) {
                    menuItem.setEnabled(false);
                }
            }
        }

        // Shows WebView and hide loading progress bar. Reenable the refresh menu option.
        @Override
        public void onPageFinished(WebView view, String url) {
            view.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            // Clears the spinner whether the load came from the pull gesture or from the menu
            // item.
            swipeRefreshLayout.setRefreshing(false);

            if (optionsMenu != null) {
                MenuItem menuItem = optionsMenu.findItem(R.id.action_refresh_moderator_view);
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                }
            }
        }
    }

    /**
     * Both refresh paths share these parameters and differ only in the ACTION value (tap versus
     * pull).
     */
    private void logLiveQARefreshAction(TrackedParameterValue refreshSource) {
        // Log Live Q&A webview refresh action.
        TrackedParameterMap trackedParams = new TrackedParameterMap();
        trackedParams.put(TrackedParameterType.LIVE_QA_USER_TYPE, TrackedParameterValue.LIVE_QA_USER_TYPE_MODERATOR);
        trackedParams.put(TrackedParameterType.ACTION, refreshSource);
        trackedParams.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        trackedParams.put(TrackedParameterType.ENTITY_RECORD_OID, sessionOid);
        AnalyticsEngine.logAction(TrackedActionType.LIVE_QA_ACTION, trackedParams);
    }

    @Override
    protected int specifyContentViewId() {
        // Its views are moderator_external_web_page, progress_bar and webview_swipe_refresh, which
        // are looked up by id throughout this class.
        return R.layout.view_live_qa_moderator_access;
    }
}
