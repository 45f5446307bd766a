/*
 * Shows an event's icon and name from an EventLockupViewModel. setViewModel stores the model, sets
 * dirty bit 0x1 and requests a rebind; invalidateAll sets 0x2. For either bit, executeBindings
 * clears the mask under the lock, reads the icon URL and name, loads the icon, sets the icon's
 * visibility and sets the title text. No listener is registered on the view model, so the views
 * refresh only when a view model is set again or the binding is invalidated.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class EventLockupLayoutBindingImpl extends EventLockupLayoutBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;

    public EventLockupLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EventLockupLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields; slot 0 is the root layout, slot 1 the icon and slot 2 the
        // title.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.eventLockupIcon.setTag(null);
        this.eventLockupLayout.setTag(null);
        this.eventLockupTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 lies in the 0x3 mask used by executeBindings, so a full invalidation
                // refreshes everything.
                mDirtyFlags = 0x2L;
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
        // 53 is the id of the viewModel variable
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean viewModelHasIcon = false;
        java.lang.String viewModelEventIconUrl = null;
        java.lang.String viewModelEventName = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel viewModel = mViewModel;

        // Both bits select the same work, so each pass rewrites icon, visibility and title
        // together.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.eventIconUrl
                    viewModelEventIconUrl = viewModel.getEventIconUrl();
                    // read viewModel.eventName
                    viewModelEventName = viewModel.getEventName();
                }

                // read !TextUtils.isEmpty(viewModel.eventIconUrl)
                viewModelHasIcon = !android.text.TextUtils.isEmpty(viewModelEventIconUrl);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The URL goes to loadEventIcon even when null or empty; visibility then follows
            // hasIcon, which is false for a null or empty URL. Example: a null view model leaves
            // URL and name null, so the icon is hidden and the title is set to null.
            com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModelKt.loadEventIcon(this.eventLockupIcon, viewModelEventIconUrl);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.eventLockupIcon, viewModelHasIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventLockupTitle, viewModelEventName);
        }
    }
}
