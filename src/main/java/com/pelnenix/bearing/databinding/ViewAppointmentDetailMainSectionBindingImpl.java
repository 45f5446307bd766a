/*
 * Binds an appointment's main section to an AppointmentDetailMainSectionViewModel. It shows the
 * name, date and location, hides the location when it is empty, and shows or hides the accept and
 * decline buttons based on the appointment's requester flag and invitee state. The model object is
 * not registered for notifications; only the appointment's observable state field is watched, in
 * slot 0, so a change to that state refreshes the buttons without a new model. Clicks return
 * through _internalCallbackOnClick, which calls the model's accept or decline method with the root
 * view's context.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class ViewAppointmentDetailMainSectionBindingImpl extends ViewAppointmentDetailMainSectionBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * No ID map: mapBindings finds all six views by their binding tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback33;
    private final android.view.View.OnClickListener mCallback34;

    public ViewAppointmentDetailMainSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Slots: 0 is the root LinearLayout, 1 the name, 2 the date, 3 the location, 4 the accept
        // button and 5 the decline button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ViewAppointmentDetailMainSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledMaterialButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (com.pelnenix.view.StyledMaterialButton) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewAppointmentAcceptButton.setTag(null);
        this.viewAppointmentDate.setTag(null);
        this.viewAppointmentDeclineButton.setTag(null);
        this.viewAppointmentLocation.setTag(null);
        this.viewAppointmentName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback33 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Source IDs 1 and 2 are what _internalCallbackOnClick switches on to tell accept from
        // decline. The listeners are built before invalidateAll so the first pass can attach them.
        mCallback34 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 attaches the click listeners, so they are set on a full refresh
                // rather than on every model change.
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
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel ViewModel) {
        // Only the field is stored and bit 0x2 set. Property changes inside the model appear after
        // the next setViewModel, invalidateAll or state change.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the appointment's appointmentState field, which is registered from
                // executeBindings, not from setViewModel.
                return onChangeViewModelAppointmentAppointmentState((androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 on the state field sets 0x1. Any other ID is ignored and returns false.
     */
    private boolean onChangeViewModelAppointmentAppointmentState(androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> ViewModelAppointmentAppointmentState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing under the lock lets a state change during this pass queue a fresh rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelReadableAppointmentDateTime = null;
        java.lang.String viewModelAppointmentName = null;
        java.lang.String viewModelAppointmentLocation = null;
        boolean isEmptyViewModelAppointmentLocation = false;
        int locationVisibility = 0;
        boolean viewModelIsSelfRequester = false;
        com.pelnenix.bearing.client.eventguide.detail.model.Appointment viewModelAppointment = null;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAppointmentAppointmentState = null;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State viewModelAppointmentAppointmentStateGet = null;
        int acceptButtonVisibility = 0;
        int declineButtonVisibility = 0;
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel viewModel = mViewModel;

        // Any of the three bits recomputes everything except the date. The date needs 0x2 or 0x4,
        // so a state change alone (0x1) leaves it untouched.
        if ((dirtyFlags & 0x7L) != 0) {

            if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel.readableAppointmentDateTime
                    viewModelReadableAppointmentDateTime = viewModel.getReadableAppointmentDateTime();
                }
            }

                // read viewModel.appointment
                viewModelAppointment = (viewModel != null) ? viewModel.appointment : null;
                // read viewModel.appointment != null ? viewModel.appointment.appointmentState : null
                viewModelAppointmentAppointmentState = (viewModelAppointment != null) ? viewModelAppointment.appointmentState : null;
                // Moves the slot 0 listener to the current appointment's state field, so a new
                // appointment's state is watched and the old one's is dropped. A null field clears
                // the registration.
                updateRegistration(0, viewModelAppointmentAppointmentState);

                // read viewModel.appointment.appointmentState
                viewModelAppointmentAppointmentStateGet = (viewModelAppointmentAppointmentState != null) ? viewModelAppointmentAppointmentState.get() : null;

                // With a null appointment the requester flag stays false and the name and location
                // stay null.
                if (viewModelAppointment != null) {
                    // read viewModel.appointment.isSelfRequester
                    viewModelIsSelfRequester = viewModelAppointment.isSelfRequester();
                    // read viewModel.appointment.name
                    viewModelAppointmentName = viewModelAppointment.getName();
                    // read viewModel.appointment.location
                    viewModelAppointmentLocation = viewModelAppointment.getLocation();
                }

                // read (viewModel.appointment.isSelfRequester || viewModel.appointment.appointmentState == AppointmentState.ACCEPTED) ? View.GONE : View.VISIBLE
                acceptButtonVisibility = (viewModelIsSelfRequester || (viewModelAppointmentAppointmentStateGet) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.ACCEPTED)) ? android.view.View.GONE : android.view.View.VISIBLE;
                // read (viewModel.appointment.isSelfRequester || viewModel.appointment.appointmentState == AppointmentState.DECLINED) ? View.GONE : View.VISIBLE
                declineButtonVisibility = (viewModelIsSelfRequester || (viewModelAppointmentAppointmentStateGet) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.DECLINED)) ? android.view.View.GONE : android.view.View.VISIBLE;
                // read TextUtils.isEmpty(viewModel.appointment.location)
                isEmptyViewModelAppointmentLocation = android.text.TextUtils.isEmpty(viewModelAppointmentLocation);
                // read (TextUtils.isEmpty(viewModel.appointment.location)) ? View.GONE : View.VISIBLE
                locationVisibility = isEmptyViewModelAppointmentLocation ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Example: if this user is not the requester and the state is DECLINED, accept is VISIBLE
        // and decline is GONE. As requester, both are GONE. With no model or appointment the state
        // is null, so both buttons show and the null location hides its view.
        if ((dirtyFlags & 0x7L) != 0) {

            this.viewAppointmentAcceptButton.setVisibility(acceptButtonVisibility);
            this.viewAppointmentDeclineButton.setVisibility(declineButtonVisibility);
            // Text and visibility are set together, so an empty or null location leaves an empty
            // view that is GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentLocation, viewModelAppointmentLocation);
            this.viewAppointmentLocation.setVisibility(locationVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentName, viewModelAppointmentName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The callbacks read mViewModel at click time, so they act on a replaced model without
            // being reattached.
            this.viewAppointmentAcceptButton.setOnClickListener(mCallback33);
            this.viewAppointmentDeclineButton.setOnClickListener(mCallback34);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentDate, viewModelReadableAppointmentDateTime);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each listener in the constructor: 1 accepts and 2
        // declines. Any other ID does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click made while no model is set is ignored.
                if (viewModelJavaLangObjectNull) {

                        viewModel.acceptAppointment(getRoot().getContext());
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                        viewModel.declineAppointment(getRoot().getContext());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.appointment.appointmentState
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
