/*
 * Binds a CountdownViewModel to a countdown layout built from four included countdown-unit
 * bindings (days, hours, minutes, seconds) and one separate text view. The view model has eight
 * string properties, a value and a label for each unit, and each is pushed into the matching unit
 * through setValue and setLabel. A single long bit mask, mDirtyFlags, is read and written under
 * the object's lock and records what changed. The low bits mark an included binding or the whole
 * view model, the next eight bits mark single view model properties, and 0x2000 marks a full
 * invalidation. executeBindings reads and clears that mask, re-reads and pushes only what it
 * covers, then runs each included binding.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class EventCountdownLayoutBindingImpl extends EventCountdownLayoutBinding  {

    /**
     * Tells mapBindings that the root, at binding index 0, includes the event_countdown_unit
     * layout four times, at indices 1 to 4; the constructor casts those slots to the four unit
     * bindings.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"event_countdown_unit", "event_countdown_unit", "event_countdown_unit", "event_countdown_unit"},
            new int[] {1, 2, 3, 4},
            new int[] {com.pelnenix.bearing.R.layout.event_countdown_unit, com.pelnenix.bearing.R.layout.event_countdown_unit, com.pelnenix.bearing.R.layout.event_countdown_unit, com.pelnenix.bearing.R.layout.event_countdown_unit});
        sViewsWithIds = new android.util.SparseIntArray();
        // The countdown_starting_in view is found by id and stored at index 5, which the
        // constructor casts to StyledTextView.
        sViewsWithIds.put(com.pelnenix.bearing.R.id.countdown_starting_in, 5);
    }
    private long mDirtyFlags = -1L;

    public EventCountdownLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private EventCountdownLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed local fields, ids 0 to 4, which onFieldChange
        // dispatches: 0 days, 1 minutes, 2 view model, 3 hours, 4 seconds.
        super(bindingComponent, root, 5
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[1]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[2]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[3]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[4]
            , (com.pelnenix.view.StyledTextView) bindings[5]
            , (com.pelnenix.view.StyledConstraintLayout) bindings[0]
            );
        this.eventCountdownLayout.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the units receive values, all null if no view model has
        // been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2000 is in every property mask used by
                // executeBindings, so the next pass re-reads all eight properties whatever else
                // was pending.
                mDirtyFlags = 0x2000L;
        }
        // Included bindings are reset too, so they redraw even if their own values did not change.
        countdownDays.invalidateAll();
        countdownHours.invalidateAll();
        countdownMinutes.invalidateAll();
        countdownSeconds.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending pass in any included unit counts as pending for this layout too, because this
        // layout's executeBindings is what runs them through executeBindingsOn.
        if (countdownDays.hasPendingBindings()) {
            return true;
        }
        if (countdownHours.hasPendingBindings()) {
            return true;
        }
        if (countdownMinutes.hasPendingBindings()) {
            return true;
        }
        if (countdownSeconds.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 53 is the id of the viewModel variable
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

        public void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel ViewModel) {
            // Registers the new view model under local field id 2 so its property notifications
            // reach onFieldChange case 2.
            updateRegistration(2, ViewModel);
            this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in every property mask, so swapping the view model re-reads all eight
            // properties; with a null view model each unit gets null for both strings.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included unit bindings share this layout's lifecycle owner.
        countdownDays.setLifecycleOwner(lifecycleOwner);
        countdownHours.setLifecycleOwner(lifecycleOwner);
        countdownMinutes.setLifecycleOwner(lifecycleOwner);
        countdownSeconds.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps the observed local field id to the handler for that object; ids outside 0 to 4
        // return false and mark nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeCountdownDays((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 1 :
                return onChangeCountdownMinutes((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 2 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel) object, fieldId);
            case 3 :
                return onChangeCountdownHours((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 4 :
                return onChangeCountdownSeconds((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCountdownDays(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownDays, int fieldId) {
        // A fieldId 0 notification from the days unit sets 0x1; no property mask includes 0x1, so
        // the next pass pushes no new strings and only re-executes the included bindings. The
        // minutes, hours and seconds handlers follow the same pattern with 0x2, 0x8 and 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownMinutes(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownMinutes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // Marks the bindings that depend on the changed view model property as dirty.
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel ViewModel, int fieldId) {
        // fieldId 0 sets 0x4, the bit setViewModel uses, so the whole view model is re-read; each
        // other id sets one bit that executeBindings tests for a single property: 10 days, 11
        // daysLabel, 16 hours, 17 hoursLabel, 29 minutes, 30 minutesLabel, 37 seconds, 38
        // secondsLabel.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownHours(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownHours, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownSeconds(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownSeconds, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change that arrives while this pass
        // runs sets a fresh bit and is picked up by the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelHours = null;
        java.lang.String viewModelSeconds = null;
        java.lang.String viewModelMinutes = null;
        java.lang.String viewModelHoursLabel = null;
        java.lang.String viewModelSecondsLabel = null;
        java.lang.String viewModelDays = null;
        java.lang.String viewModelDaysLabel = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel viewModel = mViewModel;
        java.lang.String viewModelMinutesLabel = null;

        // 0x3fe4 is the union of 0x4, 0x2000 and the eight property bits; it leaves out the unit
        // bits 0x1, 0x2, 0x8 and 0x10, which need no view model read.
        if ((dirtyFlags & 0x3fe4L) != 0) {
                // With a null view model every string stays null, and whatever bits are set still
                // push those nulls into the units below.
                if (viewModel != null) {
                    // Each mask is 0x2000 | 0x4 | that property's own bit. Example: only minutes
                    // changes, fieldId 29, mask 0x200; 0x200 & 0x2204 is non-zero, so getMinutes
                    // is read, while 0x200 & 0x2084 is 0, so hours is skipped.
                    if ((dirtyFlags & 0x2084L) != 0) {
                        // read viewModel.hours
                        viewModelHours = viewModel.getHours();
                    }
                    if ((dirtyFlags & 0x2804L) != 0) {
                        // read viewModel.seconds
                        viewModelSeconds = viewModel.getSeconds();
                    }
                    if ((dirtyFlags & 0x2204L) != 0) {
                        // read viewModel.minutes
                        viewModelMinutes = viewModel.getMinutes();
                    }
                    if ((dirtyFlags & 0x2104L) != 0) {
                        // read viewModel.hoursLabel
                        viewModelHoursLabel = viewModel.getHoursLabel();
                    }
                    if ((dirtyFlags & 0x3004L) != 0) {
                        // read viewModel.secondsLabel
                        viewModelSecondsLabel = viewModel.getSecondsLabel();
                    }
                    if ((dirtyFlags & 0x2024L) != 0) {
                        // read viewModel.days
                        viewModelDays = viewModel.getDays();
                    }
                    if ((dirtyFlags & 0x2044L) != 0) {
                        // read viewModel.daysLabel
                        viewModelDaysLabel = viewModel.getDaysLabel();
                    }
                    if ((dirtyFlags & 0x2404L) != 0) {
                        // read viewModel.minutesLabel
                        viewModelMinutesLabel = viewModel.getMinutesLabel();
                    }
                }
        }
        // Uses the same masks as the reads above, so a unit setter is called only for a property
        // that was re-read in this pass.
        if ((dirtyFlags & 0x2024L) != 0) {
            this.countdownDays.setValue(viewModelDays);
        }
        if ((dirtyFlags & 0x2044L) != 0) {
            this.countdownDays.setLabel(viewModelDaysLabel);
        }
        if ((dirtyFlags & 0x2084L) != 0) {
            this.countdownHours.setValue(viewModelHours);
        }
        if ((dirtyFlags & 0x2104L) != 0) {
            this.countdownHours.setLabel(viewModelHoursLabel);
        }
        if ((dirtyFlags & 0x2204L) != 0) {
            this.countdownMinutes.setValue(viewModelMinutes);
        }
        if ((dirtyFlags & 0x2404L) != 0) {
            this.countdownMinutes.setLabel(viewModelMinutesLabel);
        }
        if ((dirtyFlags & 0x2804L) != 0) {
            this.countdownSeconds.setValue(viewModelSeconds);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            this.countdownSeconds.setLabel(viewModelSecondsLabel);
        }
        // Runs each included unit's own pending pass now, so values pushed by setValue and
        // setLabel reach its text views in this same pass.
        executeBindingsOn(countdownDays);
        executeBindingsOn(countdownHours);
        executeBindingsOn(countdownMinutes);
        executeBindingsOn(countdownSeconds);
    }
}
