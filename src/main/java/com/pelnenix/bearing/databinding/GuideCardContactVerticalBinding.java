/*
 * Holds the description, image and name views of a vertical contact card together with the
 * PersonViewModel they display. The views are handed to the constructor once and kept in final
 * public fields; a subclass supplies setViewModel and the code that copies the model into the
 * views.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardContactVerticalBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardContactDescription;
    public final android.widget.ImageView guideCardContactImage;
    public final android.widget.TextView guideCardContactName;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel mViewModel;

    /**
     * The three views come in alphabetical order, and two share the TextView type, so a subclass
     * passing description and name the wrong way round still compiles.
     */
    protected GuideCardContactVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardContactDescription
        , android.widget.ImageView guideCardContactImage
        , android.widget.TextView guideCardContactName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardContactDescription = guideCardContactDescription;
        this.guideCardContactImage = guideCardContactImage;
        this.guideCardContactName = guideCardContactName;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel ViewModel);
}
