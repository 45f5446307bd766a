/*
 * Drives the photo preview from a SocialPostActivityViewModel: the photo box's visibility, the
 * image's visibility and the thumbnail bitmap. The model is observed in slot 0. Property changes
 * and setViewModel set bits in mDirtyFlags and request a rebind, and executeBindings takes and
 * clears them and updates only the views whose mask matches. Bit 0x1 is a new model, 0x2 to 0x8
 * are single properties, and 0x10 is a full refresh.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class SocialPostPhotoFragmentBindingImpl extends SocialPostPhotoFragmentBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no ID map, mapBindings locates all three views by their binding tags.
        sViewsWithIds = null;
    }
    // views
    private final android.widget.FrameLayout mboundView0;

    public SocialPostPhotoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has 3 slots: 0 is the root FrameLayout, 1 the photo box and 2 the image view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SocialPostPhotoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.socialPostPhotoBox.setTag(null);
        this.socialPostPhotoImage.setTag(null);
        setRootTag(root);
        // Sets bit 0x10, so the first executeBindings pass writes all three properties.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 belongs to each of the masks 0x13, 0x15 and 0x19, so it alone forces every
                // update.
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
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel) {
        // Re-registers slot 0 on the new model so its notifications reach onFieldChange. Bit 0x1
        // then forces all three properties to be reread.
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
                return onChangeViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 marks the whole model (0x1). 34, 22 and 48 mark box visibility (0x2), image
     * visibility (0x4) and thumbnail (0x8). Other IDs return false, so no rebind is requested.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 48) {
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
            // Taking and clearing the bits under the lock lets changes that land during this pass
            // queue the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelPhotoBoxVisibility = 0;
        int viewModelImageVisibility = 0;
        android.graphics.Bitmap viewModelThumbnail = null;
        com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel viewModel = mViewModel;

        // With a null model both visibilities stay 0, which is View.VISIBLE, and the thumbnail
        // stays null, so setImageBitmap clears the image.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: fieldId 48 sets 0x8, which matches only mask 0x19, so only the bitmap is
            // refreshed and both visibilities are left alone.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.photoBoxVisibility
                        viewModelPhotoBoxVisibility = viewModel.getPhotoBoxVisibility();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.imageVisibility
                        viewModelImageVisibility = viewModel.getImageVisibility();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.thumbnail
                        viewModelThumbnail = viewModel.getThumbnail();
                    }
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.socialPostPhotoBox.setVisibility(viewModelPhotoBoxVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.socialPostPhotoImage.setVisibility(viewModelImageVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.socialPostPhotoImage.setImageBitmap(viewModelThumbnail);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.photoBoxVisibility
        flag 2 (0x4L): viewModel.imageVisibility
        flag 3 (0x8L): viewModel.thumbnail
        flag 4 (0x10L): null
    flag mapping end*/
}
