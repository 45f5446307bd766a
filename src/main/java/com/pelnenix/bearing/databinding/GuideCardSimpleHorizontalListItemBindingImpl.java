/*
 * Binds two plain Strings to a horizontal list item: the image URL goes through loadImage into the
 * ImageView, and the title goes into the TextView. Each setter ORs its own bit into mDirtyFlags
 * (0x1 image, 0x2 title), and invalidateAll uses 0x4. executeBindings takes and clears the flags,
 * then updates only the views whose bit, or the full-refresh bit, is set. Nothing is observed, so
 * onFieldChange never reports a change.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class GuideCardSimpleHorizontalListItemBindingImpl extends GuideCardSimpleHorizontalListItemBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public GuideCardSimpleHorizontalListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 slots: index 0 is the root LinearLayout, 1 the image and 2 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GuideCardSimpleHorizontalListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.guideCardSimpleHorizontalImage.setTag(null);
        this.guideCardSimpleHorizontalTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-refresh bit. It belongs to both masks 0x5 and 0x6, so the first bind sets
                // both views even if no variable was set, passing null.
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
        // Ids 21 and 49 are the ones the two setters report through notifyPropertyChanged. Any
        // other id returns false.
        if (21 == variableId) {
            setImageUrl((java.lang.String) variable);
        }
        else if (49 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setImageUrl(java.lang.String ImageUrl) {
        this.mImageUrl = ImageUrl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setTitle(java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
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
        java.lang.String imageUrl = mImageUrl;
        java.lang.String title = mTitle;

        // Mask 0x5 is the image bit 0x1 plus the full refresh 0x4. For example, after setTitle
        // alone the flags are 0x2, and 0x2 & 0x5 is 0, so the image is not reloaded.
        if ((dirtyFlags & 0x5L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImage(this.guideCardSimpleHorizontalImage, imageUrl);
        }
        // Mask 0x6 is the title bit 0x2 plus 0x4, so setImageUrl alone (0x1) leaves the title text
        // untouched.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardSimpleHorizontalTitle, title);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): imageUrl
        flag 1 (0x2L): title
        flag 2 (0x4L): null
    flag mapping end*/
}
