/*
 * Generated data-binding glue that fills one attendee row from an AppointmentAttendeeViewModel and
 * an isLastListItem flag. Setters and observable callbacks set bits in mDirtyFlags under a lock
 * and then request a rebind. executeBindings later takes and clears those bits, recomputes only
 * the values whose inputs changed and pushes them into the views. The attendee's appointmentState
 * is an ObservableField watched through local field slot 0, so a change to it alone refreshes just
 * the status view. Row clicks are routed through a generated callback to the view model's
 * showDetailPage.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class AppointmentDetailRowAttendeesBindingImpl extends AppointmentDetailRowAttendeesBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expressions, mapped to their slots in the bindings
        // array; slots 0 to 6 hold the bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_view, 7);
        sViewsWithIds.put(R.id.default_person_initials, 8);
        sViewsWithIds.put(R.id.progress_bar, 9);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;

    public AppointmentDetailRowAttendeesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover indices 0 through 9, which the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AppointmentDetailRowAttendeesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; slot 0 is the appointmentState field
        // registered in executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[9]
            , (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the placeholder tags that were used to locate the bound views, now that they are
        // mapped.
        this.mboundView0.setTag(null);
        this.viewAppointmentAttendeeAvatarContainer.setTag(null);
        this.viewAppointmentAttendeeName.setTag(null);
        this.viewAppointmentAttendeeStatus.setTag(null);
        this.viewAppointmentAttendeeTitleAndCompany.setTag(null);
        this.viewDetailActionIcon.setTag(null);
        this.viewSessionDetailPresenterDivider.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x8, so the first executeBindings recomputes every group.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x8 is part of every mask tested in
                // executeBindings, so it forces a full rebind.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a bit set by an observable change, means a rebind is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24: isLastListItem
        if (24 == variableId) {
            setIsLastListItem((boolean) variable);
        }
        // 53: viewModel
        else if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsLastListItem(boolean IsLastListItem) {
        this.mIsLastListItem = IsLastListItem;
        synchronized(this) {
            // Bit 0x2 gates only the divider group (mask 0xa).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is part of masks 0xc and 0xd, so a new view model refreshes every
            // attendee-derived view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field; every other slot reports no change.
                return onChangeViewModelAttendeeAppointmentState((androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAttendeeAppointmentState(androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> ViewModelAttendeeAppointmentState, int fieldId) {
        // 0: any property of the observed field changed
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
            // Snapshots and clears under the lock, so changes that arrive during the rebind set
            // fresh bits and trigger another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isLastListItem = false;
        int viewSessionDetailPresenterDividerViewGONEViewVISIBLE = 0;
        java.lang.String attendeeName = null;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State appointmentStateGet = null;
        boolean attendeeDetailUrlIsNotEmpty = false;
        java.lang.String attendeeInitials = null;
        java.lang.String attendeeTitleAndCompany = null;
        java.lang.String attendeeAvatarUrl = null;
        java.lang.String attendeeDetailUrl = null;
        int textViewAttendeeNameTextViewVisibilityAttendeeName = 0;
        int viewDetailActionIconStringUtilsIsEmptyAttendeeDetailUrlViewINVISIBLEViewVISIBLE = 0;
        int textViewAttendeeTitleAndCompanyTextViewVisibilityAttendeeTitleAndCompany = 0;
        boolean stringUtilsIsEmptyAttendeeDetailUrl = false;
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;
        com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee viewModelAttendee = null;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAttendeeAppointmentState = null;

        // Mask 0xa is isLastListItem (0x2) or a full rebind (0x8), and it gates the divider
        // visibility.
        long lPojoDirtyFlags9 = dirtyFlags & 0xaL;
        if (lPojoDirtyFlags9 != 0) {
            // read isLastListItem
            isLastListItem = mIsLastListItem;
            if((dirtyFlags & 0xaL) != 0) {
                if (lPojoDirtyFlags9 != 0) {
                    if (isLastListItem) {
                            // Bits above 0x8 only record which branch was taken in this local
                            // copy; later tests in this method check only 0xa, 0xc and 0xd.
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read isLastListItem ? View.GONE : View.VISIBLE
                    viewSessionDetailPresenterDividerViewGONEViewVISIBLE = ((isLastListItem) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Mask 0xd adds the appointmentState bit 0x1 to the view-model and full-rebind bits, since
        // the state hangs off the attendee.
        long lPojoDirtyFlags12 = dirtyFlags & 0xdL;
        if (lPojoDirtyFlags12 != 0) {
                // read viewModel != null ? viewModel.attendee : null
                viewModelAttendee = ((viewModel != null) ? (viewModel.attendee) : (null));
        }
        long lPojoDirtyFlags13 = dirtyFlags & 0xcL;
        // Mask 0xc is the view model (0x4) or a full rebind, and it covers the text, avatar, click
        // and action-icon updates.
        if(lPojoDirtyFlags13 != 0) {
            // read viewModel
            viewModel = mViewModel;
            if((dirtyFlags & 0xcL) != 0) {
                // With a null view model or attendee, every attendee string stays null.
                if (viewModelAttendee != null) {
                    // read attendee.getName()
                    attendeeName = viewModelAttendee.getName();
                    // read attendee.getDetailUrl()
                    attendeeDetailUrl = viewModelAttendee.getDetailUrl();
                    // read attendee.getInitials()
                    attendeeInitials = viewModelAttendee.getInitials();
                    // read attendee.getTitleAndCompany()
                    attendeeTitleAndCompany = viewModelAttendee.getTitleAndCompany();
                    // read attendee.getAvatarUrl()
                    attendeeAvatarUrl = viewModelAttendee.getAvatarUrl();
                }
            }
            if((dirtyFlags & 0xcL) != 0) {
                // When the view model is null, both visibilities stay 0, which equals
                // View.VISIBLE.
                if(viewModel != null) {
                        // read viewModel.getTextViewVisibility(attendeeName)
                        textViewAttendeeNameTextViewVisibilityAttendeeName = viewModel.getTextViewVisibility(attendeeName);
                        // read viewModel.getTextViewVisibility(attendeeTitleAndCompany)
                        textViewAttendeeTitleAndCompanyTextViewVisibilityAttendeeTitleAndCompany = viewModel.getTextViewVisibility(attendeeTitleAndCompany);
                }
            }

                // read TextUtils.isEmpty(attendeeDetailUrl)
                stringUtilsIsEmptyAttendeeDetailUrl = android.text.TextUtils.isEmpty(attendeeDetailUrl);
            // A null or empty detail URL hides the action icon with INVISIBLE, which keeps its
            // space, and makes the row unclickable. For example, a null view model yields a null
            // URL, so the icon is invisible and clicks are off.
            if((dirtyFlags & 0xcL) != 0) {
                if(stringUtilsIsEmptyAttendeeDetailUrl) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read TextUtils.isEmpty(attendeeDetailUrl) ? View.INVISIBLE : View.VISIBLE
                viewDetailActionIconStringUtilsIsEmptyAttendeeDetailUrlViewINVISIBLEViewVISIBLE = ((stringUtilsIsEmptyAttendeeDetailUrl) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read TextUtils.isEmpty(attendeeDetailUrl) ? false : true
                attendeeDetailUrlIsNotEmpty = ((stringUtilsIsEmptyAttendeeDetailUrl) ? (false) : (true));
        }
        if((dirtyFlags & 0xdL) != 0) {

                if (viewModelAttendee != null) {
                    // read attendee.appointmentState
                    viewModelAttendeeAppointmentState = viewModelAttendee.appointmentState;
                }
                // Points slot 0 at the current attendee's observable and drops any listener on a
                // previous one. Passing null just unregisters, so a replaced attendee stops
                // feeding the old state.
                updateRegistration(0, viewModelAttendeeAppointmentState);
                if (viewModelAttendeeAppointmentState != null) {
                    // read attendee.appointmentState.get()
                    appointmentStateGet = viewModelAttendeeAppointmentState.get();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The third argument sets clickability, so the row accepts clicks only when a detail
            // URL exists.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback13, attendeeDetailUrlIsNotEmpty);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadAvatarImage(this.viewAppointmentAttendeeAvatarContainer, attendeeAvatarUrl, attendeeInitials);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeName, attendeeName);
            this.viewAppointmentAttendeeName.setVisibility(textViewAttendeeNameTextViewVisibilityAttendeeName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeTitleAndCompany, attendeeTitleAndCompany);
            this.viewAppointmentAttendeeTitleAndCompany.setVisibility(textViewAttendeeTitleAndCompanyTextViewVisibilityAttendeeTitleAndCompany);
            this.viewDetailActionIcon.setVisibility(viewDetailActionIconStringUtilsIsEmptyAttendeeDetailUrlViewINVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Runs for a state change alone (0x1) as well as for a new view model, and passes null
            // when no state is available.
            com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel.loadAppointmentState(this.viewAppointmentAttendeeStatus, appointmentStateGet);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // The last row hides the divider with GONE, so it takes no space.
            this.viewSessionDetailPresenterDivider.setVisibility(viewSessionDetailPresenterDividerViewGONEViewVISIBLE);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A click that arrives after the view model was cleared does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.showDetailPage(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.attendee.appointmentState
        0x2L: isLastListItem
        0x4L: viewModel
        0x8L: null
    flag mapping end*/
}
