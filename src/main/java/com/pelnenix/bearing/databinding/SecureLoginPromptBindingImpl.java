/*
 * Fills a login prompt from a SecureLoginPromptViewModel. The event logo is loaded from the view
 * model's icon URL, and the event name becomes the hint text. A tap on the login button calls
 * login() on whichever view model is set at that moment. setSecureViewModel and invalidateAll only
 * set dirty bits and request a rebind, which executeBindings applies later. No fields are
 * observed, so changes inside the view model show only after a new setSecureViewModel call or an
 * invalidation.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.SecureLoginPromptViewModel;
import com.pelnenix.bearing.client.util.BindingAdaptersKt;
import com.pelnenix.bearing.generated.callback.OnClickListener;
import com.pelnenix.view.StyledMaterialButton;

public class SecureLoginPromptBindingImpl extends SecureLoginPromptBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4, 5 and 6 are found by view id, and the rest of the seven slots passed to
        // mapBindings are found by binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.secure_login_call_to_action, 4);
        sViewsWithIds.put(R.id.guideline, 5);
        sViewsWithIds.put(R.id.cancel_login, 6);
    }
    // views
    private final ConstraintLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback3;
    private long mDirtyFlags = -1L;

    public SecureLoginPromptBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SecureLoginPromptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is registered, so onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (StyledMaterialButton) bindings[6]
            , (Guideline) bindings[5]
            , (StyledMaterialButton) bindings[3]
            , (TextView) bindings[4]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secureLoginButton.setTag(null);
        this.secureLoginEventLogoImage.setTag(null);
        this.secureLoginEventNameHint.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation and 0x1 a new view model; only 0x2 attaches the
                // click listener.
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
        // 39: secureViewModel
        if (39 == variableId) {
            setSecureViewModel((SecureLoginPromptViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSecureViewModel(SecureLoginPromptViewModel SecureViewModel) {
        this.mSecureViewModel = SecureViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SecureLoginPromptViewModel secureViewModel = mSecureViewModel;
        java.lang.String secureViewModelEventName = null;
        java.lang.String secureViewModelEventIconUrl = null;

        // 0x3 matches either bit. After setSecureViewModel alone, dirtyFlags is 0x1, so the name
        // and icon are re-read and applied but the listener is not set again. With a null view
        // model, both strings stay null and are passed on as null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (secureViewModel != null) {
                    // read secureViewModel.getEventName()
                    secureViewModelEventName = secureViewModel.getEventName();
                    // read secureViewModel.getEventIconUrl()
                    secureViewModelEventIconUrl = secureViewModel.getEventIconUrl();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.secureLoginButton.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            BindingAdaptersKt.loadImage(this.secureLoginEventLogoImage, secureViewModelEventIconUrl);
            TextViewBindingAdapter.setText(this.secureLoginEventNameHint, secureViewModelEventName);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SecureLoginPromptViewModel secureViewModel = mSecureViewModel;
        boolean secureViewModelNotNull = false;
        // secureViewModel != null
        secureViewModelNotNull = (secureViewModel) != (null);
        // With no view model set when the button is tapped, the tap does nothing.
        if (secureViewModelNotNull) {


            secureViewModel.login();
        }
    }
}
