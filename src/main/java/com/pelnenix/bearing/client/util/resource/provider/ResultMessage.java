package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.Bitmap;

/**
 * A finished download, sent to the UI thread with the decoded bitmap if one was expected.
 */
class ResultMessage {
    LoadableRequest request;
    Bitmap bitmap;
    boolean bitmapExpected = true;
}
