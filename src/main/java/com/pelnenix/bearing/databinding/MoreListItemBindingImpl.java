/*
 * Binds an observable list-item view model to a tintable icon and a title, and sends row clicks to
 * the model's onClick. setViewModel registers the model as observed local field 0. onFieldChange
 * turns its property notices into dirty bits, and executeBindings rebinds only the views whose
 * mask matches. The icon depends on two properties, iconName and assetUrl, which are read and
 * applied together. Bits 0x1 (new model) and 0x10 (full invalidation) appear in every mask and
 * force a complete rebind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class MoreListItemBindingImpl extends MoreListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback5;

    public MoreListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 is the root LinearLayout, 1 the icon and 2 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private MoreListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the view model.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledTintableImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags that mapBindings used to locate these views.
        this.moreListItemIcon.setTag(null);
        this.moreListItemTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting flags with 0x10 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask, so this single bit rebinds the icon and title and
                // attaches the listener.
                mDirtyFlags = 0x10L;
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
        // Variable id 53 is the only one accepted; other ids return false.
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel) {
        // Observing the model at index 0 routes its property notices to onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 is in every mask, so a new model rebinds every view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Index 0, the view model, is the only observed object.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel, int fieldId) {
        // A notice for field 0 sets 0x1 and rebinds everything.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    // Field 19 sets 0x2, the iconName bit.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    // Field 1 sets 0x4, the assetUrl bit.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    // Field 49 sets 0x8, the title bit.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Unknown field ids leave the flags untouched and return false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are snapshotted and cleared under the lock so later changes start a fresh
            // pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAssetUrl = null;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        java.lang.String viewModelIconName = null;
        java.lang.String viewModelTitle = null;

        // 0x1f is the union of all bits; with no bit set, nothing is read.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Mask 0x17 joins iconName (0x2) and assetUrl (0x4): for example, a field 1 notice
            // gives 0x4 & 0x17 = 0x4, so both values are reread while 0x4 & 0x19 = 0 leaves the
            // title alone.
            if ((dirtyFlags & 0x17L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.assetUrl
                        viewModelAssetUrl = viewModel.getAssetUrl();
                        // read viewModel.iconName
                        viewModelIconName = viewModel.getIconName();
                    }
            }
            // Title rebinds on 0x8, a new model or full invalidation.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
        }
        // The listener is attached only when 0x10 is set.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView0.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x17L) != 0) {

                // Always receives both values together; with a null model both are null.
                com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel.loadImage(this.moreListItemIcon, viewModelIconName, viewModelAssetUrl);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.moreListItemTitle, viewModelTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // A null model at click time makes the click do nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // The clicked row view is passed to onClick.
            viewModel.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.iconName
        flag 2 (0x4L): viewModel.assetUrl
        flag 3 (0x8L): viewModel.title
        flag 4 (0x10L): null
    flag mapping end*/
}
