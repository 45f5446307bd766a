/*
 * Declares the abstract binding for the event guide screen. It holds final references to the app
 * bar, the collapsing toolbar, the coordinator container, the swipe-to-refresh container, the
 * recycler list, the banner layout and an included quick-links binding, plus the bindable
 * GuideViewModel slot. A concrete subclass locates these views, passes them to the constructor
 * once, and must implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class NaxGuideLayoutBinding extends ViewDataBinding {

    // views
    public final com.google.android.material.appbar.AppBarLayout appbar;
    public final android.widget.LinearLayout appbarExpandedContent;
    public final com.pelnenix.view.StyledLinearLayout appbarExtraMargin;
    public final com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mainContent;
    public final com.pelnenix.bearing.databinding.QuickLinksLayoutBinding quickLinksCollapsed;
    public final androidx.appcompat.widget.Toolbar quickLinksToolbar;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final android.widget.LinearLayout smLayoutBanner;
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshContainer;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel mViewModel;

    /**
     * The superclass receives the binding component, the root view and the count of observable
     * slots the subclass will register through updateRegistration. Every view reference is then
     * fixed for the binding's lifetime.
     */
    protected NaxGuideLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appbar
        , android.widget.LinearLayout appbarExpandedContent
        , com.pelnenix.view.StyledLinearLayout appbarExtraMargin
        , com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar
        , androidx.coordinatorlayout.widget.CoordinatorLayout mainContent
        , com.pelnenix.bearing.databinding.QuickLinksLayoutBinding quickLinksCollapsed
        , androidx.appcompat.widget.Toolbar quickLinksToolbar
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.LinearLayout smLayoutBanner
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.appbarExpandedContent = appbarExpandedContent;
        this.appbarExtraMargin = appbarExtraMargin;
        this.collapsingToolbar = collapsingToolbar;
        this.mainContent = mainContent;
        this.quickLinksCollapsed = quickLinksCollapsed;
        // Marks the included quick-links binding as contained by this one, so its rebind requests
        // are routed through this binding. It runs after the field is assigned because it reads
        // that field.
        setContainedBinding(this.quickLinksCollapsed);
        this.quickLinksToolbar = quickLinksToolbar;
        this.recyclerView = recyclerView;
        this.smLayoutBanner = smLayoutBanner;
        this.swipeRefreshContainer = swipeRefreshContainer;
    }

    /**
     * Subclasses implement this. mViewModel is the only bindable variable this class declares.
     */
    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel ViewModel);
}
