package com.pelnenix.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * Lets the user take a photo or pick an image. The photo is written to a new entry of the media
 * store, whose uri is kept until the result comes back.
 */
public final class CameraHandler {

    private static final String TAG = CameraHandler.class.getSimpleName();

    /**
     * The request code the callers start the camera intent with.
     */
    public static final int REQUEST_CODE = 100;

    private static Uri pendingPhotoUri;

    private CameraHandler() {
    }

    /**
     * Told of the intent to start (for a result) to take or pick an image.
     */
    public interface CameraIntentListener {
        /**
         * @param intent the chooser intent, or null if no app can take or pick an image
         */
        void onIntentResolved(Intent intent);
    }

    /**
     * Builds a chooser between the camera (the photo written to the media store) and the apps that
     * pick an image, and hands it to the listener.
     */
    public static void openCamera(Activity activity, CameraIntentListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pendingPhotoUri = null;
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "photo_" + System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                pendingPhotoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                CCLogger.warn(TAG, "openCamera", "cannot make a media store entry for the photo: " + e.getMessage());
            }
        }

        Intent chooser;
        if (pendingPhotoUri != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser = Intent.createChooser(pickIntent, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        } else if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
            chooser = Intent.createChooser(pickIntent, null);
        } else {
            chooser = null;
        }
        listener.onIntentResolved(chooser);
    }

    /**
     * @return the image picked, or the photo taken; null if the user cancelled
     */
    public static Uri getImage(Activity activity, int resultCode, Intent data) {
        Uri photoUri = pendingPhotoUri;
        pendingPhotoUri = null;
        if (resultCode != Activity.RESULT_OK) {
            if (photoUri != null && activity != null) {
                activity.getContentResolver().delete(photoUri, null, null);
            }
            return null;
        }
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return photoUri;
    }

    /**
     * Hands the image chosen for a web page's file input to its callback.
     *
     * @return true if the result was the camera/chooser's and went to the callback
     */
    public static boolean handleFileChooserActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                                          ValueCallback<Uri[]> filePathCallback) {
        if (requestCode != REQUEST_CODE || filePathCallback == null) {
            return false;
        }
        Uri image = getImage(activity, resultCode, data);
        filePathCallback.onReceiveValue(image != null ? new Uri[]{image} : null);
        return true;
    }
}
