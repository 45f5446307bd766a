/*
 * Binds a ScheduleActionViewModel to a schedule-action row: icon, heading, description and action
 * text with a left icon, with icon, heading and description shown only when they have content, and
 * taps on the action text sent to the model's action. setViewModel sets dirty bit 0x1,
 * invalidateAll sets 0x2, and executeBindings takes and clears the bits under the lock, refreshing
 * the views for either bit and attaching the click listener only for 0x2. The listener reads
 * mViewModel when tapped, so it follows later models.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class GuideCardScheduleActionBindingImpl extends GuideCardScheduleActionBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * No included layouts and no id-only views: every view reached comes from the bindings array.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback28;

    public GuideCardScheduleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root LinearLayout, 1 the icon, 2 the heading, 3 the description and 4 the
        // action text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GuideCardScheduleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the superclass's order, description, heading, icon, text, which is slots 3, 2,
        // 1, 4 rather than slot order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.guideCardScheduleActionDescription.setTag(null);
        this.guideCardScheduleActionHeading.setTag(null);
        this.guideCardScheduleActionIcon.setTag(null);
        this.guideCardScheduleActionText.setTag(null);
        // The root is kept here only; the superclass has no field for it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback28 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Invalidating last makes the first pass bind every view and attach the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 & 0x3 is non-zero, so a full invalidation refreshes the views too; a
                // setViewModel alone (0x1) refreshes views but does not reattach the listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setViewModel or invalidateAll until the next pass clears the bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only variable id 53 is accepted, and its value must be a ScheduleActionViewModel or the
        // cast throws; other ids return false.
        boolean variableSet = true;
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel ViewModel) {
        // A null model is allowed: the next pass keeps every default, so the texts become null,
        // both icon ids 0, and icon, heading and description are flagged as hidden.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    /**
     * No observable fields are tracked, so this never reports a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the bits under the lock lets a model set during binding schedule another pass
        // instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelIconResId = 0;
        boolean viewModelIconResIdInt0 = false;
        java.lang.String viewModelHeading = null;
        boolean textUtilsIsEmptyViewModelHeading = false;
        boolean textUtilsIsEmptyViewModelHeadingNot = false;
        java.lang.String viewModelDescription = null;
        boolean textUtilsIsEmptyViewModelDescription = false;
        boolean textUtilsIsEmptyViewModelDescriptionNot = false;
        java.lang.String viewModelActionText = null;
        int viewModelActionIcon = 0;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // Each shown-flag is derived from its own value, for example icon id 0, heading
                // "Today" and empty description give icon hidden, heading shown and description
                // hidden.
                if (viewModel != null) {
                    // read viewModel.iconResId
                    viewModelIconResId = viewModel.getIconResId();
                    // read viewModel.heading
                    viewModelHeading = viewModel.getHeading();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    // read viewModel.actionText
                    viewModelActionText = viewModel.getActionText();
                    // read viewModel.actionIcon
                    viewModelActionIcon = viewModel.getActionIcon();
                }


                // read viewModel.iconResId != 0
                viewModelIconResIdInt0 = (viewModelIconResId) != (0);
                // read TextUtils.isEmpty(viewModel.heading)
                textUtilsIsEmptyViewModelHeading = android.text.TextUtils.isEmpty(viewModelHeading);
                // read TextUtils.isEmpty(viewModel.description)
                textUtilsIsEmptyViewModelDescription = android.text.TextUtils.isEmpty(viewModelDescription);


                // read !TextUtils.isEmpty(viewModel.heading)
                textUtilsIsEmptyViewModelHeadingNot = !textUtilsIsEmptyViewModelHeading;
                // read !TextUtils.isEmpty(viewModel.description)
                textUtilsIsEmptyViewModelDescriptionNot = !textUtilsIsEmptyViewModelDescription;
        }
        // The action text is given no shown-flag, so this binding never changes its visibility.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardScheduleActionDescription, viewModelDescription);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.guideCardScheduleActionDescription, textUtilsIsEmptyViewModelDescriptionNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardScheduleActionHeading, viewModelHeading);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.guideCardScheduleActionHeading, textUtilsIsEmptyViewModelHeadingNot);
            // The icon's resource and its shown-flag both come from the same id, so an id of 0
            // also flags the icon as hidden.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setImageViewResourceId(this.guideCardScheduleActionIcon, viewModelIconResId);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.guideCardScheduleActionIcon, viewModelIconResIdInt0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guideCardScheduleActionText, viewModelActionText);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setTextViewLeftIcon(this.guideCardScheduleActionText, viewModelActionIcon);
        }
        // mCallback28 looks up the current model itself, so attaching it on full invalidation is
        // enough.
        if ((dirtyFlags & 0x2L) != 0) {

            this.guideCardScheduleActionText.setOnClickListener(mCallback28);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.action
        kotlin.jvm.functions.Function1<android.view.View, kotlin.Unit> viewModelAction = null;
        // viewModel.action != null
        boolean viewModelActionJavaLangObjectNull = false;



        // A tap does nothing when no model is set or its action is null; sourceId is not checked,
        // as this binding registers only callback 1.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModelAction = viewModel.getAction();

            viewModelActionJavaLangObjectNull = (viewModelAction) != (null);
            if (viewModelActionJavaLangObjectNull) {


                // The action receives the tapped action-text view.
                viewModelAction.invoke(callbackArg_0);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
