/*
 * Binds a dialog layout for editing a custom schedule event to an EditCustomScheduleItemViewModel
 * through the androidx data binding runtime. The view model's strings fill the text fields and
 * date/time labels, and its adapter, selection and listener drive the reminder spinner. Its flags
 * choose the submit label and whether the invitees section is shown, and six clickable views
 * forward to its picker, invitee and save methods. All change tracking runs through the
 * mDirtyFlags bit set: setViewModel, invalidateAll and onChangeViewModel raise bits, and
 * executeBindings snapshots and clears them. The constructor must finish mapping views and
 * creating callbacks before its closing invalidateAll, so the first executeBindings pass sees
 * every view and listener.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

/**
 * Implements the Listener interface so each OnClickListener wrapper built in the constructor can
 * call back into _internalCallbackOnClick with its own source id.
 */
public class DialogEditCustomScheduleEventBindingImpl extends DialogEditCustomScheduleEventBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids of views that only need a field reference to their slot in the bindings
        // array; slots 17 through 29 all come from here, while slots 0 to 16 are the views whose
        // tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dialog_my_schedule_custom_event_body, 17);
        sViewsWithIds.put(R.id.my_schedule_start_date_time, 18);
        sViewsWithIds.put(R.id.my_schedule_start_date_arrow, 19);
        sViewsWithIds.put(R.id.my_schedule_start_time_arrow, 20);
        sViewsWithIds.put(R.id.my_schedule_end_date_time, 21);
        sViewsWithIds.put(R.id.my_schedule_end_date_arrow, 22);
        sViewsWithIds.put(R.id.my_schedule_end_time_arrow, 23);
        sViewsWithIds.put(R.id.my_schedule_event_attendees_icon, 24);
        sViewsWithIds.put(R.id.my_schedule_event_add_invitees_subcontainer, 25);
        sViewsWithIds.put(R.id.my_schedule_event_add_invitees_title, 26);
        sViewsWithIds.put(R.id.my_schedule_event_invitees_list, 27);
        sViewsWithIds.put(R.id.my_schedule_event_alert_icon, 28);
        sViewsWithIds.put(R.id.my_schedule_event_reminder_header, 29);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView5;
    /**
     * Like mboundView5 above, this view is kept only to receive a click listener: slot 9 opens the
     * end-time picker through callback 4, and slot 5 opens the start-time picker through callback
     * 2.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView9;
    // variables
    @Nullable
    private android.text.TextWatcher mOldViewModelDescriptionWatcher;
    /**
     * Each mOld...Watcher holds the watcher handed to setTextChangedListener on the previous 0x801
     * pass, so the next pass can supply both the previous and the current watcher for the same
     * field; all three start null.
     */
    @Nullable
    private android.text.TextWatcher mOldViewModelLocationWatcher;
    @Nullable
    private android.text.TextWatcher mOldViewModelTitleWatcher;
    // callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    /**
     * The six click callbacks are created once in the constructor with source ids 1 to 6, which is
     * each field's number minus 20, and they are attached only on a full (0x800) rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    /**
     * Pending-change bits: 0x1 means the view model was replaced or all its properties changed,
     * 0x2 to 0x400 each stand for one property (see onChangeViewModel), and 0x800 means a full
     * rebind; the -1 start value is overwritten by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills a 30-slot array, indices 0 to 29, which the private
     * constructor casts into the typed fields.
     */
    public DialogEditCustomScheduleEventBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private DialogEditCustomScheduleEventBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class this binding observes one object, the view model registered
        // at local field id 0 in setViewModel; each cast must match the view type at its slot, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.ScrollView) bindings[17]
            , (com.pelnenix.view.StyledMaterialButton) bindings[16]
            , (com.google.android.material.textfield.TextInputEditText) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.pelnenix.view.StyledLinearLayout) bindings[0]
            , (com.pelnenix.view.StyledImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.pelnenix.view.StyledImageView) bindings[23]
            , (com.pelnenix.view.StyledImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[25]
            , (com.pelnenix.view.StyledTextView) bindings[26]
            , (com.pelnenix.view.StyledImageView) bindings[28]
            , (com.pelnenix.view.StyledImageView) bindings[24]
            , (com.pelnenix.view.StyledTextView) bindings[8]
            , (com.pelnenix.view.StyledTextView) bindings[10]
            , (com.pelnenix.view.StyledTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[27]
            , (com.pelnenix.view.StyledTextView) bindings[29]
            , (android.widget.Spinner) bindings[15]
            , (com.pelnenix.view.StyledTextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.pelnenix.view.StyledTextView) bindings[6]
            , (com.pelnenix.view.StyledImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (com.pelnenix.view.StyledImageView) bindings[20]
            );
        // Clears the tags the binding runtime used to locate these mapped views, so the rest of
        // the app sees them with no tag.
        this.dialogMyScheduleCustomEventButtonSubmit.setTag(null);
        this.dialogMyScheduleEventDescription.setTag(null);
        this.dialogMyScheduleEventLocation.setTag(null);
        this.dialogMyScheduleEventName.setTag(null);
        this.layoutDialogEditCustomScheduleItem.setTag(null);
        // The two unnamed RelativeLayouts are taken from slots 5 and 9 here because the base class
        // has no fields for them.
        this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (android.widget.RelativeLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.myScheduleEndDateTimeAggregate.setTag(null);
        this.myScheduleEventAddInvitees.setTag(null);
        this.myScheduleEventAddInviteesSection.setTag(null);
        this.myScheduleEventEndDate.setTag(null);
        this.myScheduleEventEndTime.setTag(null);
        this.myScheduleEventInvitees.setTag(null);
        this.myScheduleEventReminderTime.setTag(null);
        this.myScheduleEventStartDate.setTag(null);
        this.myScheduleEventStartDateLayout.setTag(null);
        this.myScheduleEventStartTime.setTag(null);
        // Attaches this binding to the root view so the runtime can find it again from that view.
        setRootTag(root);
        // listeners
        mCallback23 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 4);
        mCallback25 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 5);
        mCallback21 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        mCallback26 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 6);
        mCallback22 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        // Must come last: it sets 0x800 and requests a rebind, and that full pass attaches the
        // callbacks above, so they have to be non-null by then.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x800 rather than OR-ing it in; every mask tested in executeBindings
     * includes 0x800, so the next pass rereads every property and reattaches every listener.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * Reports true while any bit is waiting for a pass, including one raised while executeBindings
     * is still running.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only variable id 53, which is routed to setViewModel; any other id leaves state
     * untouched and returns false. A non-matching object type for id 53 throws ClassCastException
     * at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel ViewModel) {
        // Moves the observation to the new view model at local id 0, so its property-change events
        // reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every property mask but not in the listener-only 0x800 test, so a new
            // view model refreshes all values and watchers but keeps the click listeners, which
            // read mViewModel at click time anyway.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that variable 53 changed, then schedules the rebind.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    /**
     * Only local field 0 is registered, so any other id returns false, telling the runtime no
     * rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property-change id from the view model into one dirty bit, and field id 0 sets 0x1.
     * For example, field id 49 sets 0x2. Since 0x2 appears only in mask 0x803, the next pass
     * rereads the title alone and calls setText on the name field, leaving every other view as it
     * is.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Property ids the layout does not use return false and trigger no rebind.
        return false;
    }

    /**
     * Runs in two phases: it first reads each needed view-model value into a local, guarded by the
     * mask of bits that affect it, then writes each view under the same mask. With a null view
     * model every read is skipped and views get the local defaults: null text, selection 0, a null
     * adapter and listener, GONE for the attendees section and the save label.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and zeroing under the lock means a change that lands while views are being
        // written sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEndDate = null;
        java.lang.String viewModelInvitees = null;
        android.widget.SpinnerAdapter viewModelReminderAdapter = null;
        com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;
        boolean viewModelIsNewScheduleItem = false;
        java.lang.String dialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalCreateDialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalSave = null;
        android.text.TextWatcher viewModelTitleWatcher = null;
        java.lang.String viewModelEndTime = null;
        int viewModelReminderSelection = 0;
        java.lang.String viewModelStartDate = null;
        java.lang.String viewModelLocation = null;
        int viewModelShowAttendeesSectionViewVISIBLEViewGONE = 0;
        boolean viewModelShowAttendeesSection = false;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelDescription = null;
        android.text.TextWatcher viewModelDescriptionWatcher = null;
        android.widget.AdapterView.OnItemSelectedListener viewModelReminderListener = null;
        android.text.TextWatcher viewModelLocationWatcher = null;
        java.lang.String viewModelStartTime = null;

        // 0xfff covers bits 0x1 through 0x800, so a pass with none of them set skips every read.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Mask 0xc01 combines newScheduleItem (0x400), a new view model and a full rebind;
            // true yields universal_create and false yields universal_save.
            if ((dirtyFlags & 0xc01L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.newScheduleItem
                        viewModelIsNewScheduleItem = viewModel.isNewScheduleItem();
                    }
                if((dirtyFlags & 0xc01L) != 0) {
                    if(viewModelIsNewScheduleItem) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read viewModel.newScheduleItem ? @string/universal_create : @string/universal_save
                    dialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalCreateDialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalSave = ((viewModelIsNewScheduleItem) ? (dialogMyScheduleCustomEventButtonSubmit.getResources().getString(R.string.universal_create)) : (dialogMyScheduleCustomEventButtonSubmit.getResources().getString(R.string.universal_save)));
            }
            // Each block below reads one property under its own bit plus 0x801, for example 0x200
            // for reminderSelection, so a single-property change skips unrelated getters.
            if ((dirtyFlags & 0xa01L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.reminderSelection
                        viewModelReminderSelection = viewModel.getReminderSelection();
                    }
            }
            if ((dirtyFlags & 0x881L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.invitees
                        viewModelInvitees = viewModel.getInvitees();
                    }
            }
            if ((dirtyFlags & 0x821L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.endDate
                        viewModelEndDate = viewModel.getEndDate();
                    }
            }
            if ((dirtyFlags & 0x803L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            if ((dirtyFlags & 0x809L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.startDate
                        viewModelStartDate = viewModel.getStartDate();
                    }
            }
            if ((dirtyFlags & 0x805L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.location
                        viewModelLocation = viewModel.getLocation();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.endTime
                        viewModelEndTime = viewModel.getEndTime();
                    }
            }
            if ((dirtyFlags & 0x811L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.startTime
                        viewModelStartTime = viewModel.getStartTime();
                    }
            }
            if ((dirtyFlags & 0x901L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.reminderAdapter
                        viewModelReminderAdapter = viewModel.getReminderAdapter();
                    }
            }
            // These six reads have no property bit of their own. Description, the three watchers,
            // the reminder listener and showAttendeesSection refresh only when the view model is
            // replaced, all properties change or a full rebind runs.
            if ((dirtyFlags & 0x801L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.titleWatcher
                        viewModelTitleWatcher = viewModel.getTitleWatcher();
                        // read viewModel.showAttendeesSection
                        viewModelShowAttendeesSection = viewModel.showAttendeesSection();
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                        // read viewModel.reminderListener
                        viewModelReminderListener = viewModel.getReminderListener();
                        // read viewModel.descriptionWatcher
                        viewModelDescriptionWatcher = viewModel.getDescriptionWatcher();
                        // read viewModel.locationWatcher
                        viewModelLocationWatcher = viewModel.getLocationWatcher();
                    }
                if((dirtyFlags & 0x801L) != 0) {
                    if(viewModelShowAttendeesSection) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0x801L) != 0) {

                    // read viewModel.showAttendeesSection ? View.VISIBLE : View.GONE
                    viewModelShowAttendeesSectionViewVISIBLEViewGONE = ((viewModelShowAttendeesSection) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x800L) != 0) {

            // Click listeners depend only on the callback objects, which are fixed in the
            // constructor, so they are attached only on a full rebind.
            this.dialogMyScheduleCustomEventButtonSubmit.setOnClickListener(mCallback26);
            this.mboundView5.setOnClickListener(mCallback22);
            this.mboundView9.setOnClickListener(mCallback24);
            this.myScheduleEndDateTimeAggregate.setOnClickListener(mCallback23);
            this.myScheduleEventAddInvitees.setOnClickListener(mCallback25);
            this.myScheduleEventStartDateLayout.setOnClickListener(mCallback21);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleCustomEventButtonSubmit, dialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalCreateDialogMyScheduleCustomEventButtonSubmitAndroidStringUniversalSave);
        }
        // TextViewBindingAdapter.setText leaves a field alone when its text already equals the new
        // value, so a refresh while the user is typing does not replace the text or reset the
        // cursor.
        if ((dirtyFlags & 0x801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventDescription, viewModelDescription);
            // setTextChangedListener, a static on the view model, receives the watcher from the
            // previous pass and the current one for each of the three fields.
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventDescription, mOldViewModelDescriptionWatcher, viewModelDescriptionWatcher);
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventLocation, mOldViewModelLocationWatcher, viewModelLocationWatcher);
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventName, mOldViewModelTitleWatcher, viewModelTitleWatcher);
            // GONE also removes the invitees section from layout, so the views after it move up.
            this.myScheduleEventAddInviteesSection.setVisibility(viewModelShowAttendeesSectionViewVISIBLEViewGONE);
            this.myScheduleEventReminderTime.setOnItemSelectedListener(viewModelReminderListener);
        }
        if ((dirtyFlags & 0x805L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventLocation, viewModelLocation);
        }
        if ((dirtyFlags & 0x803L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventName, viewModelTitle);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventEndDate, viewModelEndDate);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventEndTime, viewModelEndTime);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventInvitees, viewModelInvitees);
        }
        // The adapter (0x901) is written before the selection (0xa01); on a pass with both bits,
        // setSelection then indexes into the new adapter rather than the old one.
        if ((dirtyFlags & 0x901L) != 0) {

            this.myScheduleEventReminderTime.setAdapter(viewModelReminderAdapter);
        }
        if ((dirtyFlags & 0xa01L) != 0) {

            this.myScheduleEventReminderTime.setSelection(viewModelReminderSelection);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventStartDate, viewModelStartDate);
        }
        if ((dirtyFlags & 0x811L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventStartTime, viewModelStartTime);
        }
        if ((dirtyFlags & 0x801L) != 0) {
                // remember the watchers so they can be removed on the next rebind
                mOldViewModelDescriptionWatcher = viewModelDescriptionWatcher;
                mOldViewModelLocationWatcher = viewModelLocationWatcher;
                mOldViewModelTitleWatcher = viewModelTitleWatcher;
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches by the source id given to each callback in the constructor: 1 and 2 act on
        // the start, 3 and 4 on the end, with odd ids opening the date picker and even ids the
        // time picker; 5 adds invitees, 6 saves, and other ids do nothing.
        switch(sourceId) {
            // Source 1 is the start-date layout; with no view model bound, the click is dropped
            // silently.
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.startDateTime
                java.util.Date viewModelStartDateTime = null;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // The start date-time is read at click time, not at bind time, so the picker
                    // gets the latest value; the clicked view is passed along too.
                    viewModelStartDateTime = viewModel.getStartDateTime();

                    viewModel.showDatePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_START, viewModelStartDateTime, callbackArg_0);
                }
                break;
            }
            // Source 2 is mboundView5: the same start date-time goes to the time picker instead of
            // the date picker.
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.startDateTime
                java.util.Date viewModelStartDateTime = null;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModelStartDateTime = viewModel.getStartDateTime();

                    viewModel.showTimePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_START, viewModelStartDateTime, callbackArg_0);
                }
                break;
            }
            // Source 3 is the end date-time aggregate; it mirrors case 1 with DATE_END and
            // getEndDateTime.
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.endDateTime
                java.util.Date viewModelEndDateTime = null;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModelEndDateTime = viewModel.getEndDateTime();

                    viewModel.showDatePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_END, viewModelEndDateTime, callbackArg_0);
                }
                break;
            }
            // Source 4 is mboundView9: the end-time picker, with the end date-time read at click
            // time.
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.endDateTime
                java.util.Date viewModelEndDateTime = null;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModelEndDateTime = viewModel.getEndDateTime();

                    viewModel.showTimePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_END, viewModelEndDateTime, callbackArg_0);
                }
                break;
            }
            // Source 5, the add-invitees view, needs no date and only calls onAddInvitees.
            case 5: {
                // localize variables for thread safety
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onAddInvitees();
                }
                break;
            }
            // Source 6 is the submit button, whose label reads create or save depending on
            // newScheduleItem; either way the click calls onSave.
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onSave();
                }
                break;
            }
        }
    }
}
