/*
 * Binds a LoginPromptViewModel to a login prompt with an event logo image, a welcome line built
 * from a string resource, and close and login buttons. setViewModel ORs 0x1 and invalidateAll sets
 * 0x2 in mDirtyFlags. executeBindings reads the icon URL and welcome text when either bit is set,
 * and attaches the two click callbacks only on a full refresh. Clicks arrive in
 * _internalCallbackOnClick with source id 1 for close and 2 for login. Each forwards to the model,
 * passing a controller the model derives from the root view's context.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import com.pelnenix.bearing.R;

public class LoginPromptBindingImpl extends LoginPromptBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // This view is registered by id so that mapBindings puts it at index 5. executeBindings
        // never writes to it.
        sViewsWithIds.put(R.id.login_prompt_text, 5);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public LoginPromptBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 6 slots: index 0 is the ConstraintLayout root and 5 is the view registered by id above.
        // 1 to 4 are the bound views handed to the base constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LoginPromptBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnenix.view.StyledImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.pelnenix.view.StyledMaterialButton) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        this.closeButton.setTag(null);
        this.eventLogoImage.setTag(null);
        this.loginButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.welcomeText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full refresh: 0x2 alone satisfies both the listener test and the 0x3 content
                // mask.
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
        // Only the viewModel id is accepted, and any other id returns false.
        if (53 == variableId) {
            setViewModel((com.pelnenix.bearing.client.account.LoginPromptViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.pelnenix.bearing.client.account.LoginPromptViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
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
            // The flags are zeroed under the lock, so a setViewModel during this pass sets a fresh
            // bit and schedules another bind.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEventIconUrl = null;
        java.lang.String viewModelEventTitleWelcomeTextGetResourcesGetStringLoginPromptWelcomeTitle = null;
        com.pelnenix.bearing.client.account.LoginPromptViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model both values stay null, so loadImage receives null and the
                // welcome text is cleared. Otherwise the resource string is fetched through
                // welcomeText's resources and passed to eventTitle, whose return value is the text
                // shown.
                if (viewModel != null) {
                    // read viewModel.eventIconUrl
                    viewModelEventIconUrl = viewModel.getEventIconUrl();
                    // read viewModel.eventTitle(@string/login_prompt_welcome_title)
                    viewModelEventTitleWelcomeTextGetResourcesGetStringLoginPromptWelcomeTitle = viewModel.eventTitle(welcomeText.getResources().getString(R.string.login_prompt_welcome_title));
                }
        }
        // Listeners are attached only on a full refresh. They read mViewModel at click time, so
        // swapping the model needs no re-attach.
        if ((dirtyFlags & 0x2L) != 0) {

            this.closeButton.setOnClickListener(mCallback1);
            this.loginButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImage(this.eventLogoImage, viewModelEventIconUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.welcomeText, viewModelEventTitleWelcomeTextGetResourcesGetStringLoginPromptWelcomeTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // An id other than 1 or 2 matches no case and the click is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.pelnenix.bearing.client.account.LoginPromptViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                // The model is copied to a local once, so a concurrent setViewModel cannot null it
                // between this check and the call.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                        // The controller is looked up from the root view's context on every click
                        // rather than kept in a field.
                        viewModel.close(viewModel.getEventGuideController(getRoot().getContext()));
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.pelnenix.bearing.client.account.LoginPromptViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                        // Same pattern as the close branch, but the controller is handed to
                        // onLogin.
                        viewModel.onLogin(viewModel.getEventGuideController(getRoot().getContext()));
                }
                break;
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
