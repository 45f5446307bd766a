/*
 * Binds a quick-link row (a LinearLayout root, an icon view and a title text view) to a
 * MoreListItemViewModel and a compact flag. Setters and changes reported by the observed view
 * model set bits in a shared dirty mask under the instance lock, then request a rebind.
 * executeBindings later copies and clears that mask and pushes only the affected values into the
 * views. The compact flag picks between two resource dimensions for the icon size and the title
 * text size. A click on the root is passed to the view model's onClick when a model is set.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import com.pelnenix.bearing.R;

public class QuickLinkItemBindingImpl extends QuickLinkItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback11;

    public QuickLinkItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers three views into the array: index 0 is the root, 1 the icon and 2
        // the title, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private QuickLinkItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, which setViewModel uses as local field id 0.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledTintableImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.quickLinkIcon.setTag(null);
        this.quickLinkTitle.setTag(null);
        setRootTag(root);
        // Source id 1 comes back as sourceId in _internalCallbackOnClick, which ignores it because
        // this is the only callback.
        mCallback11 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is replaced with 0x20 rather than OR-ed with it, because every mask
                // tested in executeBindings (0x3d, 0x22, 0x2d, 0x31) contains 0x20, so this bit
                // alone refreshes every view and attaches the click listener.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Ids 53 and 9 are the same ids passed to notifyPropertyChanged by the two setters; any
        // other id leaves everything unchanged and returns false.
        boolean variableSet = true;
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) variable);
        }
        else if (9 == variableId) {
            setCompact((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel) {
        // Registration moves the change listener to the new model, so later changes to it arrive
        // through onFieldChange with local field id 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 lies in masks 0x3d, 0x2d and 0x31, so a new model reloads the image and the
            // title but leaves the sizes alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    @Override
    public void setCompact(boolean Compact) {
        this.mCompact = Compact;
        synchronized(this) {
            // 0x2 appears only in mask 0x22, so toggling compact recomputes the sizes and does not
            // touch the image or the title.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel, int fieldId) {
        // Field id 0 marks the whole model as changed, the same as replacing it. Ids 19 and 1 feed
        // the image and id 49 the title. Any other id returns false and sets no bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 49) {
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
            // Copying and clearing under the lock means changes that arrive while binding set
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAssetUrl = null;
        boolean compact = mCompact;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        float quickLinkIconGetResourcesGetDimensionCompactIconSizeStandardWithWhitespaceQuickLinkIconGetResourcesGetDimensionIconSizeStandard = 0;
        java.lang.String viewModelIconName = null;
        float quickLinkTitleGetResourcesGetDimensionCompactTextSizeXsmallQuickLinkTitleGetResourcesGetDimensionTextSizeTiny = 0;
        java.lang.String viewModelTitle = null;

        // The getters run only for a non-null model; otherwise the strings stay null and the views
        // below receive null.
        if ((dirtyFlags & 0x3dL) != 0) {


            if ((dirtyFlags & 0x2dL) != 0) {

                    // For example, if only field 19 changed, the mask is 0x4, which hits 0x2d but
                    // not 0x31, so the icon is reloaded and the title is not read again.
                    if (viewModel != null) {
                        // read viewModel.assetUrl
                        viewModelAssetUrl = viewModel.getAssetUrl();
                        // read viewModel.iconName
                        viewModelIconName = viewModel.getIconName();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
        }
        if ((dirtyFlags & 0x22L) != 0) {

                // Bits 6 to 9 are set only in the local copy and are not read later in this
                // method.
                if((dirtyFlags & 0x22L) != 0) {
                    if(compact) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }

                // With compact true, the icon side uses icon_size_standard_with_whitespace and the
                // title uses text_size_xsmall. With compact false, they use icon_size_standard and
                // text_size_tiny.
                quickLinkIconGetResourcesGetDimensionCompactIconSizeStandardWithWhitespaceQuickLinkIconGetResourcesGetDimensionIconSizeStandard = compact ? quickLinkIcon.getResources().getDimension(R.dimen.icon_size_standard_with_whitespace) : quickLinkIcon.getResources().getDimension(R.dimen.icon_size_standard);
                quickLinkTitleGetResourcesGetDimensionCompactTextSizeXsmallQuickLinkTitleGetResourcesGetDimensionTextSizeTiny = compact ? quickLinkTitle.getResources().getDimension(R.dimen.text_size_xsmall) : quickLinkTitle.getResources().getDimension(R.dimen.text_size_tiny);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // The listener never changes, so it is attached only on a full pass.
            this.mboundView0.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            // Height and width get the same value, so the icon stays square.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setLayoutHeight(this.quickLinkIcon, quickLinkIconGetResourcesGetDimensionCompactIconSizeStandardWithWhitespaceQuickLinkIconGetResourcesGetDimensionIconSizeStandard);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setLayoutWidth(this.quickLinkIcon, quickLinkIconGetResourcesGetDimensionCompactIconSizeStandardWithWhitespaceQuickLinkIconGetResourcesGetDimensionIconSizeStandard);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setTextSize(this.quickLinkTitle, quickLinkTitleGetResourcesGetDimensionCompactTextSizeXsmallQuickLinkTitleGetResourcesGetDimensionTextSizeTiny);
        }
        if ((dirtyFlags & 0x2dL) != 0) {

                // Name and URL are passed together because both belong to mask 0x2d.
                com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel.loadImage(this.quickLinkIcon, viewModelIconName, viewModelAssetUrl);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.quickLinkTitle.setText(viewModelTitle);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Without a model the click is dropped.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): compact
        flags 2-3 (0x4L, 0x8L): viewModel image properties
        flag 4 (0x10L): viewModel.title
        flag 5 (0x20L): null
        flags 6, 8 (0x40L, 0x100L): compact is false
        flags 7, 9 (0x80L, 0x200L): compact is true
    flag mapping end*/
}
