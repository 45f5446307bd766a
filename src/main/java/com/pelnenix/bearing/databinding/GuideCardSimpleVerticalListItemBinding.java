/*
 * Abstract binding for a vertical list item with title and sub-text TextViews and matching
 * @Bindable String variables. The setters are implemented by
 * GuideCardSimpleVerticalListItemBindingImpl, which also shows or hides the sub-text view
 * depending on whether its text is empty.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleVerticalListItemBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView guideCardSimpleVerticalSubText;
    public final android.widget.TextView guideCardSimpleVerticalTitle;
    // variables
    @Bindable
    protected java.lang.String mTitle;
    @Bindable
    protected java.lang.String mSubText;

    protected GuideCardSimpleVerticalListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView guideCardSimpleVerticalSubText
        , android.widget.TextView guideCardSimpleVerticalTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSimpleVerticalSubText = guideCardSimpleVerticalSubText;
        this.guideCardSimpleVerticalTitle = guideCardSimpleVerticalTitle;
    }

    public abstract void setTitle(java.lang.String Title);

    /**
     * Null or empty is allowed here, and the implementation uses it to drive the sub-text view's
     * visibility.
     */
    public abstract void setSubText(java.lang.String SubText);
}
