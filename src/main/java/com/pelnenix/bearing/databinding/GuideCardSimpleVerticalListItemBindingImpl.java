/*
 * Binds title and sub-text Strings to a vertical list item rooted in a LinearLayout. Setters OR
 * 0x1 (title) or 0x2 (sub-text) into mDirtyFlags, and invalidateAll sets 0x4. executeBindings
 * clears the flags and rewrites each TextView only when its own bit or 0x4 is set. Along with the
 * sub-text it passes whether that text is non-empty to setViewVisibility, so the sub-text and its
 * visibility always update together.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class GuideCardSimpleVerticalListItemBindingImpl extends GuideCardSimpleVerticalListItemBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public GuideCardSimpleVerticalListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 slots: index 0 is the root LinearLayout, 1 the title and 2 the sub-text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GuideCardSimpleVerticalListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.guideCardSimpleVerticalSubText.setTag(null);
        this.guideCardSimpleVerticalTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 49 and 42 match those reported by setTitle and setSubText. Other ids return false.
        if (49 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (42 == variableId) {
            setSubText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public void setSubText(java.lang.String SubText) {
        this.mSubText = SubText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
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
        java.lang.String title = mTitle;
        java.lang.String subText = mSubText;

        // Mask 0x5 is the title bit plus the full refresh, so a lone setSubText (flags 0x2) leaves
        // the title untouched.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardSimpleVerticalTitle, title);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardSimpleVerticalSubText, subText);
            // TextUtils.isEmpty is true for both null and "", so either passes false. For example,
            // "Room 4" passes true. Visibility is recomputed only in the same pass as the text, so
            // the two never disagree.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.guideCardSimpleVerticalSubText, !android.text.TextUtils.isEmpty(subText));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): subText
        flag 2 (0x4L): null
    flag mapping end*/
}
