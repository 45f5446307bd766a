/*
 * Abstract binding for a horizontal list item with an ImageView and a title TextView, exposed as
 * public fields, plus two @Bindable String variables for an image URL and a title. Storing each
 * value and scheduling a rebind is left to the subclass that implements the two setters.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleHorizontalListItemBinding extends ViewDataBinding {

    // views
    public final android.widget.ImageView guideCardSimpleHorizontalImage;
    public final android.widget.TextView guideCardSimpleHorizontalTitle;
    // variables
    @Bindable
    protected java.lang.String mImageUrl;
    @Bindable
    protected java.lang.String mTitle;

    protected GuideCardSimpleHorizontalListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView guideCardSimpleHorizontalImage
        , android.widget.TextView guideCardSimpleHorizontalTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideCardSimpleHorizontalImage = guideCardSimpleHorizontalImage;
        this.guideCardSimpleHorizontalTitle = guideCardSimpleHorizontalTitle;
    }

    /**
     * In the implementation each setter marks only its own view dirty, so setting the URL does not
     * rewrite the title.
     */
    public abstract void setImageUrl(java.lang.String ImageUrl);

    public abstract void setTitle(java.lang.String Title);
}
