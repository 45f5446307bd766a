/*
 * Abstract binding for a single-TextView card body whose text comes from a String variable.
 * GuideCardSimpleTextContentBindingImpl stores that value in mText and writes it to the view on
 * the next bind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextContentBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardSimpleText;
    // variables
    @Bindable
    protected java.lang.String mText;

    protected GuideCardSimpleTextContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardSimpleText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSimpleText = guideCardSimpleText;
    }

    public abstract void setText(java.lang.String Text);
}
