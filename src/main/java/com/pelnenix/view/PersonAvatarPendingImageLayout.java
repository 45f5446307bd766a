/*
 * Adds a text view for a person's initials to the pending image frame, beside the inherited image
 * view and progress bar. It is found by id once inflation finishes.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * A person's avatar: the image, or the person's initials (id default_person_initials) when there is none.
 */
public class PersonAvatarPendingImageLayout extends PendingImageLayout {

    private TextView initialsTextView;

    public PersonAvatarPendingImageLayout(Context context) {
        super(context);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The superclass lookup has to run first so the image view and progress bar are set too.
        // The initials view stays null if the layout has no child with that id.
        super.onFinishInflate();
        initialsTextView = findViewById(R.id.default_person_initials);
    }

    public TextView getInitialsTextView() {
        return initialsTextView;
    }
}
