/*
 * Abstract binding for a schedule card that holds a sub-text and a title TextView and a
 * ScheduleViewModel in the @Bindable mViewModel field. The constructor only stores the views it is
 * given. GuideCardScheduleBaseBindingImpl extends it and supplies setViewModel, which fills both
 * views from the model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardScheduleBaseBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardScheduleSubText;
    public final android.widget.TextView guideCardScheduleTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel mViewModel;

    protected GuideCardScheduleBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardScheduleSubText
        , android.widget.TextView guideCardScheduleTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardScheduleSubText = guideCardScheduleSubText;
        this.guideCardScheduleTitle = guideCardScheduleTitle;
    }

    /**
     * In the implementation this stores the model, marks it dirty and requests a rebind, so both
     * TextViews are rewritten on the next bind.
     */
    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel ViewModel);
}
