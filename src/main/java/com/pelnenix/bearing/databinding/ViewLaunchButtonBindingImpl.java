/*
 * Binds one StyledLaunchButton, the layout's root, to a StyledLaunchButtonViewModel: its image
 * with a fallback, its click listener, its tag and its text. The model is observed in slot 0, so
 * setViewModel or a property notification sets bits in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits and reapplies only the matching properties. Bit 0x1 is
 * a new model; 0x2 to 0x10 are text, tag, image source and click listener; and 0x20 is a full
 * refresh.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class ViewLaunchButtonBindingImpl extends ViewLaunchButtonBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final com.pelnenix.view.StyledLaunchButton mboundView0;

    public ViewLaunchButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // One slot: the root button itself, at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ViewLaunchButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (com.pelnenix.view.StyledLaunchButton) bindings[0];
        // Clears the marker tag mapBindings used. The model's own tag replaces it once
        // executeBindings runs with bit 0x4 set.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 belongs to every mask, so the first pass applies all four properties.
                mDirtyFlags = 0x20L;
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
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel ViewModel) {
        // Moves the slot 0 listener to the new model so its notifications reach onFieldChange.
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
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 sets 0x1 (whole model). 47, 46, 20 and 33 set 0x2 (text), 0x4 (tag), 0x8 (image
     * source) and 0x10 (click listener). Other IDs return false and trigger nothing.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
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
            // Clearing under the lock lets notifications during this pass set bits for the next
            // one.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelText = null;
        java.lang.Object viewModelTag = null;
        com.pelnenix.view.util.ImageSource viewModelImageSource = null;
        com.pelnenix.bearing.client.util.resource.loadable.ILoadable viewModelFallbackLoadableMboundView0AndroidContentContext = null;
        android.view.View.OnClickListener viewModelOnClickListener = null;
        com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.text
                        viewModelText = viewModel.getText();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.tag
                        viewModelTag = viewModel.getTag();
                    }
            }
            // Image source and fallback share bit 0x8. The fallback is rebuilt from the root's
            // Context only when the image source changes, the model is replaced, or a full refresh
            // runs.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.imageSource
                        viewModelImageSource = viewModel.getImageSource();
                        // read viewModel.getFallbackLoadable(context)
                        viewModelFallbackLoadableMboundView0AndroidContentContext = viewModel.getFallbackLoadable(getRoot().getContext());
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.onClickListener
                        viewModelOnClickListener = viewModel.getOnClickListener();
                    }
            }
        }
        // loadImage is a static method on the model class that receives the button itself. With a
        // null model both arguments are null.
        if ((dirtyFlags & 0x29L) != 0) {

            com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel.loadImage(this.mboundView0, viewModelImageSource, viewModelFallbackLoadableMboundView0AndroidContentContext);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // A null model clears the click listener.
            this.mboundView0.setOnClickListener(viewModelOnClickListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            // Example: fieldId 46 sets 0x4, so only mask 0x25 matches and only the tag is
            // reapplied.
            this.mboundView0.setTag(viewModelTag);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            this.mboundView0.setText(viewModelText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.text
        flag 2 (0x4L): viewModel.tag
        flag 3 (0x8L): viewModel.imageSource
        flag 4 (0x10L): viewModel.onClickListener
        flag 5 (0x20L): null
    flag mapping end*/
}
