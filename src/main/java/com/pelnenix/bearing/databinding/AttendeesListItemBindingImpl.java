/*
 * Binds one attendee list row to a row view model and a picker click handler. The row is a
 * clickable RelativeLayout with an avatar, a name, a job title and an organization. Setters record
 * bits in mDirtyFlags and request a rebind. executeBindings takes and clears the bits, reads
 * everything it needs from the row view model, and pushes text, visibility and avatar data into
 * the views. A tap on the row goes through mCallback9 to _internalCallbackOnClick, which hands the
 * row's attendee to the click handler. The constructor's invalidateAll makes the first pass fill
 * every view and attach the listener.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttendeesListItemBindingImpl extends AttendeesListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public AttendeesListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps five tagged views: index 0 is the row root, 1 the avatar layout, 2 the name, 3 the
        // job title and 4 the organization. The private constructor's casts depend on this order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AttendeesListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (com.pelnenix.view.StyledTextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[1]
            );
        this.ccMyContactContactName.setTag(null);
        this.ccMyContactOrganization.setTag(null);
        this.ccMyContactTitle.setTag(null);
        this.listItemAsyncImageLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves only the 0x4 full-refresh bit set, which every branch of executeBindings
                // tests.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each id here matches the one its setter passes to notifyPropertyChanged. Unknown ids
        // return false without touching state.
        if (8 == variableId) {
            setClickHandler((com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel) variable);
        }
        else if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x1 marks the click handler, but no view depends on it. executeBindings never
            // tests this bit alone, because the handler is read only when a click arrives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the bits and zeroes them under the lock, so bits set by a concurrent setter are
        // kept for the next pass rather than cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel clickHandler = mClickHandler;
        com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel viewModel = mViewModel;
        java.lang.String attendeeContactOrganization = null;
        java.lang.String attendeeContactJobTitle = null;
        // The visibility results default to 0, which is View.VISIBLE. So with a null view model
        // every text view stays visible while its text is set to null.
        int viewModelGetTextViewVisibilityAttendeeContactJobTitle = 0;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        java.lang.String attendeeContactAvatarUrl = null;
        int viewModelGetTextViewVisibilityViewModelAttendeeName = 0;
        com.pelnenix.bearing.client.model.Attendee attendeeContact = null;
        java.lang.String attendeeContactInitials = null;
        int viewModelOrganizationGetTextViewVisibilityAttendeeContactOrganization = 0;
        java.lang.String viewModelAttendeeName = null;

        // 0x6 means the view model bit or a full refresh. Example: setViewModel alone gives 0x2,
        // and 0x2 & 0x6 is nonzero, so all text and avatar bindings run; 0x2 & 0x4 is 0, so the
        // listener is not reattached.
        if ((dirtyFlags & 0x6L) != 0) {



                // read viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // read viewModel.attendee
                attendeeContact = viewModel.attendee;
                // read viewModel.attendeeName
                viewModelAttendeeName = viewModel.getAttendeeName();
            }


            // A view model with a null attendee still supplies a name through getAttendeeName, but
            // the organization, title, avatar URL and initials stay null.
            if (attendeeContact != null) {
                // read viewModel.attendee.organizationName
                attendeeContactOrganization = attendeeContact.getOrganizationName();
                // read viewModel.attendee.jobTitle
                attendeeContactJobTitle = attendeeContact.getJobTitle();
                // read viewModel.attendee.avatarUrl
                attendeeContactAvatarUrl = attendeeContact.getAvatarUrl();
                // read viewModel.attendee.initials
                attendeeContactInitials = attendeeContact.getInitials();
            }


            // Each visibility comes from the view model's own rule applied to the string that view
            // will show, null strings included.
            if (viewModelJavaLangObjectNull) {
                // read viewModel.getTextViewVisibility(viewModel.attendeeName)
                viewModelGetTextViewVisibilityViewModelAttendeeName = viewModel.getTextViewVisibility(viewModelAttendeeName);
                // read viewModel.getTextViewVisibility(viewModel.attendee.organizationName)
                viewModelOrganizationGetTextViewVisibilityAttendeeContactOrganization = viewModel.getTextViewVisibility(attendeeContactOrganization);
                // read viewModel.getTextViewVisibility(viewModel.attendee.jobTitle)
                viewModelGetTextViewVisibilityAttendeeContactJobTitle = viewModel.getTextViewVisibility(attendeeContactJobTitle);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactContactName, viewModelAttendeeName);
            this.ccMyContactContactName.setVisibility(viewModelGetTextViewVisibilityViewModelAttendeeName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactOrganization, attendeeContactOrganization);
            this.ccMyContactOrganization.setVisibility(viewModelOrganizationGetTextViewVisibilityAttendeeContactOrganization);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactTitle, attendeeContactJobTitle);
            this.ccMyContactTitle.setVisibility(viewModelGetTextViewVisibilityAttendeeContactJobTitle);
            // The avatar URL and initials go to loadAvatarImage together, and both are null when
            // no attendee is present.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadAvatarImage(this.listItemAsyncImageLayout, attendeeContactAvatarUrl, attendeeContactInitials);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback9);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel clickHandler = mClickHandler;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Both the handler and the view model must be set for a click to act; otherwise the tap is
        // dropped. viewModel.attendee is passed as it is and may be null.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (clickHandlerJavaLangObjectNull) {
            if (viewModelJavaLangObjectNull) {


                clickHandler.addAttendee(viewModel.attendee);
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given 0 local fields, so no observed field changes can mark this
        // binding dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
