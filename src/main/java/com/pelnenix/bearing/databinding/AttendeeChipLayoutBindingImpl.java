/*
 * Binds one attendee chip, a container holding a name label and a remove button, to a removable
 * switch, an attendee and a picker view model. Each setter ORs a bit into mDirtyFlags and requests
 * a rebind. executeBindings takes and clears those bits and updates only the views they cover. A
 * tap on the button goes through mCallback20 to _internalCallbackOnClick, which reads the view
 * model and attendee current at click time. The constructor's invalidateAll call makes the first
 * pass set every view and attach the listener.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttendeeChipLayoutBindingImpl extends AttendeeChipLayoutBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback20;

    public AttendeeChipLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the three tagged views into an array that the private constructor reads by index: 0
        // is the container, 1 the label and 2 the remove button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AttendeeChipLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (com.pelnenix.view.StyledImageView) bindings[2]
            );
        this.chipContainer.setTag(null);
        this.chipLabel.setTag(null);
        this.removeChipButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback20 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, which drops the all-ones starting value. 0x8 is
                // the bit that every branch of executeBindings tests, so all views are refreshed.
                mDirtyFlags = 0x8L;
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
        // Each id here is the same id its setter passes to notifyPropertyChanged. A matched id
        // returns true; any other id returns false and changes nothing.
        if (25 == variableId) {
            setIsRemovable((boolean) variable);
        }
        else if (2 == variableId) {
            setAttendee((com.pelnenix.bearing.client.model.Attendee) variable);
        }
        else if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsRemovable(boolean IsRemovable) {
        this.mIsRemovable = IsRemovable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setAttendee(@Nullable com.pelnenix.bearing.client.model.Attendee Attendee) {
        this.mAttendee = Attendee;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the bits and zeroes them under the lock, so bits set by a setter during this pass
        // are kept for the next rebind rather than cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        boolean mIsRemovable = this.mIsRemovable;
        com.pelnenix.bearing.client.model.Attendee attendee = mAttendee;
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel viewModel = mViewModel;
        java.lang.String attendeeContactGetUserFriendlyReadableNameAttendee51 = null;
        int viewModelIsRemovableViewVISIBLEViewGONE = 0;

        // 0x9 means the removable bit or a full refresh. Example: after only setAttendee the bits
        // are 0x2, and 0x2 & 0x9 is 0, so the button's visibility is left alone; 0x2 & 0xa is
        // nonzero, so the label updates.
        if ((dirtyFlags & 0x9L) != 0) {



                // read isRemovable ? View.VISIBLE : View.GONE
                viewModelIsRemovableViewVISIBLEViewGONE = ((mIsRemovable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xaL) != 0) {



                // With a null attendee the string stays null, and null is what setText receives.
                if (attendee != null) {
                    // read attendee.getUserFriendlyReadableName(200)
                    attendeeContactGetUserFriendlyReadableNameAttendee51 = attendee.getUserFriendlyReadableName(200);
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chipLabel, attendeeContactGetUserFriendlyReadableNameAttendee51);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            this.removeChipButton.setVisibility(viewModelIsRemovableViewVISIBLEViewGONE);
        }
        // Only a full refresh sets 0x8, so the listener is attached once. The view model bit 0x4
        // drives no view, because the click reads mViewModel when it happens.
        if ((dirtyFlags & 0x8L) != 0) {

            this.removeChipButton.setOnClickListener(mCallback20);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.model.Attendee attendee = mAttendee;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel viewModel = mViewModel;



        // A null view model makes the click do nothing. The attendee passed may still be null, and
        // the view argument is chipContainer rather than the tapped button.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.removeAttendee(this.chipContainer, attendee);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isRemovable
        flag 1 (0x2L): attendee
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
