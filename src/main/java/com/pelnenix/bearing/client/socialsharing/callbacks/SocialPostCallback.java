/*
 * Shows toast feedback for a social post request and reacts when it succeeds. When a request
 * starts, a pending toast is scheduled for THRESHOLD ms later. The hasExceededThreshold flag is
 * shared by that delayed runnable and the finish callbacks, so the pending toast is dropped if the
 * request has already ended. The flag also lets the success toast wait until after a pending toast
 * that was already shown. On success the callback also sends a local broadcast so the feed
 * reloads, and it fires an achievement for photo posts.
 */
package com.pelnenix.bearing.client.socialsharing.callbacks;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class SocialPostCallback implements HttpClientResultCallback {
    private static final String TAG = SocialPostCallback.class.getSimpleName();
    /**
     * Read once when the class loads, so ApplicationDelegate's context must already exist before
     * this class is first used.
     */
    private static final int THRESHOLD = ApplicationDelegate.getContext().getResources().getInteger(R.integer.social_post_callback_threshold);
    private static final int WAIT_FOR_POST_TO_APPEAR = ApplicationDelegate.getContext().getResources().getInteger(R.integer.social_post_callback_wait_for_post_to_appear);
    /**
     * Becomes true once the pending toast has been shown, or once the request ends in success or
     * an upload timeout. The runnable scheduled in displayInProgressStatus reads it on the main
     * thread, which is why it is atomic.
     */
    private AtomicBoolean hasExceededThreshold = new AtomicBoolean(false);
    private boolean hasPhoto;

    public SocialPostCallback(boolean hasPhoto){
        this.hasPhoto = hasPhoto;
    }

    @Override
    public void didStartRequest() {
        displayInProgressStatus();
    }

    @Override
    public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
        // The success toast must run first, because it reads the flag before setting it and the
        // refresh and achievement steps don't depend on it.
        displaySuccessfulStatus();
        refreshActivityFeed();
        triggerAchievement();
    }

    @Override
    public void didFinishWithError(HubError e) {
        displayErrorStatus(e);
    }
    
    private void displayInProgressStatus(){
        ThreadUtil.runOnMainThreadDelayed(() -> {
            // This is checked only when the delay expires, so a request that finished earlier has
            // already set the flag and no pending toast appears.
            if (!hasExceededThreshold.get()) {
                Toast.makeText(ApplicationDelegate.getContext(), R.string.activity_feed_notifications_post_pending, Toast.LENGTH_SHORT).show();
                hasExceededThreshold.set(true);
            }
        }, THRESHOLD);
    }

    private void displayErrorStatus(HubError e) {
        CCLogger.error(TAG, "didFinishWithError", "Photo upload failed " + e);

        // Only upload timeouts show a toast, and other errors are just logged. Setting the flag
        // first keeps a still-scheduled pending toast from appearing after the failure message.
        if(e.getStatusCode() == HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT){
            hasExceededThreshold.set(true);
            ThreadUtil.runOnMainThread(() -> Toast.makeText(ApplicationDelegate.getContext(), R.string.compass_hub_handler_message_image_upload_failed, Toast.LENGTH_SHORT).show());
        }
    }

    /*
     * Post has been shared, based on timeliness we show the success message at one of two times.
     * If message has exceeded threshold, display success message WAIT_FOR_POST_TO_APPEAR after the pending message
     * OR
     * If message has not exceeded threshold, display success message immediately
    */
    private void displaySuccessfulStatus() {
        // The ternary reads the flag before it is set on the next line, so the delay reflects
        // whether the pending toast was already shown.
        ThreadUtil.runOnMainThreadDelayed(() -> Toast.makeText(ApplicationDelegate.getContext(), R.string.activity_feed_notifications_post_shared, Toast.LENGTH_SHORT).show(),
                hasExceededThreshold.get() ? WAIT_FOR_POST_TO_APPEAR : 0); //WAIT_FOR_POST_TO_APPEAR is in Milliseconds
        // This suppresses a pending toast that is still scheduled, so it can't appear after the
        // success message.
        hasExceededThreshold.set(true);
    }

    private void refreshActivityFeed() {
        // Receivers registered with LocalBroadcastManager for this action string are how the
        // activity feed learns to reload.
        Intent intent = new Intent("com.pelnenix.socialPostShared");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    private void triggerAchievement(){
        // The achievement fires only for posts built with a photo, based on the flag given to the
        // constructor.
        if(hasPhoto) {
            BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.ACTIVITY_FEED_POST_PHOTO);
        }
    }
}
