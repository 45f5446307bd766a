/*
 * Binds a pending-contact row whose only bound behaviour is three click handlers: accept, ignore
 * and opening the contact's details. No view text is set from the model. Setting the item view
 * model sets bit 0x1, which no section of executeBindings tests. A new model therefore changes
 * nothing on screen, and each click reads mItemViewModel at the moment of the tap. The listeners
 * are attached once, by the full-invalidate bit 0x2 set in the constructor.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class ListItemMyContactPendingContactBindingImpl extends ListItemMyContactPendingContactBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 4 to 11 are views found by id. Slots 0 to 3 are found through layout tags, which
        // the constructor later clears.
        sViewsWithIds.put(R.id.guidelinePaddingStart, 4);
        sViewsWithIds.put(R.id.guidelinePaddingTop, 5);
        sViewsWithIds.put(R.id.guidelinePaddingEnd, 6);
        sViewsWithIds.put(R.id.guideLinePaddingBot, 7);
        sViewsWithIds.put(R.id.cc_my_contact_contact_name, 8);
        sViewsWithIds.put(R.id.cc_my_contact_contact_title, 9);
        sViewsWithIds.put(R.id.cc_my_contact_contact_organization, 10);
        sViewsWithIds.put(R.id.flow_id, 11);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public ListItemMyContactPendingContactBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot array size, matching indices 0 through 11 cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ListItemMyContactPendingContactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is registered, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.pelnenix.view.StyledMaterialButton) bindings[2]
            , (com.pelnenix.view.StyledMaterialButton) bindings[3]
            , (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[1]
            , (com.pelnenix.bearing.client.view.FlowLayout) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.ccMyContactPendingContactAcceptButton.setTag(null);
        this.ccMyContactPendingContactIgnoreButton.setTag(null);
        this.contactListItemAsyncImageLayout.setTag(null);
        this.pendingContactListItemContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        mCallback8 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        mCallback6 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // invalidateAll replaces the all-ones starting flags with 0x2, the only bit
        // executeBindings acts on, so the first pass attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returning false for any id other than 26 tells callers this layout has no such variable.
        // The same id is notified in setItemViewModel.
        if (26 == variableId) {
            setItemViewModel((com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Bit 0x1 is not in the 0x2 mask tested by executeBindings, so the pass this requests
            // updates no views. The new model matters only through the click handlers.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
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
            // Flags are copied and cleared under the lock, so a request arriving during binding
            // sets new bits for a later pass.
            mDirtyFlags = 0;
        }
        com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;

        // Only a full invalidate reaches this. Setting a new item view model alone leaves the
        // already-attached listeners in place.
        if ((dirtyFlags & 0x2L) != 0) {

            this.ccMyContactPendingContactAcceptButton.setOnClickListener(mCallback7);
            this.ccMyContactPendingContactIgnoreButton.setOnClickListener(mCallback8);
            this.pendingContactListItemContainer.setOnClickListener(mCallback6);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The source ids come from the constructor: 2 is the accept button, 3 the ignore button, 1
        // the row container.
        switch(sourceId) {
            case 2: {
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                // With no item view model bound, the tap is ignored.
                if (itemViewModelJavaLangObjectNull) {

                    itemViewModel.acceptContact();
                }
                break;
            }
            case 3: {
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {

                    itemViewModel.ignoreContact();
                }
                break;
            }
            case 1: {
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {

                    // Unlike the two buttons, the row tap passes the clicked view itself to
                    // viewContactDetail.
                    itemViewModel.viewContactDetail(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
