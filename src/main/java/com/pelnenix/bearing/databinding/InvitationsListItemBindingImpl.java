/*
 * Binds one invitation row in a list to an InvitationsListItemViewModel. setViewModel or
 * setVariable stores the model and marks it dirty, and executeBindings later copies its date,
 * name, location, requester and button values into the views. The appointment's state is an
 * ObservableField registered as local field 0, so a change to the state alone sets bit 0x1 through
 * onFieldChange and reruns only the accept-button text and pill visibility. Dirty bits are always
 * read and changed while holding this object's lock. Taps on the accept button, decline button and
 * whole row each go through their own listener into _internalCallbackOnClick, which reads the view
 * model current at click time.
 */
package com.pelnenix.bearing.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

/**
 * Implements the click Listener so that the three OnClickListener wrappers built in the
 * constructor can route taps back here by source id.
 */
public class InvitationsListItemBindingImpl extends InvitationsListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are found by resource id and placed at the given slot. Slots 0 to 8
        // are instead found through their layout tags, which is why the constructor clears those
        // tags afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appointment_item_pill_view, 9);
        sViewsWithIds.put(R.id.view_appointment_location_icon, 10);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;

    public InvitationsListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the size of the slot array, covering indices 0 through 10 as they are cast in the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private InvitationsListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 matches the single observable that executeBindings registers,
        // at slot 0.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledMaterialButton) bindings[7]
            , (android.view.View) bindings[9]
            , (com.pelnenix.view.BoundedLinearLayout) bindings[6]
            , (com.pelnenix.view.StyledMaterialButton) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.pelnenix.view.StyledImageView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clearing the lookup tags used by mapBindings leaves each bound view's tag free.
        this.acceptButton.setTag(null);
        this.appointmentStatusContainer.setTag(null);
        this.declineButton.setTag(null);
        this.viewAppointmentDate.setTag(null);
        this.viewAppointmentLocation.setTag(null);
        this.viewAppointmentLocationContainer.setTag(null);
        this.viewAppointmentName.setTag(null);
        this.viewAppointmentRequester.setTag(null);
        this.viewInvitationsListItem.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        // The second constructor argument is the source id that _internalCallbackOnClick switches
        // on: 2 for accept, 3 for decline, 1 for the row.
        mCallback16 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        mCallback14 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // This replaces the all-ones starting value of mDirtyFlags with 0x4 and queues the first
        // binding pass, so listeners and all values are set once before the row is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 alone selects every section of executeBindings, because 0x4 & 0x7, 0x4 & 0x6 and
            // 0x4 & 0x4 are all nonzero.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the bits that only feed the listener section, counts as a
            // pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The id tested here is the same one passed to notifyPropertyChanged in setViewModel. Any
        // other id returns false so the caller knows this layout has no such variable.
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel ViewModel) {
        // The field is assigned before the dirty bit is set, so a pass triggered by that bit reads
        // the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 also matches the mask 0x7 in executeBindings. A new model therefore
            // refreshes the state-driven views as well as the model-driven ones, and it moves the
            // state registration to the new appointment.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the appointmentState observable passed to updateRegistration(0,
                // ...) in executeBindings.
                return onChangeViewModelAppointmentAppointmentState((androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAppointmentAppointmentState(androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> ViewModelAppointmentAppointmentState, int fieldId) {
        // fieldId 0 is what an ObservableField reports when its whole value is replaced with set.
        // Any other field id is ignored and returns false. Only bit 0x1 is set, so the 0x6-masked
        // text and visibility updates are skipped on the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class to schedule a rebind. For example, when the
            // state changes from PENDING to ACCEPTED, the pill becomes visible and the accept
            // button switches to the accepted label.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step. A change arriving while bindings
            // run then sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what reach the views when there is no view model or no appointment,
        // for example empty text and visibility 0, which is View.VISIBLE.
        java.lang.String viewModelReadableAppointmentDateTime = null;
        int viewModelLeftButtonVisibility = 0;
        java.lang.String viewModelAppointmentName = null;
        boolean viewModelIsSelfRequester = false;
        int viewModelRightButtonText = 0;
        com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;
        java.lang.String stringUniversal_accepted = null;
        boolean appointmentPendingIsAppointmentPending = false;
        java.lang.String viewModelAppointmentLocation = null;
        java.lang.String viewAppointmentRequesterGetResourcesGetStringAppointmentRequestedByLabelViewModelAppointmentRequestersName = null;
        boolean isAppointmentAcceptedIsAppointmentAccepted = false;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAppointmentAppointmentState = null;
        boolean isEmptyViewModelAppointmentLocation = false;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State viewModelAppointmentAppointmentStateGet = null;
        com.pelnenix.bearing.client.eventguide.detail.model.Appointment viewModelAppointment = null;
        int locationContainerVisibility = 0;
        int requesterVisibility = 0;

        int pillViewVisibility = 0;
        // The outer mask 0x7 covers the state bit, the view model bit and the full-invalidate bit,
        // the three causes of any value change.
        if ((dirtyFlags & 0x7L) != 0) {

            // This block runs only for a new view model or a full invalidate. A state change alone
            // (0x1) leaves the date, requester label and button values unread.
            if ((dirtyFlags & 0x6L) != 0) {
                java.lang.String viewModelAppointmentRequestersName = null;

                // With a null view model, leftButtonVisibility stays 0 and the requester name
                // passed to the label format below stays null.
                if (viewModel != null) {
                    // read viewModel.readableAppointmentDateTime
                    viewModelReadableAppointmentDateTime = viewModel.getReadableAppointmentDateTime();
                    // read viewModel.leftButtonVisibility
                    viewModelLeftButtonVisibility = viewModel.getLeftButtonVisibility();
                    // read viewModel.appointmentRequestersName
                    viewModelAppointmentRequestersName = viewModel.getAppointmentRequestersName();
                    // read viewModel.rightButtonText
                    viewModelRightButtonText = viewModel.getRightButtonText();
                }

                // read R.string.appointment_requested_by_label
                viewAppointmentRequesterGetResourcesGetStringAppointmentRequestedByLabelViewModelAppointmentRequestersName = this.viewAppointmentRequester.getResources().getString(R.string.appointment_requested_by_label, viewModelAppointmentRequestersName);
            }

                // read viewModel.appointment
                viewModelAppointment = (viewModel != null) ? viewModel.appointment : null;
                // read viewModel.appointment != null ? viewModel.appointment.appointmentState : null
                viewModelAppointmentAppointmentState = (viewModelAppointment != null) ? viewModelAppointment.appointmentState : null;
                // This is re-run on every state-section pass, so replacing the view model or its
                // appointment moves the change listener to the new observable. Passing null drops
                // the listener.
                updateRegistration(0, viewModelAppointmentAppointmentState);

                // read viewModel.appointment.appointmentState
                viewModelAppointmentAppointmentStateGet = (viewModelAppointmentAppointmentState != null) ? viewModelAppointmentAppointmentState.get() : null;
                // read viewModel.appointment.appointmentState == AppointmentState.PENDING
                appointmentPendingIsAppointmentPending = (viewModelAppointmentAppointmentStateGet) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.PENDING);
                // read viewModel.appointment.appointmentState == AppointmentState.ACCEPTED
                isAppointmentAcceptedIsAppointmentAccepted = (viewModelAppointmentAppointmentStateGet) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.ACCEPTED);

            // These branch bits go only into the local copy. mDirtyFlags is not affected. A null
            // state makes both comparisons false, so the pill shows and the button gets the plain
            // accept label.
            if((dirtyFlags & 0x7L) != 0) {
                if(appointmentPendingIsAppointmentPending) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(isAppointmentAcceptedIsAppointmentAccepted) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read (viewModel.appointment.appointmentState == AppointmentState.PENDING) ? View.GONE : View.VISIBLE
                pillViewVisibility = appointmentPendingIsAppointmentPending ? android.view.View.GONE : android.view.View.VISIBLE;
                // read ((viewModel.appointment.appointmentState == AppointmentState.ACCEPTED) ? R.string.universal_accepted : R.string.schedule_schedule_item_accept_button)
                stringUniversal_accepted = this.acceptButton.getResources().getString(isAppointmentAcceptedIsAppointmentAccepted ? R.string.universal_accepted : R.string.schedule_schedule_item_accept_button);

            // Location, name and the self-requester flag come from the appointment object itself,
            // not an observable, so they refresh only when the view model is set again or
            // everything is invalidated.
            if ((dirtyFlags & 0x6L) != 0) {

                // With no appointment, isSelfRequester stays false and location stays null. The
                // requester label is then shown, and the location container is hidden because
                // TextUtils.isEmpty(null) is true.
                if (viewModelAppointment != null) {
                    // read viewModel.appointment.isSelfRequester
                    viewModelIsSelfRequester = viewModelAppointment.isSelfRequester();
                    // read viewModel.appointment.location
                    viewModelAppointmentLocation = viewModelAppointment.getLocation();
                    // read viewModel.appointment.name
                    viewModelAppointmentName = viewModelAppointment.getName();
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(viewModelIsSelfRequester) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                // read (viewModel.appointment.isSelfRequester) ? android.view.View.GONE : android.view.View.VISIBLE
                requesterVisibility = viewModelIsSelfRequester ? android.view.View.GONE : android.view.View.VISIBLE;
                // read TextUtils.isEmpty(viewModel.appointment.location)
                isEmptyViewModelAppointmentLocation = TextUtils.isEmpty(viewModelAppointmentLocation);
                // Example: a location of "" or null gives GONE, while "Hall B" gives VISIBLE for
                // the container holding the location text and icon.
                if((dirtyFlags & 0x6L) != 0) {
                    if(isEmptyViewModelAppointmentLocation) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                // read (TextUtils.isEmpty(viewModel.appointment.location)) ? android.view.View.GONE : android.view.View.VISIBLE
                locationContainerVisibility = isEmptyViewModelAppointmentLocation ? android.view.View.GONE : android.view.View.VISIBLE;
            }
        }
        // These two views depend on the appointment state, so they are written for any of bits
        // 0x1, 0x2 or 0x4.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.acceptButton, stringUniversal_accepted);
            this.appointmentItemPillView.setVisibility(pillViewVisibility);
        }
        // Only a full invalidate sets 0x4. The listeners are fixed objects, so they are attached
        // once, not on every model change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.acceptButton.setOnClickListener(mCallback15);
            this.declineButton.setOnClickListener(mCallback16);
            this.viewInvitationsListItem.setOnClickListener(mCallback14);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The accept button's visibility comes from the view model, but its text comes from
            // the appointment state in the section above. The two are updated under different
            // masks.
            this.acceptButton.setVisibility(viewModelLeftButtonVisibility);
            this.declineButton.setText(viewModelRightButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentDate, viewModelReadableAppointmentDateTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentLocation, viewModelAppointmentLocation);
            this.viewAppointmentLocationContainer.setVisibility(locationContainerVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentName, viewModelAppointmentName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentRequester, viewAppointmentRequesterGetResourcesGetStringAppointmentRequestedByLabelViewModelAppointmentRequestersName);
            this.viewAppointmentRequester.setVisibility(requesterVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mViewModel when the tap happens, so a row rebound to another invitation
        // acts on the new model.
        switch(sourceId) {
            case 2: {
                com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                // With no view model bound, the tap does nothing.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                        // The root view's context is passed so the view model has a Context for
                        // the action it takes.
                        viewModel.acceptAppointment(getRoot().getContext());
                }
                break;
            }
            case 3: {
                com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                        // The decline button's tap goes to rightButtonAction, matching the
                        // rightButtonText the view model supplies for that button.
                        viewModel.rightButtonAction(getRoot().getContext());
                }
                break;
            }
            case 1: {
                com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                        viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                        // A tap anywhere on the row that is not consumed by the buttons opens the
                        // detail page through the view model.
                        viewModel.navigateToDetailPage(getRoot().getContext());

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
        flag 3 (0x8L): (viewModel.appointment.appointmentState == AppointmentState.PENDING) ? View.GONE : View.VISIBLE, not pending
        flag 4 (0x10L): (viewModel.appointment.appointmentState == AppointmentState.PENDING) ? View.GONE : View.VISIBLE, pending
        flag 5 (0x20L): TextUtils.isEmpty(viewModel.appointment.location) ? View.GONE : View.VISIBLE, not empty
        flag 6 (0x40L): TextUtils.isEmpty(viewModel.appointment.location) ? View.GONE : View.VISIBLE, empty
        flag 7 (0x80L): viewModel.appointment.isSelfRequester ? View.GONE : View.VISIBLE, not self requester
        flag 8 (0x100L): viewModel.appointment.isSelfRequester ? View.GONE : View.VISIBLE, self requester
        flag 9 (0x200L): (viewModel.appointment.appointmentState == AppointmentState.ACCEPTED) ? R.string.universal_accepted : R.string.schedule_schedule_item_accept_button, not accepted
        flag 10 (0x400L): (viewModel.appointment.appointmentState == AppointmentState.ACCEPTED) ? R.string.universal_accepted : R.string.schedule_schedule_item_accept_button, accepted
    flag mapping end*/
}
