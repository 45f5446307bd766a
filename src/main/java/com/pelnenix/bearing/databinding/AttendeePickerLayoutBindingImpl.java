/*
 * Implements the picker binding by mapping the inflated root into an eight-slot array, indexed
 * through a table of view ids, and passing the casted slots to the base constructor. The layout
 * has no variables or observed fields, so the only binding state is a dirty flag. Construction
 * calls invalidateAll, which sets the flag and requests a rebind. executeBindings then just clears
 * it, so hasPendingBindings is true only between those two steps.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttendeePickerLayoutBindingImpl extends AttendeePickerLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array; slots 0 and 1 hold the two bound views
        // that have no id entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.pelnenix.bearing.R.id.search_icon, 2);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.search_text, 3);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.attendees_field, 4);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.search_field, 5);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.recycler_list, 6);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.progress_indicator, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public AttendeePickerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array length: slots 0 through 7, matching the highest index 7 in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AttendeePickerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts use the same slot numbers as the table, e.g. search_field at 5 becomes the
        // EditText. A local field count of 0 means nothing is observed, which is why onFieldChange
        // returns false.
        super(bindingComponent, root, 0
            , (com.pelnenix.bearing.client.view.FlowLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[7]
            , (com.pelnenix.view.EmptyRecyclerView) bindings[6]
            , (android.widget.EditText) bindings[5]
            , (com.pelnenix.view.StyledImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Associates this binding with the root view once both bound views have been captured.
        setRootTag(root);
        // Runs last so the first rebind is requested only after every field is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because 0x1 is the only flag in use.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag, since there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
