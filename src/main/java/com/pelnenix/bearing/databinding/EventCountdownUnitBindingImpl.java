/*
 * Renders one countdown unit by copying its label and value strings into two text views. setLabel
 * and setValue each store the string, set their own bit in mDirtyFlags (0x1 label, 0x2 value) and
 * request a rebind, while invalidateAll sets 0x4 instead. executeBindings clears the mask under
 * the lock and updates only the text view whose bit, or 0x4, is set. The unit observes no objects,
 * so onFieldChange always returns false.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class EventCountdownUnitBindingImpl extends EventCountdownUnitBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout unitContainer;

    public EventCountdownUnitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EventCountdownUnitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed local fields, hence 0. Binding slot 2 is the label view, slot 1 the value
        // view and slot 0 the container.
        super(bindingComponent, root, 0
            , (com.pelnenix.view.StyledTextView) bindings[2]
            , (com.pelnenix.view.StyledTextView) bindings[1]
            );
        this.countdownUnitLabel.setTag(null);
        this.countdownUnitValue.setTag(null);
        this.unitContainer = (android.widget.LinearLayout) bindings[0];
        this.unitContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 belongs to both text masks, so a full invalidation rewrites both views.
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
        // 27 is the id of the label variable, 52 the id of the value variable
        if (27 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (52 == variableId) {
            setValue((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLabel(java.lang.String Label) {
        this.mLabel = Label;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    public void setValue(java.lang.String Value) {
        this.mValue = Value;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read after the flags were taken; each setter writes its field before
        // setting its bit, so a write after this snapshot triggers another pass.
        java.lang.String label = mLabel;
        java.lang.String value = mValue;

        // 0x5 is the label bit plus 0x4, and 0x6 is the value bit plus 0x4. Example: a lone
        // setValue leaves mask 0x2; 0x2 & 0x6 is non-zero and 0x2 & 0x5 is 0, so only the value
        // text changes.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countdownUnitLabel, label);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countdownUnitValue, value);
        }
    }
}
