/*
 * Holds the description, image and name views of a person card and the PersonViewModel they show.
 * The view references are set once through the constructor and never change; a subclass provides
 * setViewModel and copies the model's values into the views.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardPersonBaseBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardPersonDescription;
    public final android.widget.ImageView guideCardPersonImage;
    public final android.widget.TextView guideCardPersonName;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel mViewModel;

    /**
     * Description and name are both TextViews, so swapping them when calling this constructor
     * compiles but binds the wrong views.
     */
    protected GuideCardPersonBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardPersonDescription
        , android.widget.ImageView guideCardPersonImage
        , android.widget.TextView guideCardPersonName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardPersonDescription = guideCardPersonDescription;
        this.guideCardPersonImage = guideCardPersonImage;
        this.guideCardPersonName = guideCardPersonName;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel ViewModel);
}
