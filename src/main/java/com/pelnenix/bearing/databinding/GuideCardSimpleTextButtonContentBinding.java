/*
 * Abstract binding for a card body that pairs a StyledMaterialButton with a TextView, plus a
 * SimpleTextButtonViewModel held in the @Bindable mViewModel field. The constructor only stores
 * the two views in the order given. Storing the model and pushing its values into the button and
 * text is left to the subclass that implements setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextButtonContentBinding extends ViewDataBinding {

    // views
    public final com.pelnenix.view.StyledMaterialButton guideCardSimpleTextButton;
    public final android.widget.TextView guideCardSimpleTextButtonText;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel mViewModel;

    protected GuideCardSimpleTextButtonContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledMaterialButton guideCardSimpleTextButton
        , android.widget.TextView guideCardSimpleTextButtonText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSimpleTextButton = guideCardSimpleTextButton;
        this.guideCardSimpleTextButtonText = guideCardSimpleTextButtonText;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel ViewModel);
}
