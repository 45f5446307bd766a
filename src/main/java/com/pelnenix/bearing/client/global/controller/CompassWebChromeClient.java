/*
 * Answers a WebView file chooser request by opening the camera instead of a file picker. The
 * WebView's result callback is handed to the host activity first. The camera intent is started
 * with request code 100, and delivering the result through the stored callback is left to that
 * activity.
 */
package com.pelnenix.bearing.client.global.controller;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.util.CameraHandler;

public class CompassWebChromeClient<T extends FragmentActivity & CompassWebChromeClient.CompassWebChooserCallback> extends WebChromeClient {

    private final T activity;

    public CompassWebChromeClient(T activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        activity.setFilePathCallback(filePathCallback);

        CameraHandler.openCamera(this.activity, new CameraHandler.CameraIntentListener() {
            @Override
            public void onIntentResolved(Intent cameraIntent) {
                if(cameraIntent != null) {
                    activity.startActivityForResult(cameraIntent, 100);

                } else {
                    // With no camera intent, the WebView gets null at once, which ends the chooser
                    // request.
                    filePathCallback.onReceiveValue(null);
                }
            }
        });

        // Returning true tells the WebView that its callback will be invoked.
        return true;

    }

    public interface CompassWebChooserCallback {
        void setFilePathCallback(ValueCallback<Uri[]> filePathCallback);
    }
}
