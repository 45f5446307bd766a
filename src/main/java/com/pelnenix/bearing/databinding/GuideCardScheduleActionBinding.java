/*
 * Holds the description, heading, icon and action-text views of a schedule-action row plus the
 * ScheduleActionViewModel that feeds them. The views are passed in once and kept final; a subclass
 * implements setViewModel and the binding pass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardScheduleActionBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardScheduleActionDescription;
    public final android.widget.TextView guideCardScheduleActionHeading;
    public final android.widget.ImageView guideCardScheduleActionIcon;
    public final android.widget.TextView guideCardScheduleActionText;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel mViewModel;

    /**
     * Three of the four parameters are TextViews, so a caller must keep this exact order; a swap
     * still compiles but shows text in the wrong place.
     */
    protected GuideCardScheduleActionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardScheduleActionDescription
        , android.widget.TextView guideCardScheduleActionHeading
        , android.widget.ImageView guideCardScheduleActionIcon
        , android.widget.TextView guideCardScheduleActionText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardScheduleActionDescription = guideCardScheduleActionDescription;
        this.guideCardScheduleActionHeading = guideCardScheduleActionHeading;
        this.guideCardScheduleActionIcon = guideCardScheduleActionIcon;
        this.guideCardScheduleActionText = guideCardScheduleActionText;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel ViewModel);
}
