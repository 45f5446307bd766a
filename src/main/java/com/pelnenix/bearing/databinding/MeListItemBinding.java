/*
 * Abstract binding for a Me list row with a badge TextView, a StyledImageView icon and a title
 * TextView, plus a MeListItemViewModel held in the @Bindable mViewModel field. The constructor
 * stores the three views in the order given. Storing the model and applying it to the views is
 * left to the subclass that implements setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class MeListItemBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView meListItemBadge;
    public final com.pelnenix.view.StyledImageView meListItemIcon;
    public final android.widget.TextView meListItemTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel mViewModel;

    protected MeListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView meListItemBadge
        , com.pelnenix.view.StyledImageView meListItemIcon
        , android.widget.TextView meListItemTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.meListItemBadge = meListItemBadge;
        this.meListItemIcon = meListItemIcon;
        this.meListItemTitle = meListItemTitle;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel ViewModel);
}
