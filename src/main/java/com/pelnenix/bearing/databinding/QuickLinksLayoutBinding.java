/*
 * Declares the binding for a row of four quick link items inside a LinearLayout, with bindable
 * compact and QuickLinksViewModel values whose setters subclasses implement. The constructor
 * stores the four item bindings and links each one as a contained binding of this row. The
 * container layout is only stored.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel;

public abstract class QuickLinksLayoutBinding extends ViewDataBinding {
    public final QuickLinkItemBinding quickLink1;
    public final QuickLinkItemBinding quickLink2;
    public final QuickLinkItemBinding quickLink3;
    public final QuickLinkItemBinding quickLink4;
    public final android.widget.LinearLayout quickLinks;
    @Bindable
    protected boolean mCompact;
    @Bindable
    protected QuickLinksViewModel mViewModel;
    protected QuickLinksLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , QuickLinkItemBinding quickLink1
        , QuickLinkItemBinding quickLink2
        , QuickLinkItemBinding quickLink3
        , QuickLinkItemBinding quickLink4
        , android.widget.LinearLayout quickLinks
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.quickLink1 = quickLink1;
        // Linking happens here in the base class, so all four items are linked before any subclass
        // constructor body runs.
        setContainedBinding(this.quickLink1);
        this.quickLink2 = quickLink2;
        setContainedBinding(this.quickLink2);
        this.quickLink3 = quickLink3;
        setContainedBinding(this.quickLink3);
        this.quickLink4 = quickLink4;
        setContainedBinding(this.quickLink4);
        this.quickLinks = quickLinks;
    }
    public abstract void setCompact(boolean compact);
    public abstract void setViewModel(QuickLinksViewModel ViewModel);
}
