/*
 * Declares the abstract binding for a single launch button layout. It exposes no view fields, only
 * the bindable StyledLaunchButtonViewModel, and a subclass must implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ViewLaunchButtonBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel mViewModel;

    protected ViewLaunchButtonBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel ViewModel);
}
