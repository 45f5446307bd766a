/*
 * Caches the list of viewable launch items and builds one data-bound button view per item. The
 * list is loaded lazily on first read and dropped by clear. Both methods are synchronized on the
 * instance, so a reload cannot interleave with a clear. inflateItem does not touch that cache.
 */
package com.pelnenix.bearing.client.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel;
import com.pelnenix.bearing.databinding.ViewLaunchButtonBinding;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Backing store for the launch buttons.
 */
public class LaunchButtonDataSource {

    private static final String TAG = LaunchButtonDataSource.class.getSimpleName();

    private List<?> launchItems;

    public synchronized void clear() {
        launchItems = null;
    }

    /**
     * Returns the cached list and loads it on first use. If loading throws a NullPointerException,
     * the cache stays null and a new empty list is returned, so the next call tries to load again.
     */
    public synchronized List<?> getLaunchItems() {
        try {
            if (launchItems == null) {
                launchItems = LaunchItem.getAllViewableItems();
            }
        } catch (NullPointerException e) {
            CCLogger.warn(TAG, "Launch items have been cleared and are likely being updated " +
                    "during sync. To prevent an error further up the calling stack, returning an " +
                    "empty list.");
            return new ArrayList<>();
        }

        return launchItems;
    }

    public View inflateItem(LaunchItem item, ViewGroup parent) {
        View view = null;

        // Returns null when item or parent is null. The view is inflated with attachToParent
        // false, so the caller must add it to the parent.
        if (item != null && parent != null) {

            LayoutInflater inf = LayoutInflater.from(parent.getContext());

            ViewLaunchButtonBinding viewModel = DataBindingUtil.inflate(inf,
                    R.layout.view_launch_button, parent, false);

            StyledLaunchButtonViewModel styledLaunchButton = new StyledLaunchButtonViewModel(item);

            // A button is wired to the parent's context only when that context implements
            // View.OnClickListener; otherwise the view is still returned and a warning is logged.
            if (parent.getContext() instanceof View.OnClickListener) {
                styledLaunchButton.setOnClickListener((View.OnClickListener) parent.getContext());
            } else {
                String tag = null;
                if (parent.getContext() != null) {
                    tag = parent.getContext().getClass().toString();
                }
                CCLogger.warn(TAG, "inflateItem", "parent context not onClickListener.  LaunchButton will not be clickable. " +
                        "parent=" + tag);
            }

            viewModel.setViewModel(styledLaunchButton);

            view = viewModel.getRoot();
        }

        return view;
    }
}
