/*
 * Abstract binding for a More list row that pairs a StyledTintableImageView icon with a title
 * TextView, plus a MoreListItemViewModel in the @Bindable mViewModel field. The constructor only
 * stores the two views it is passed. Storing and applying the model is left to the subclass
 * implementing setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class MoreListItemBinding extends ViewDataBinding {

    // views
    public final com.pelnenix.view.StyledTintableImageView moreListItemIcon;
    public final android.widget.TextView moreListItemTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel mViewModel;

    protected MoreListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTintableImageView moreListItemIcon
        , android.widget.TextView moreListItemTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.moreListItemIcon = moreListItemIcon;
        this.moreListItemTitle = moreListItemTitle;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel);
}
