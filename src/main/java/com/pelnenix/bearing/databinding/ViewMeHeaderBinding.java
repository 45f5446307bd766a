/*
 * Declares the toolbar, icon and text views and the header view model of a bound header layout.
 * The binding itself is left to a subclass, since setViewModel is abstract. The constructor hands
 * the binding component, root and count of watched fields to ViewDataBinding and stores the three
 * views in the order given.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ViewMeHeaderBinding extends ViewDataBinding {

    // views
    public final androidx.appcompat.widget.Toolbar ccUserToolbar;
    public final com.pelnenix.view.RoundedLoadableImageView meHeaderIcon;
    public final android.widget.TextView meHeaderText;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel mViewModel;

    protected ViewMeHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.Toolbar ccUserToolbar
        , com.pelnenix.view.RoundedLoadableImageView meHeaderIcon
        , android.widget.TextView meHeaderText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ccUserToolbar = ccUserToolbar;
        this.meHeaderIcon = meHeaderIcon;
        this.meHeaderText = meHeaderText;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel ViewModel);

    /**
     * Returns the model as last stored by the subclass's setViewModel, or null before any is set.
     */
    public com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel getViewModel() {
        return mViewModel;
    }
}
