/*
 * Wraps an image view and a progress bar that callers use while an image loads. Both are found
 * among the inflated children by id, and the getters hand them out.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelnenix.bearing.R;

/**
 * A frame holding an image view (id image_view) and the progress bar (id progress_bar) shown while
 * the image loads.
 */
public class PendingImageLayout extends FrameLayout {

    private LoadableImageView imageView;
    private ProgressBar progressBar;

    public PendingImageLayout(Context context) {
        super(context);
    }

    public PendingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here, not in the constructors, because children declared in XML exist
        // only once inflation finishes. Until then, or if the layout has no such child,
        // findViewById gives null and so do the getters.
        imageView = findViewById(R.id.image_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    public LoadableImageView getImageView() {
        return imageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
