/*
 * Builds the account side-navigation screen: a header showing the signed-in user's name, avatar
 * and data-center notice, above a list of actions chosen by sign-in state, device type and the
 * "login_update" feature flag. MyAccountModel decides which rows exist, MyAccountAdapter draws
 * them, and onListItemClick routes a tapped row by matching its title against the same string
 * resources. refresh() rebuilds both the list and the header. It runs on resume, on each
 * "com.pelnenix.userUpdated" local broadcast received between onStart and onStop, and after logout
 * completes. Tapping the avatar five times quickly shows a build-version toast, and a camera
 * result is uploaded as the new avatar.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CleanupLogoutTaskDelegate;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CallbackResponse;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.ErrorTracker;
import com.pelnenix.view.RoundedLoadableImageView;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MyAccountFragment extends ABaseListViewFragment {
    private final static String TAG = MyAccountFragment.class.getSimpleName();
    /**
     * Created lazily by getTapDetector() and kept for the fragment's life, so the tap count
     * survives the listener being set again on every refresh.
     */
    private MultipleTapDetector detector;

    public static class MyAccountItem {

        String title;
        /**
         * -1 is the "no image" sentinel that hasLeftImage() and hasRightImage() test, so a real
         * drawable id must never be -1.
         */
        int imageLeftId = -1, imageRightId = -1;

        boolean hasLeftImage() {
            return imageLeftId != -1;
        }

        boolean hasRightImage() {
            return imageRightId != -1;
        }

        /**
         * Title-only row with no images on either side.
         */
        MyAccountItem(String title) {
            this.title = title;
            imageRightId = -1;
        }

        /**
         * Argument order picks the side: (id, title) puts the drawable on the left, while (title,
         * id) below puts it on the right.
         */
        MyAccountItem(int id, String title) {
            this.imageLeftId = id;
            this.title = title;
            imageRightId = -1;
        }

        MyAccountItem(String title, int id) {
            this.title = title;
            this.imageRightId = id;
        }
    }

    /**
     * Fills itself in the constructor, so the rows reflect sign-in state and the feature flag at
     * the moment it is built; a new instance is needed to pick up changes.
     */
    public static class MyAccountModel extends ArrayList<MyAccountItem> {
        public MyAccountModel() {
            super();
            setupItems();
        }

        private boolean showUpdatedLogin() {
            return ApplicationSettings.isFeatureEnabled("login_update");
        }

        private String getString(int res_id) {
            return ApplicationDelegate.getContext().getResources().getString(res_id);
        }

        /**
         * Example: a signed-in phone user with the flag on gets "all events" (arrow) and "log
         * out", which is 2 rows. With the flag off they get events, edit profile, edit photo and
         * log out, which is 4. A signed-out tablet user with the flag on gets only "planner login"
         * with its left icon.
         */
        private void setupItems() {
            if (AuthenticationHelper.isAuthenticated()) {
                if (!ApplicationDelegate.isTablet()) {
                    if (showUpdatedLogin()) {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_all_events), R.drawable.icon_arrow));
                    } else {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_events)));
                    }
                }
                // Profile editing rows appear only without the flag; onListItemClick applies the
                // same flag check before acting on them.
                if (!showUpdatedLogin()) {
                    add(new MyAccountItem(getString(R.string.edit_profile_title)));
                    add(new MyAccountItem(getString(R.string.settings_menu_edit_profile_photo)));
                }
                add(new MyAccountItem(getString(R.string.directory_side_nav_log_out)));
            } else {
                if (showUpdatedLogin()) {
                    if (!ApplicationDelegate.isTablet()) {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_all_events), R.drawable.icon_arrow));
                    }
                    add(new MyAccountItem(R.drawable.icon_planner_login, getString(R.string.directory_side_nav_planner_login)));
                } else {
                    if (!ApplicationDelegate.isTablet())
                        add(new MyAccountItem(getString(R.string.directory_side_nav_events)));
                    add(new MyAccountItem(getString(R.string.login_title)));
                }
            }
        }

        /**
         * Hides ArrayList's no-argument toArray so the adapter receives a typed MyAccountItem[]
         * sized to the current list.
         */
        public MyAccountItem[] toArray() {
            return this.toArray(new MyAccountItem[this.size()]);
        }
    }

    /**
     * Caches the three child views on each row via setTag so recycled rows skip findViewById.
     */
    static class MyAccountItemViewHolder {
        ImageView leftImageView;
        TextView titleView;
        ImageView rightImageView;
    }

    static class MyAccountAdapter extends ArrayAdapter<MyAccountItem> {
        public MyAccountAdapter(Context context, MyAccountModel items) {
            super(context, R.layout.list_item_my_account, items.toArray());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAccountItemViewHolder holder;

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder attached; otherwise the holder stored earlier is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_account, parent, false);
                holder = new MyAccountItemViewHolder();
                holder.leftImageView = (ImageView) convertView.findViewById(R.id.list_item_image_left);
                holder.titleView = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.rightImageView = (ImageView) convertView.findViewById(R.id.list_item_image_right);
                convertView.setTag(holder);
            } else {
                holder = (MyAccountItemViewHolder) convertView.getTag();
            }
            MyAccountItem item = getItem(position);
            // Both branches set visibility because a recycled row may still show an image from the
            // item it displayed before.
            if (item.hasLeftImage()) {
                holder.leftImageView.setImageDrawable(getContext().getResources().getDrawable(item.imageLeftId));
                holder.leftImageView.setVisibility(View.VISIBLE);
            } else {
                holder.leftImageView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);
            if (item.hasRightImage()) {
                holder.rightImageView.setImageDrawable(getContext().getResources().getDrawable(item.imageRightId));
                holder.rightImageView.setVisibility(View.VISIBLE);
            } else {
                holder.rightImageView.setVisibility(View.GONE);
            }
            // Put content description on the row for accessibility support.
            convertView.setContentDescription(item.title);
            return convertView;
        }
    }

    /**
     * Built once and reused, so unregisterReceiver() removes the same instance that was
     * registered.
     */
    BroadcastReceiver receiver;

    private IntentFilter getUserUpdatedFilter() {
        return new IntentFilter("com.pelnenix.userUpdated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_my_account;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so user-updated broadcasts refresh the
        // screen only while it is started.
        registerUserUpdateReceiver();
        setupDataSourceWithParameters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds list and header on each resume, so sign-in changes made in another screen show
        // up on return.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows carry no ids, so dispatch relies on the title equalling the exact string resource
        // used in setupItems; renaming a string changes both sides together.
        MyAccountItem item = (MyAccountItem) l.getItemAtPosition(position);
        if (getResources().getString(R.string.directory_side_nav_log_out).equals(item.title)) {
            logOut();
        } else if (getResources().getString(R.string.directory_side_nav_planner_login).equals(item.title) ||
                getResources().getString(R.string.login_title).equals(item.title)) {
            logIn();
        } else if (getResources().getString(R.string.edit_profile_title).equals(item.title) && !ApplicationSettings.isFeatureEnabled("login_update")) {
            showProfileSettings();
        } else if (getResources().getString(R.string.directory_side_nav_all_events).equals(item.title) ||
                getResources().getString(R.string.directory_side_nav_events).equals(item.title)) {
            showMyEvents();
        } else if (getResources().getString(R.string.settings_menu_edit_profile_photo).equals(item.title) && !ApplicationSettings.isFeatureEnabled("login_update")) {
            // A null intent means the camera could not be started, and then nothing is launched.
            // The photo returns through onActivityResult under CameraHandler.REQUEST_CODE.
            CameraHandler.openCamera(getActivity(), intent -> {
                if (intent != null) {
                    startActivityForResult(intent, CameraHandler.REQUEST_CODE);
                }
            });
        } else {
            CCLogger.warn(TAG, "onListItemClick button not implemented: " + item);
        }

    }

    @Override
    protected void setupDataSource(Bundle savedInstanceState) {
        // Returns quietly when there is no host activity yet, because the adapter needs a Context.
        if (getActivity() == null) {
            return;
        }
        // Locks on the host activity and skips detached fragments, so the adapter is set only
        // while the fragment is attached.
        synchronized (getActivity()) {
            if (!isDetached()) {
                // A new model each time makes the rows match the current sign-in state and flag.
                MyAccountModel model = new MyAccountModel();
                ListAdapter adapter = new MyAccountAdapter(this.getActivity(), model);
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void setupFastScroll() {
	   /* Don't need to fast scroll for this view. */
    }

    private void registerUserUpdateReceiver() {
        if (receiver == null) {
            // Any matching broadcast triggers a full refresh; the intent's extras are not read.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh();
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, getUserUpdatedFilter());
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void showProfileSettings() {
        new IntentBuilder().showProfileSettings(null, null, getActivity());
    }

    private void logIn() {
        // Offline users get the connectivity dialog and nothing else. An already signed-in user is
        // left as is.
        if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            if (AuthenticationHelper.isAuthenticated())
                return;
            if (ApplicationDelegate.isDataCenterSwitchEnabled()) {
                // With the data-center switch enabled, sign-in starts from the data-center dialog
                // instead of the direct login redirect.
                DataCenterSwitchDialog.newInstance(1).show(getFragmentManager(), null);
            } else {
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                // Phones close the navigation drawer after redirecting; tablets keep it open.
                if (!ApplicationDelegate.isTablet())
                    slideLeft();
            }
        } else {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(getActivity());
        }
    }

    private void logOut() {
        // Refreshes once logout cleanup finishes, so the list switches to signed-out rows and the
        // header hides.
        CleanupLogoutTaskDelegate callback = () -> refresh();
        AuthenticationHelper.logOut(getActivity(), callback);
    }

    private void showMyEvents() {
        if (!ApplicationDelegate.isTablet())
            slideLeft();
    }

    /**
     * Closes the drawer only when the host is EventDirectoryController; any other or missing host
     * is ignored.
     */
    private void slideLeft() {
        if (getActivity() != null && getActivity() instanceof EventDirectoryController) {
            ((EventDirectoryController) getActivity()).closeDrawer();
        }
    }

    private void initHeader() {
        if (getView() == null) {
            //This guy is detached. Don't bother.
            return;
        }
        View header = getView().findViewById(R.id.cc_myaccount_header);
        TextView usernameView = (TextView) getView().findViewById(R.id.cc_my_account_header_title);
        RoundedLoadableImageView userIcon = (RoundedLoadableImageView) getView().findViewById(R.id.cc_my_account_icon_async);
        // Returning the detector's result from the touch listener consumes the DOWN and any UP
        // that completes the fifth tap.
        userIcon.setOnTouchListener((view, event) -> getTapDetector().onTouchEvent(event));
        TextView dataCenterTextView = (TextView) getView().findViewById(R.id.my_account_data_center_notice);
        // Signed-out state hides the header and the data-center notice and clears the name, so a
        // later sign-in starts from an empty header.
        if (!AuthenticationHelper.isAuthenticated()) {
            header.setVisibility(View.GONE);
            dataCenterTextView.setVisibility(View.GONE);
            usernameView.setText(null);
        } else {
            header.setVisibility(View.VISIBLE);
            usernameView.setText(User.getInstance().displayName());
            usernameView.setVisibility(View.VISIBLE);
            // Double-brace initialisation: an anonymous Options subclass sets the round default
            // avatar as the placeholder shown until the URL loads.
            ImageLoader.Options options = new ImageLoader.Options() {{
                placeHolderId = R.drawable.default_avatar_round;
            }};
            ImageLoader.loadImage(userIcon, User.getInstance().getUserIconUrl(), options);
            if (ApplicationDelegate.isDataCenterSwitchEnabled()) {
                // Exactly "eu" selects the EU notice; any other stored value shows the US notice.
                if (PreferencesHelper.getSelectedAppDataCenter().equals("eu")) {
                    dataCenterTextView.setText(R.string.data_center_planner_side_nav_eu_message);
                } else {
                    dataCenterTextView.setText(R.string.data_center_planner_side_nav_us_message);
                }
                dataCenterTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters only in that both read live sign-in state; setupDataSource(null) ignores its
     * bundle.
     */
    public void refresh() {
        setupDataSource(null);
        initHeader();
    }

    static abstract class MultipleTapDetector {
        // Time out after 5x the double tap timeout.
        private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout() * 5;
        private final int tapThreshold;
        private long firstDownTime = 0;
        /**
         * Counts single-pointer UP events since the window opened at firstDownTime; 0 in
         * firstDownTime means no window is open.
         */
        private byte tapCount = 0;

        public MultipleTapDetector(final int tapThreshold) {
            this.tapThreshold = tapThreshold;
        }

        private void reset(final long firstDownTime) {
            this.firstDownTime = firstDownTime;
            tapCount = 0;
        }

        public boolean onTouchEvent(final MotionEvent event) {
            final boolean result;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN opens a new window when none is open or the current one is older than
                    // TIMEOUT. That resets the count and stamps the window with the DOWN time.
                    if (firstDownTime == 0 || event.getEventTime() - firstDownTime > TIMEOUT) {
                        reset(event.getDownTime());
                    }
                    // Returning true on DOWN keeps the following events of the gesture coming to
                    // this listener.
                    result = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A multi-pointer UP closes the window instead of counting, so the next DOWN
                    // restarts the count.
                    if (event.getPointerCount() == 1) {
                        ++tapCount;
                    } else {
                        firstDownTime = 0;
                    }
                    // Example with a 300 ms double-tap timeout: TIMEOUT is 1500 ms, and five
                    // single taps whose last UP lands within 1500 ms of the first DOWN fire the
                    // callback. Clearing firstDownTime then makes the next DOWN begin a fresh
                    // count. After a multi-pointer UP, firstDownTime is 0, so the elapsed time is
                    // huge and this cannot fire.
                    if (tapCount == tapThreshold && (event.getEventTime() - firstDownTime) < TIMEOUT) {
                        onTapThresholdReached();
                        firstDownTime = 0;
                        result = true;
                    } else {
                        result = false;
                    }
                    break;
                default:
                    result = false;
            }
            return result;
        }

        public abstract void onTapThresholdReached();
    }

    public MultipleTapDetector getTapDetector() {
        if (detector == null) {
            // Threshold 5 means five quick taps on the avatar show the build-version toast.
            detector = new MultipleTapDetector(5) {
                public void onTapThresholdReached() {
                    ErrorTracker.getBuildVersionToast(MyAccountFragment.this.getActivity()).show();
                }
            };
        }
        return detector;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((ApplicationDelegate) (getActivity().getApplication())).detach(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ApplicationDelegate) (getActivity().getApplication())).attach(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the camera request code are handled; CameraHandler.getImage turns
        // the result into a photo Uri or null.
        if (requestCode == CameraHandler.REQUEST_CODE) {
            uploadProfilePhoto(CameraHandler.getImage(getActivity(), resultCode, data));
        }
    }

    /**
     * Sends the photo taken or picked as the user's avatar, then fetches the user again to show it.
     */
    private void uploadProfilePhoto(Uri photo) {
        // A null Uri or a missing host activity makes this return without uploading.
        if (photo == null || getActivity() == null) {
            return;
        }
        // Try-with-resources closes the photo stream once its bytes are read; the whole image is
        // held in memory as one array before the upload starts.
        try (InputStream in = getActivity().getContentResolver().openInputStream(photo)) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_USER_AVATAR_URL)
                    .appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken()).toString();
            CompassHttpClient.getInstance().uploadJpeg(url, ByteStreams.toByteArray(in), null, new HttpClientResultCallback<CallbackResponse>() {
                public void didStartRequest() {
                }

                public void didFinishRequest(int statusCode, HttpHeaders headers, CallbackResponse result) {
                    // On success the user is fetched again so the stored avatar URL is updated;
                    // the header shows it on the next refresh.
                    User.getInstance().updateSynchronously();
                }

                public void didFinishWithError(HubError error) {
                    // Failure is only logged; the user sees no message and the old avatar stays.
                    CCLogger.warn(TAG, "uploadProfilePhoto", "Upload failed: " + error.getHubErrorMessage());
                }
            });
        } catch (IOException e) {
            // An unreadable photo is logged and no request is sent.
            CCLogger.error(TAG, "uploadProfilePhoto", "Cannot read the photo", e);
        }
    }
}
