/*
 * Declares the image, sub text and title views and the person view model of a bound vertical
 * person card. setViewModel is left to a subclass that does the binding. The constructor passes
 * the binding component, root and count of watched fields to ViewDataBinding, then stores the
 * three views in the order given.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ViewPersonCarouselVerticalBinding extends ViewDataBinding {

    // views
    public final com.pelnenix.view.RoundedLoadableImageView personCarouselImage;
    public final android.widget.TextView personCarouselSubText;
    public final android.widget.TextView personCarouselTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel mViewModel;

    protected ViewPersonCarouselVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.RoundedLoadableImageView personCarouselImage
        , android.widget.TextView personCarouselSubText
        , android.widget.TextView personCarouselTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.personCarouselImage = personCarouselImage;
        this.personCarouselSubText = personCarouselSubText;
        this.personCarouselTitle = personCarouselTitle;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel ViewModel);
}
