/*
 * Shows a toast from any thread by posting its creation to a handler on the main looper, so the
 * Toast is always built and shown there; each show() posts a new runnable, and which constructor
 * was used decides whether the text or the string resource is shown.
 */
package com.pelnenix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A toast that may be shown from any thread: it is shown on the main thread.
 */
public class ThreadSafeToast {

    private final CharSequence text;
    private final int textResId;
    private final int duration;

    public ThreadSafeToast(CharSequence text, int duration) {
        this.text = text;
        this.textResId = 0;
        this.duration = duration;
    }

    public ThreadSafeToast(int textResId, int duration) {
        this.text = null;
        this.textResId = textResId;
        this.duration = duration;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null text selects the resource id, which the second constructor sets while
                // leaving text null.
                if (text != null) {
                    Toast.makeText(ApplicationDelegate.getContext(), text, duration).show();
                } else {
                    Toast.makeText(ApplicationDelegate.getContext(), textResId, duration).show();
                }
            }
        });
    }
}
