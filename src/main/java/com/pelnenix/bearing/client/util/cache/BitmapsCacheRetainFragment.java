package com.pelnenix.bearing.client.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A headless fragment retained across configuration changes, under a tag per theme (the event's
 * oid or the app's), that holds a screen's shared bitmap cache so that the bitmaps survive a rotation.
 */
public class BitmapsCacheRetainFragment extends Fragment {

    /**
     * Bitmaps by key, holding at most an eighth of the memory the app may use (counted in kB).
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * @return the cache fragment kept under the tag, added to the fragment manager if there was none
     */
    public static BitmapsCacheRetainFragment findOrCreateRetainFragment(FragmentManager fragmentManager, String tag,
                                                                        Context context) {
        BitmapsCacheRetainFragment fragment = (BitmapsCacheRetainFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new BitmapsCacheRetainFragment();
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
