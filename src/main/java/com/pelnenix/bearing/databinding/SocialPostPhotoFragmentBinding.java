/*
 * Declares the abstract binding for the social-post photo fragment. It holds final references to
 * the photo box layout and its image view, plus a bindable SocialPostActivityViewModel, the same
 * model type the compose screen binds to. A subclass locates the two views and must implement
 * setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class SocialPostPhotoFragmentBinding extends ViewDataBinding {

    // views
    public final android.widget.LinearLayout socialPostPhotoBox;
    public final android.widget.ImageView socialPostPhotoImage;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel mViewModel;

    protected SocialPostPhotoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout socialPostPhotoBox
        , android.widget.ImageView socialPostPhotoImage
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.socialPostPhotoBox = socialPostPhotoBox;
        this.socialPostPhotoImage = socialPostPhotoImage;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel);
}
