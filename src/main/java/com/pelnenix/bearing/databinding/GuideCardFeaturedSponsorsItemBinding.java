/*
 * Holds the single ImageView of a featured-sponsor item and the SponsorViewModel it shows; the
 * view is fixed at construction, and a subclass implements setViewModel and the binding itself.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardFeaturedSponsorsItemBinding extends ViewDataBinding {

    // views
    public final android.widget.ImageView guideCardSponsorImage;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel mViewModel;

    protected GuideCardFeaturedSponsorsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView guideCardSponsorImage
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSponsorImage = guideCardSponsorImage;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel ViewModel);
}
