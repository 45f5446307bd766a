/*
 * Keeps the social-post compose screen's views in step with a SocialPostActivityViewModel: the
 * counter's text and color, the edit box hint, and the share button's enabled state, text color
 * and background. setViewModel and property notifications from the model set bits in mDirtyFlags
 * and request a rebind. executeBindings then takes and clears those bits and rereads only the
 * getters whose mask matches. Bit 0x1 means a new model, bits 0x2 to 0x40 one property each, and
 * 0x80 a full refresh from invalidateAll.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class SocialPostActivityBindingImpl extends SocialPostActivityBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the character count bar's view ID to slot 4, so mapBindings finds that view by ID
     * rather than by a binding tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.pelnenix.bearing.R.id.character_count_bar, 4);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public SocialPostActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 5-slot array: slot 0 is the root LinearLayout, slots 1 to 3 are the
        // edit box, counter text and share button, and slot 4 is the bar found through
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SocialPostActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observable slot, slot 0, which setViewModel uses for the model.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (com.pelnenix.view.StyledMaterialButton) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags removes the markers mapBindings used to find these views. The count
        // bar was found by ID, so it has none to clear.
        this.mboundView0.setTag(null);
        this.socialPostCharacterCount.setTag(null);
        this.socialPostEditBox.setTag(null);
        this.socialPostShareButton.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial value with 0x80. Every mask in executeBindings includes
        // 0x80, so the first pass writes all six properties.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough, because 0x80 alone selects every update branch.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, whether it comes from a full refresh, a new
            // model or a single property.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 53 is the only variable ID this binding accepts. Any other ID returns false and leaves
        // the model untouched.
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
        // Moves the slot 0 change listener onto the new model, so its later property notifications
        // arrive in onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so a new model rereads all six properties.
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
     * Turns a model property ID into its dirty bit. 0 sets 0x1 (whole model), 6 sets 0x2 (counter
     * text), 7 sets 0x4 (counter color), 15 sets 0x8 (hint), and 44, 45 and 43 set 0x10, 0x20 and
     * 0x40 for the share button. Returning true makes the library request a rebind. An unknown ID
     * returns false and nothing is redrawn.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that arrives during this pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCharCount = null;
        int viewModelCharCountTextColor = 0;
        java.lang.String viewModelHint = null;
        boolean viewModelSubmitButtonEnabled = false;
        int viewModelSubmitButtonTextColor = 0;
        int viewModelSubmitButtonBackgroundColor = 0;
        // Reading the field once keeps every branch below on the same model.
        com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel viewModel = mViewModel;

        // With a null model every getter is skipped and the defaults stay: null texts, false for
        // enabled, and 0 for the three colors, which is fully transparent ARGB.
        if ((dirtyFlags & 0xffL) != 0) {


            // Example: fieldId 7 sets only 0x4, so of these masks only 0x85 matches, and only the
            // counter color is reread and applied.
            if ((dirtyFlags & 0x83L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.charCount
                        viewModelCharCount = viewModel.getCharCount();
                    }
            }
            if ((dirtyFlags & 0x85L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.charCountTextColor
                        viewModelCharCountTextColor = viewModel.getCharCountTextColor();
                    }
            }
            if ((dirtyFlags & 0x89L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hint
                        viewModelHint = viewModel.getHint();
                    }
            }
            if ((dirtyFlags & 0x91L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonEnabled
                        viewModelSubmitButtonEnabled = viewModel.isSubmitButtonEnabled();
                    }
            }
            if ((dirtyFlags & 0xa1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonTextColor
                        viewModelSubmitButtonTextColor = viewModel.getSubmitButtonTextColor();
                    }
            }
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonBackgroundColor
                        viewModelSubmitButtonBackgroundColor = viewModel.getSubmitButtonBackgroundColor();
                    }
            }
        }
        // Each write below uses the same mask as its read above, so a view only receives a value
        // read in this pass.
        if ((dirtyFlags & 0x83L) != 0) {

            // TextViewBindingAdapter.setText skips the call when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.socialPostCharacterCount, viewModelCharCount);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            this.socialPostCharacterCount.setTextColor(viewModelCharCountTextColor);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            this.socialPostEditBox.setHint(viewModelHint);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            this.socialPostShareButton.setEnabled(viewModelSubmitButtonEnabled);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            this.socialPostShareButton.setTextColor(viewModelSubmitButtonTextColor);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.socialPostShareButton.setBackgroundColor(viewModelSubmitButtonBackgroundColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.charCount
        flag 2 (0x4L): viewModel.charCountTextColor
        flag 3 (0x8L): viewModel.hint
        flag 4 (0x10L): viewModel.submitButtonEnabled
        flag 5 (0x20L): viewModel.submitButtonTextColor
        flag 6 (0x40L): viewModel.submitButtonBackgroundColor
        flag 7 (0x80L): null
    flag mapping end*/
}
