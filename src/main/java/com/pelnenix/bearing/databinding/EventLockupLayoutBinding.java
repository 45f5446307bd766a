/*
 * Declares the binding contract for an event lockup: an icon image view, a title text view and
 * their containing linear layout, plus a bindable EventLockupViewModel that the implementing class
 * reads in its binding pass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class EventLockupLayoutBinding extends ViewDataBinding {


    // views
    public final android.widget.ImageView eventLockupIcon;
    public final android.widget.LinearLayout eventLockupLayout;
    public final android.widget.TextView eventLockupTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel mViewModel;

    protected EventLockupLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView eventLockupIcon
        , android.widget.LinearLayout eventLockupLayout
        , android.widget.TextView eventLockupTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.eventLockupIcon = eventLockupIcon;
        this.eventLockupLayout = eventLockupLayout;
        this.eventLockupTitle = eventLockupTitle;
    }

        /**
         * Implementations store the view model and schedule a rebind that refreshes the icon and
         * title.
         */
        public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel ViewModel);


}
