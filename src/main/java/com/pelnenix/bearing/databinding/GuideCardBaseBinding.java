/*
 * Holds the views of the guide card base layout and a bindable GuideCard. The layout is a card
 * container with a header (title and divider), a content area, and a footer (icon and title). The
 * inflate methods inflate guide_card_base through the data binding library and cast the resulting
 * binding to this type, so callers get the views as public fields.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardBaseBinding extends ViewDataBinding {


    // views
    public final androidx.cardview.widget.CardView cardContainer;
    public final android.widget.LinearLayout cardContent;
    public final android.widget.RelativeLayout cardFooter;
    public final android.widget.ImageView cardFooterIcon;
    public final android.widget.TextView cardFooterTitle;
    public final android.widget.RelativeLayout cardHeader;
    public final com.pelnenix.view.StyledView cardHeaderDivider;
    public final android.widget.TextView cardHeaderTitle;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard mCard;

    /**
     * Receives the views already located by the concrete binding and keeps them in public final
     * fields for callers.
     */
    protected GuideCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.cardview.widget.CardView cardContainer
        , android.widget.LinearLayout cardContent
        , android.widget.RelativeLayout cardFooter
        , android.widget.ImageView cardFooterIcon
        , android.widget.TextView cardFooterTitle
        , android.widget.RelativeLayout cardHeader
        , com.pelnenix.view.StyledView cardHeaderDivider
        , android.widget.TextView cardHeaderTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardContainer = cardContainer;
        this.cardContent = cardContent;
        this.cardFooter = cardFooter;
        this.cardFooterIcon = cardFooterIcon;
        this.cardFooterTitle = cardFooterTitle;
        this.cardHeader = cardHeader;
        this.cardHeaderDivider = cardHeaderDivider;
        this.cardHeaderTitle = cardHeaderTitle;
    }

    /**
     * Uses the library's default binding component; attachToRoot decides whether the inflated view
     * is added to root.
     */
    public static GuideCardBaseBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes an explicit binding component along with the guide_card_base layout id; the cast
     * assumes that layout's binding is a GuideCardBaseBinding.
     */
    @Deprecated
    public static GuideCardBaseBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (GuideCardBaseBinding) ViewDataBinding.inflateInternal(inflater, com.pelnenix.bearing.R.layout.guide_card_base, root, attachToRoot, bindingComponent);
    }


}
