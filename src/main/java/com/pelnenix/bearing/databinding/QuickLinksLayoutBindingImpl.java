/*
 * Binds a QuickLinksViewModel and a compact flag onto four included quick_link_item bindings that
 * sit under one LinearLayout root. The setters and change callbacks only set bits in mDirtyFlags
 * and request a rebind. executeBindings later takes and clears those bits and pushes values only
 * into the parts whose bits are set. Child quickLink1 to quickLink4 receives viewModel.getData(0)
 * to getData(3), and is hidden with GONE when that item is null. All four children share the same
 * compact value, and invalidation, pending checks and lifecycle owner are forwarded to each of
 * them.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel;
import com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel;

public class QuickLinksLayoutBindingImpl extends QuickLinksLayoutBinding  {

    /**
     * Index 0, the root, holds the includes at indexes 1 to 4, so there are five bound slots in
     * total, and mapBindings is given the same count.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"quick_link_item", "quick_link_item", "quick_link_item", "quick_link_item"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.quick_link_item,
                R.layout.quick_link_item,
                R.layout.quick_link_item,
                R.layout.quick_link_item});
        sViewsWithIds = null;
    }
    /**
     * Starts with all bits set until invalidateAll replaces it with 0x400. In the bit map, 0x20,
     * 0x1, 0x40 and 0x4 are changes from quickLink1 to quickLink4, and 0x80, 0x2, 0x8 and 0x10 are
     * the items from getData(0) to getData(3). 0x100 is the view model, 0x200 is compact, and
     * 0x400 is a full invalidation.
     */
    private long mDirtyFlags = -1L;

    public QuickLinksLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private QuickLinksLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine local field ids, 0 to 8, are reserved for the objects dispatched in onFieldChange.
        super(bindingComponent, root, 9
            , (QuickLinkItemBinding) bindings[1]
            , (QuickLinkItemBinding) bindings[2]
            , (QuickLinkItemBinding) bindings[3]
            , (QuickLinkItemBinding) bindings[4]
            , (LinearLayout) bindings[0]
            );
        // Clears the tag that mapBindings used to find the root, and setRootTag links this binding
        // to root before the first full bind is scheduled.
        this.quickLinks.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x400 is in every section mask of
                // executeBindings (0x502, 0x508, 0x510, 0x580 and 0x600), so this one bit reruns
                // all of them.
                mDirtyFlags = 0x400L;
        }
        quickLink1.invalidateAll();
        quickLink2.invalidateAll();
        quickLink3.invalidateAll();
        quickLink4.invalidateAll();
        requestRebind();
    }

    /**
     * True while this binding or any child still has unapplied changes; the own flags are read
     * under the same lock the setters use.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (quickLink1.hasPendingBindings()) {
            return true;
        }
        if (quickLink2.hasPendingBindings()) {
            return true;
        }
        if (quickLink3.hasPendingBindings()) {
            return true;
        }
        if (quickLink4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Unknown ids return false. For id 9 the value is unboxed from Boolean into setCompact, so
        // it must not be null.
        boolean variableSet = true;
        // 53: viewModel, 9: compact
        if (53 == variableId) {
            setViewModel((QuickLinksViewModel) variable);
        }
        else if (9 == variableId) {
            setCompact((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(QuickLinksViewModel ViewModel) {
        // Observes the new view model under local field 8 in place of any earlier one, so its
        // notifications reach onFieldChange case 8.
        updateRegistration(8, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in all four slot masks but not in 0x600, so a new view model refreshes the
            // four items without re-sending compact.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    public void setCompact(boolean Compact) {
        // compact is not observed, so only this setter marks it dirty. Its bit, 0x200, is tested
        // only by the 0x600 mask, so changing it alone leaves the children's view models and
        // visibility untouched.
        this.mCompact = Compact;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        quickLink1.setLifecycleOwner(lifecycleOwner);
        quickLink2.setLifecycleOwner(lifecycleOwner);
        quickLink3.setLifecycleOwner(lifecycleOwner);
        quickLink4.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps each registration id to its dirty bit: 1, 3, 4 and 7 are items registered in
        // executeBindings, 8 is the view model, and 0, 2, 5 and 6 are the child bindings. Any
        // other id, or any fieldId other than 0, reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeQuickLink2((QuickLinkItemBinding) object, fieldId);
            case 1 :
                return onChangeViewModelGetDataInt1((MoreListItemViewModel) object, fieldId);
            case 2 :
                return onChangeQuickLink4((QuickLinkItemBinding) object, fieldId);
            case 3 :
                return onChangeViewModelGetDataInt2((MoreListItemViewModel) object, fieldId);
            case 4 :
                return onChangeViewModelGetDataInt3((MoreListItemViewModel) object, fieldId);
            case 5 :
                return onChangeQuickLink1((QuickLinkItemBinding) object, fieldId);
            case 6 :
                return onChangeQuickLink3((QuickLinkItemBinding) object, fieldId);
            case 7 :
                return onChangeViewModelGetDataInt0((MoreListItemViewModel) object, fieldId);
            case 8 :
                return onChangeViewModel((QuickLinksViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeQuickLink2(QuickLinkItemBinding QuickLink2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // No section of executeBindings tests the child bits 0x1, 0x4, 0x20 or 0x40.
                    // Setting one keeps hasPendingBindings true until the next pass, which runs
                    // every child through executeBindingsOn.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetDataInt1(MoreListItemViewModel ViewModelGetDataInt1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink4(QuickLinkItemBinding QuickLink4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetDataInt2(MoreListItemViewModel ViewModelGetDataInt2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetDataInt3(MoreListItemViewModel ViewModelGetDataInt3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink1(QuickLinkItemBinding QuickLink1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink3(QuickLinkItemBinding QuickLink3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetDataInt0(MoreListItemViewModel ViewModelGetDataInt0, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(QuickLinksViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes arriving during this pass set
        // fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, so every section sees the same view model and compact
        // value even if a setter runs meanwhile.
        QuickLinksViewModel viewModel = mViewModel;
        boolean compact = mCompact;
        MoreListItemViewModel viewModelGetDataInt0 = null;
        MoreListItemViewModel viewModelGetDataInt1 = null;
        MoreListItemViewModel viewModelGetDataInt2 = null;
        MoreListItemViewModel viewModelGetDataInt3 = null;
        boolean viewModelGetDataInt0NotNull = false;
        boolean viewModelGetDataInt1NotNull = false;
        boolean viewModelGetDataInt2NotNull = false;
        boolean viewModelGetDataInt3NotNull = false;
        int viewModelGetDataInt0Visibility = 0;
        int viewModelGetDataInt1Visibility = 0;
        int viewModelGetDataInt2Visibility = 0;
        int viewModelGetDataInt3Visibility = 0;

        // quickLink2's slot runs on a full invalidation (0x400), a new view model (0x100) or a
        // change from its current item (0x2). If the view model or getData(1) is null, the item is
        // null, and quickLink2 becomes GONE with a null view model.
        if ((dirtyFlags & 0x502L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getData(1)
                    viewModelGetDataInt1 = viewModel.getData(1);
                }
            // Moves local field 1 onto the freshly read item, so a later change to that item sets
            // 0x2.
            updateRegistration(1, viewModelGetDataInt1);

                // read (viewModel.getData(1) != null)
                viewModelGetDataInt1NotNull = (viewModelGetDataInt1) != (null);
                if((dirtyFlags & 0x502L) != 0) {
                    if(viewModelGetDataInt1NotNull) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

            // read viewModel.getData(1) != null ? View.VISIBLE : View.GONE
            viewModelGetDataInt1Visibility = ((viewModelGetDataInt1NotNull) ? (View.VISIBLE) : (View.GONE));
        }
        // Same steps for quickLink3, with getData(2), local field 3 and bit 0x8.
        if ((dirtyFlags & 0x508L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getData(2)
                    viewModelGetDataInt2 = viewModel.getData(2);
                }
            updateRegistration(3, viewModelGetDataInt2);

                // read (viewModel.getData(2) != null)
                viewModelGetDataInt2NotNull = (viewModelGetDataInt2) != (null);
                if((dirtyFlags & 0x508L) != 0) {
                    if(viewModelGetDataInt2NotNull) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }

            // read viewModel.getData(2) != null ? View.VISIBLE : View.GONE
            viewModelGetDataInt2Visibility = ((viewModelGetDataInt2NotNull) ? (View.VISIBLE) : (View.GONE));
        }
        // Same steps for quickLink4, with getData(3), local field 4 and bit 0x10.
        if ((dirtyFlags & 0x510L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getData(3)
                    viewModelGetDataInt3 = viewModel.getData(3);
                }
            updateRegistration(4, viewModelGetDataInt3);

                // read (viewModel.getData(3) != null)
                viewModelGetDataInt3NotNull = (viewModelGetDataInt3) != (null);
                if((dirtyFlags & 0x510L) != 0) {
                    if(viewModelGetDataInt3NotNull) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }

            // read viewModel.getData(3) != null ? View.VISIBLE : View.GONE
            viewModelGetDataInt3Visibility = ((viewModelGetDataInt3NotNull) ? (View.VISIBLE) : (View.GONE));
        }
        // Same steps for quickLink1, with getData(0), local field 7 and bit 0x80.
        if ((dirtyFlags & 0x580L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getData(0)
                    viewModelGetDataInt0 = viewModel.getData(0);
                }
            updateRegistration(7, viewModelGetDataInt0);

                // read (viewModel.getData(0) != null)
                viewModelGetDataInt0NotNull = (viewModelGetDataInt0) != (null);
                if((dirtyFlags & 0x580L) != 0) {
                    if(viewModelGetDataInt0NotNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }

            // read viewModel.getData(0) != null ? View.VISIBLE : View.GONE
            viewModelGetDataInt0Visibility = ((viewModelGetDataInt0NotNull) ? (View.VISIBLE) : (View.GONE));
        }
        // Runs on a compact change (0x200) or a full invalidation (0x400).
        if ((dirtyFlags & 0x600L) != 0) {

                this.quickLink1.setCompact(compact);
                this.quickLink2.setCompact(compact);
                this.quickLink3.setCompact(compact);
                this.quickLink4.setCompact(compact);
        }
        // Example: after setViewModel alone, dirtyFlags is 0x100, so all four slot blocks apply
        // and the compact block is skipped. If getData(3) returns null, only quickLink4 is hidden.
        if ((dirtyFlags & 0x580L) != 0) {

                this.quickLink1.getRoot().setVisibility(viewModelGetDataInt0Visibility);
                this.quickLink1.setViewModel(viewModelGetDataInt0);
        }
        if ((dirtyFlags & 0x502L) != 0) {

                this.quickLink2.getRoot().setVisibility(viewModelGetDataInt1Visibility);
                this.quickLink2.setViewModel(viewModelGetDataInt1);
        }
        if ((dirtyFlags & 0x508L) != 0) {

                this.quickLink3.getRoot().setVisibility(viewModelGetDataInt2Visibility);
                this.quickLink3.setViewModel(viewModelGetDataInt2);
        }
        if ((dirtyFlags & 0x510L) != 0) {

                this.quickLink4.getRoot().setVisibility(viewModelGetDataInt3Visibility);
                this.quickLink4.setViewModel(viewModelGetDataInt3);
        }
        // Runs each child's pending bindings within this pass, so their views show the values just
        // pushed.
        executeBindingsOn(quickLink1);
        executeBindingsOn(quickLink2);
        executeBindingsOn(quickLink3);
        executeBindingsOn(quickLink4);
    }
}
