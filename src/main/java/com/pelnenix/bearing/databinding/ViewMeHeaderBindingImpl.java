/*
 * Binds a header view model to an icon and a text view and re-reads only what a change touches.
 * setViewModel and the model's property changes set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, reads the model's icon URL and display text,
 * and hands them to the icon loader and the text adapter. Every method that touches mDirtyFlags
 * locks on this, so bits set while a pass runs survive for the next pass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class ViewMeHeaderBindingImpl extends ViewMeHeaderBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ViewMeHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings finds the three bound views of the root; the casts below show that indexes 0
        // to 2 are the toolbar, the icon and the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ViewMeHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.Toolbar) bindings[0]
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.ccUserToolbar.setTag(null);
        this.meHeaderIcon.setTag(null);
        this.meHeaderText.setTag(null);
        setRootTag(root);
        // Queues a first full pass, so a fresh binding fills icon and text without any change
        // event; with no model both get null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the full-refresh bit 0x4 instead of adding to the flags; every mask in
                // executeBindings contains it, so the next pass binds both views.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 53 is taken; any other id returns false, telling the caller that this layout has
        // no such variable.
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel ViewModel) {
        // Moves the change listener from any earlier model to this one under local field 0, so its
        // changes arrive in onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel ViewModel, int fieldId) {
        // Id 0 marks the whole model (0x1, both views); id 51 sets 0x2, which only the icon's 0x7
        // mask holds; other ids return false and request nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUserIconUrl = null;
        java.lang.String viewModelDisplayTextMeHeaderTextAndroidContentContext = null;
        com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel viewModel = mViewModel;

        // For example, after id 51 the flags are 0x2: 0x2 & 0x7 reloads the icon, while 0x2 & 0x5
        // is zero and the text stays.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x7L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.userIconUrl
                        viewModelUserIconUrl = viewModel.getUserIconUrl();
                    }
            }
            if ((dirtyFlags & 0x5L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getDisplayText(context)
                        viewModelDisplayTextMeHeaderTextAndroidContentContext = viewModel.getDisplayText(getRoot().getContext());
                    }
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel.loadIcon(this.meHeaderIcon, viewModelUserIconUrl);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.meHeaderText, viewModelDisplayTextMeHeaderTextAndroidContentContext);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.userIconUrl
        flag 2 (0x4L): null
    flag mapping end*/
}
