/*
 * Abstract binding for a card body with one TextView, exposed as a public field, and a
 * SimpleTextActionViewModel held in the @Bindable mViewModel field. The constructor only stores
 * the view it is passed. How the model is stored and applied is left to the subclass that
 * implements setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextActionContentBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardSimpleTextActionText;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel mViewModel;

    protected GuideCardSimpleTextActionContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardSimpleTextActionText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSimpleTextActionText = guideCardSimpleTextActionText;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel ViewModel);
}
