/*
 * Base activity that shows a web page in an embedded WebView. onCreate takes its bundle from the
 * saved state or from the launching intent, sets the title from its "title" entry, builds the web
 * view and then passes the bundle to the subclass through onStartup. With no network, the web view
 * is never set up; an offline alert is shown instead, and its positive button backs out. The
 * nested client sends every navigation through shouldInterceptUrl and drives the progress bar and
 * actionOnSuccess from page events. A file chooser callback is stored until onActivityResult hands
 * it to the camera handler.
 */
package com.pelnenix.bearing.client.global.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.OfflineDialogBuilder;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.view.util.ProgressUtil;

public abstract class BaseWebViewActivity extends BaseToolbarActivity implements CompassWebChromeClient.CompassWebChooserCallback, ManagedPermissionActivity {

    protected static final String TAG = MyAccountController.class.getSimpleName();

    private WebView webView;

    private ProgressBar progressBar;

    private ValueCallback<Uri[]> filePathCallback;

    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.showUpButton();

        Bundle bundle;
        // Saved state wins over the intent. onSaveInstanceState copies the intent extras into it,
        // so the same keys are found after recreation.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        }

        setTitle(bundle);

        // This runs before onStartup so subclasses can load content into the web view there. If
        // the device is offline, the web view field stays null.
        onCreateView();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        themeProgressBar(progressBar);
        onStartup(bundle);
    }

    protected void themeProgressBar(@NonNull final ProgressBar progressBar) {
        ProgressUtil.themeIndeterminateProgressBarWithEventTheme(progressBar);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_external_web_view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Merging every intent extra into the saved state lets onCreate read the title and startup
        // data from either source under the same keys.
        if (outState != null) {
            Bundle instanceExtras = this.getIntent().getExtras();
            if(instanceExtras != null){
                outState.putAll(instanceExtras);
            }
        }
    }

    /**
     * Called last in onCreate with the resolved bundle. The bundle is null when there is no saved
     * state and the intent carries no extras.
     */
    protected abstract void onStartup(Bundle bundle);

    protected void onCreateView() {

        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            OfflineDialogBuilder.defaultOfflineAlert(getSupportFragmentManager())
                    .setDelegate(new AlertDialogFragment.DialogOnClickListener() {
                        public void doPositiveClick(AlertDialogFragment dialog) {
                            onBackPressed();
                        }
                    });

            return;
        }

        webView = (WebView) findViewById(R.id.embedded_web_view);
        // Construct the web settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Caching is turned off here, and onPageFinished also clears the cache, so each page load
        // fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setAllowContentAccess(true);
        // Both clients keep a reference to this activity. The view client calls back into
        // shouldInterceptUrl, the progress methods and actionOnSuccess.
        webView.setWebViewClient(new CompassWebViewClient(this));
        webView.setWebChromeClient(new CompassWebChromeClient<>(this));
    }

    /**
     * Returning true makes the WebView cancel the navigation instead of loading it. By default,
     * every link followed inside the page is therefore blocked, and subclasses return false for
     * URLs that should load in place.
     */
    public boolean shouldInterceptUrl(String url) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is cleared only when the handler reports that it consumed this result, so
        // results for other request codes leave a pending chooser callback in place.
        if (CameraHandler.handleFileChooserActivityResult(this, requestCode, resultCode, data, filePathCallback)) {
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public PermissionManager getPermissionManager() {
        // Created lazily so that permission requests and their results go through one shared
        // manager instance.
        if(permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }

        return permissionManager;
    }

    protected void setTitle(Bundle bundle) {
        if (bundle != null) {
            setTitle(bundle.getString("title"));
        }
    }

    @Override
    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    /**
     * Static nested class that holds the activity explicitly rather than through an implicit outer
     * reference.
     */
    static final class CompassWebViewClient extends WebViewClient {

        private final BaseWebViewActivity activity;

        public CompassWebViewClient(BaseWebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * String overload, used on older platform levels. It makes the same decision as the
         * request-based overload below.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return activity.shouldInterceptUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();
            return activity.shouldInterceptUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipped while the activity is finishing so that a closing screen does not show the
            // progress bar again.
            if (!activity.isFinishing()) {
                activity.startProgress();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The cache is cleared before the finishing check, so it happens even when the
            // activity is closing.
            webView.clearCache(true);
            if (activity.isFinishing()) {
                return;
            }
            activity.actionOnSuccess();
        }

        // Stops the progress bar once the page content becomes visible
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            activity.finishProgress();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

    /**
     * Start the progress bar
     */
    protected void startProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finish the progress bar
     */
    public void finishProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each page finishes loading while the activity is not finishing. It does nothing
     * by default.
     */
    protected void actionOnSuccess() {

    }

    /**
     * Returns null when onCreateView exited early because no network was available.
     */
    public WebView getWebView() {
        return webView;
    }
}
