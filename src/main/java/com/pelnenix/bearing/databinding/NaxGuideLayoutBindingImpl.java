/*
 * Binds the guide screen layout to a GuideViewModel. The constructor maps the inflated view tree
 * into a 13-slot array, keeps the views and nested include bindings from it, and marks everything
 * dirty. Setting the view model, or a change in one of its observed fields, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits and pushes
 * the loading state, the card list and the changed card positions into the recycler view through
 * the binding adapters. Invalidation, the lifecycle owner and each binding pass are passed on to
 * the four nested include bindings.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import com.pelnenix.bearing.R;

public class NaxGuideLayoutBindingImpl extends NaxGuideLayoutBinding {

    /**
     * Describes the included layouts by slot in a 13-slot bindings array. The view in slot 1 hosts
     * the lockup, countdown and quick-links includes at slots 4 to 6, and the view in slot 2 hosts
     * a second quick-links include at slot 7.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout ids to slots 8 to 12 for views found by id rather than by binding tag; these
     * slots supply the app bar, collapsing toolbar, banner, margin and refresh container views.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(1, 
            new String[] {"event_lockup_layout", "event_countdown_layout", "quick_links_layout"},
            new int[] {4, 5, 6},
            new int[] {com.pelnenix.bearing.R.layout.event_lockup_layout, com.pelnenix.bearing.R.layout.event_countdown_layout, com.pelnenix.bearing.R.layout.quick_links_layout});
        sIncludes.setIncludes(2, 
            new String[] {"quick_links_layout"},
            new int[] {7},
            new int[] {com.pelnenix.bearing.R.layout.quick_links_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 8);
        sViewsWithIds.put(R.id.collapsing_toolbar, 9);
        sViewsWithIds.put(R.id.sm_layout_banner, 10);
        sViewsWithIds.put(R.id.appbar_extra_margin, 11);
        sViewsWithIds.put(R.id.swipe_refresh_container, 12);
    }
    // included layouts
    private final com.pelnenix.bearing.databinding.EventLockupLayoutBinding mboundView1;
    /**
     * These are the countdown and quick-links includes inside slot 1; the quick-links include in
     * slot 7 is handed to the superclass instead of being kept here.
     */
    private final com.pelnenix.bearing.databinding.EventCountdownLayoutBinding mboundView11;
    private final com.pelnenix.bearing.databinding.QuickLinksLayoutBinding mboundView12;

    public NaxGuideLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root once and fills the 13-slot array using the include and id
        // tables above, so the private constructor only has to cast slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private NaxGuideLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the count of local observable fields, matching onFieldChange cases 0 to 3; slot
        // 0 is the root CoordinatorLayout.
        super(bindingComponent, root, 4
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (com.pelnenix.view.StyledLinearLayout) bindings[11]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[9]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[12]
            );
        // Clears the binding tags the layout carried now that these views are held in fields.
        this.appbarExpandedContent.setTag(null);
        this.mainContent.setTag(null);
        this.mboundView1 = (com.pelnenix.bearing.databinding.EventLockupLayoutBinding) bindings[4];
        // setContainedBinding links the include to this binding so that its rebinds run as part of
        // this binding's pass.
        setContainedBinding(this.mboundView1);
        this.mboundView11 = (com.pelnenix.bearing.databinding.EventCountdownLayoutBinding) bindings[5];
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) bindings[6];
        setContainedBinding(this.mboundView12);
        this.quickLinksToolbar.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Runs only after every field is assigned, because invalidateAll calls into each nested
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs in the 0x20 bit. Every mask in executeBindings contains
                // 0x20, so the next pass rereads all view model values and also applies
                // setCompact(true).
                mDirtyFlags = 0x20L;
        }
        mboundView1.invalidateAll();
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        quickLinksCollapsed.invalidateAll();
        // Children are invalidated before requestRebind so that the scheduled pass, which ends by
        // executing each child, rebinds them too.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own dirty bits are checked first, under the lock. The includes are asked only when
            // this binding has nothing pending, and the first child with pending work ends the
            // search.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (quickLinksCollapsed.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only this one variable id is accepted; any other id leaves the binding unchanged and
        // returns false, telling the caller the value was not applied.
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is part of all three view model masks. Example: from flags 0, setting a model
            // gives 0x10, and 0x10 ANDed with 0x31, 0x34 or 0x38 is non-zero, so loading, cards
            // and changed positions are all refreshed on the next pass.
            mDirtyFlags |= 0x10L;
        }
        // Notifies observers of this binding under the same id that setVariable accepts.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is forwarded to each include so that their observed data follows the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        quickLinksCollapsed.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 is loading, 2
        // is cards and 3 is changed positions, while 1 is handled as the collapsed quick-links
        // include. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeQuickLinksCollapsed((com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) object, fieldId);
            case 2 :
                return onChangeViewModelCards((androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>>) object, fieldId);
            case 3 :
                return onChangeViewModelCardChangedPositions((androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableBoolean ViewModelLoading, int fieldId) {
        // fieldId 0 is the change notice for the whole observable. Any other id is ignored and
        // returns false, so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLinksCollapsed(com.pelnenix.bearing.databinding.QuickLinksLayoutBinding QuickLinksCollapsed, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCards(androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>> ViewModelCards, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCardChangedPositions(androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>> ViewModelCardChangedPositions, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean viewModelLoading = null;
        boolean viewModelLoadingGet = false;
        boolean viewModelLoadingInverse = false;
        java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard> viewModelCardsArgs = null;
        java.util.Set<java.lang.Integer> viewModelCardChangedPositionsArgs = null;
        androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>> viewModelCardChangedPositions = null;
        androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>> viewModelCards = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel viewModel = mViewModel;

        // 0x31 covers loading, the view model and a full invalidation. Example: if only loading
        // changed, flags are 0x1, so this block and its view update run while the 0x34 and 0x38
        // blocks are skipped and the card list is not reset.
        if ((dirtyFlags & 0x31L) != 0) {



                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // Moves the slot 0 registration to the observable just read, or clears it when
                // that is null, so onFieldChange case 0 tracks the current view model's loading
                // flag.
                updateRegistration(0, viewModelLoading);


                // With no view model or no loading field, loading stays false and the value passed
                // to setViewVisibility is true.
                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet = viewModelLoading.get();
                }
                // the list is shown while not loading
                viewModelLoadingInverse = !viewModelLoadingGet;
        }
        if ((dirtyFlags & 0x34L) != 0) {



                if (viewModel != null) {
                    // read viewModel.cards
                    viewModelCards = viewModel.getCards();
                }
                // Slot 2 is registered the same way; with a null view model, setRecyclerViewData
                // receives a null list.
                updateRegistration(2, viewModelCards);


                if (viewModelCards != null) {
                    // read viewModel.cards.get()
                    viewModelCardsArgs = viewModelCards.get();
                }
        }
        if ((dirtyFlags & 0x38L) != 0) {



                if (viewModel != null) {
                    // read viewModel.cardChangedPositions
                    viewModelCardChangedPositions = viewModel.getCardChangedPositions();
                }
                updateRegistration(3, viewModelCardChangedPositions);


                if (viewModelCardChangedPositions != null) {
                    // read viewModel.cardChangedPositions.get()
                    viewModelCardChangedPositionsArgs = viewModelCardChangedPositions.get();
                }
        }
        // 0x20 comes only from invalidateAll or the initial all-ones value, so compact is applied
        // to the collapsed quick-links include after construction or a full invalidate, not on
        // each data change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.quickLinksCollapsed.setCompact(true);
        }
        // Each view update uses the same mask as its read block, so a block whose read was skipped
        // never writes its default null or false to the recycler view.
        if ((dirtyFlags & 0x31L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.recyclerView, viewModelLoadingInverse);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setRecyclerViewData(this.recyclerView, viewModelCardsArgs);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setRecyclerViewChangedPositions(this.recyclerView, viewModelCardChangedPositionsArgs);
        }
        // Runs each include's pending bindings at the end of this pass, including the work made
        // pending by setCompact above.
        executeBindingsOn(mboundView1);
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(quickLinksCollapsed);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): quickLinksCollapsed
        flag 2 (0x4L): viewModel.cards
        flag 3 (0x8L): viewModel.cardChangedPositions
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
