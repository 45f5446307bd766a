/*
 * Declares the binding for one quick link item: its icon and title views, plus two bindable
 * values, a compact flag and a MoreListItemViewModel. The constructor only stores the two views,
 * and subclasses implement the two setters for the bindable values.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel;

public abstract class QuickLinkItemBinding extends ViewDataBinding {
    public final com.pelnenix.view.StyledTintableImageView quickLinkIcon;
    public final TextView quickLinkTitle;
    @Bindable
    protected boolean mCompact;
    @Bindable
    protected MoreListItemViewModel mViewModel;
    protected QuickLinkItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTintableImageView quickLinkIcon
        , TextView quickLinkTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.quickLinkIcon = quickLinkIcon;
        this.quickLinkTitle = quickLinkTitle;
    }
    public abstract void setCompact(boolean compact);
    public abstract void setViewModel(MoreListItemViewModel ViewModel);
}
