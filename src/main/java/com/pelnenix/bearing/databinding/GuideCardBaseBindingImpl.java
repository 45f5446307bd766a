/*
 * Binds a GuideCard to a card layout: header and footer text, hiding the header, its divider and
 * the footer when their text is empty, and forwarding footer taps to the card's footer action.
 * setCard sets dirty bit 0x1 and asks for a rebind; invalidateAll sets 0x2; executeBindings takes
 * and clears the bits under the object's lock, then refreshes the texts and visibilities for
 * either bit and attaches the click listener only for 0x2. The listener reads mCard when clicked,
 * so it follows later setCard calls without being attached again.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

public class GuideCardBaseBindingImpl extends GuideCardBaseBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts; the two views that have ids but no bindings go to slots 6 and
     * 7 of the bindings array.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.pelnenix.bearing.R.id.card_content, 6);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.card_footer_icon, 7);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback17;

    public GuideCardBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an 8-slot array from the root: slot 0 is the root CardView, slots 1 to
        // 5 are the views whose tags are cleared below, and slots 6 and 7 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private GuideCardBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are cast in the order of the superclass constructor's parameters, not in slot
        // order; the 0 means no observed fields, which is why onFieldChange handles none.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.pelnenix.view.StyledView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.cardContainer.setTag(null);
        this.cardFooter.setTag(null);
        this.cardFooterTitle.setTag(null);
        this.cardHeader.setTag(null);
        this.cardHeaderDivider.setTag(null);
        this.cardHeaderTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Invalidating last makes the first binding pass set every view and attach the footer
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed; 0x2 & 0x3 is non-zero, so a full invalidation
                // refreshes the card views as well as the listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setCard or invalidateAll call until the next executeBindings clears the
        // bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (5 == variableId) {
            setCard((com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null card is allowed: the next pass reads no texts, so header, divider and footer are all
     * hidden.
     */
    public void setCard(com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard Card) {
        this.mCard = Card;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so there is never a change to handle.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the bits under the lock means a setCard made during binding sets
        // fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cardHeader = null;
        java.lang.String cardFooter = null;
        boolean textUtilsIsEmptyCardHeader = false;
        boolean textUtilsIsEmptyCardFooter = false;
        int textUtilsIsEmptyCardHeaderViewGONEViewVISIBLE = 0;
        int textUtilsIsEmptyCardFooterViewGONEViewVISIBLE = 0;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard card = mCard;

        // Runs when the card changed or everything was invalidated; TextUtils.isEmpty treats null
        // as empty, so a null card or null header yields GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                if (card != null) {
                    // read card.header
                    cardHeader = card.getHeader();
                    // read card.footer
                    cardFooter = card.getFooter();
                }


                // read TextUtils.isEmpty(card.header)
                textUtilsIsEmptyCardHeader = android.text.TextUtils.isEmpty(cardHeader);
                // read TextUtils.isEmpty(card.footer)
                textUtilsIsEmptyCardFooter = android.text.TextUtils.isEmpty(cardFooter);
            // Bits 0x4 to 0x20 record which branch each visibility choice took, as in the flag
            // mapping; they go into the local copy only, and the updates below test just 0x3 and
            // 0x2.
            if((dirtyFlags & 0x3L) != 0) {
                if(textUtilsIsEmptyCardHeader) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(textUtilsIsEmptyCardFooter) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read TextUtils.isEmpty(card.header) ? View.GONE : View.VISIBLE
                textUtilsIsEmptyCardHeaderViewGONEViewVISIBLE = ((textUtilsIsEmptyCardHeader) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read TextUtils.isEmpty(card.footer) ? View.GONE : View.VISIBLE
                textUtilsIsEmptyCardFooterViewGONEViewVISIBLE = ((textUtilsIsEmptyCardFooter) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // For example header "Schedule" and empty footer: the header and divider are VISIBLE,
            // the footer is GONE and its title set to the empty text.
            this.cardFooter.setVisibility(textUtilsIsEmptyCardFooterViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardFooterTitle, cardFooter);
            this.cardHeader.setVisibility(textUtilsIsEmptyCardHeaderViewGONEViewVISIBLE);
            // The divider uses the header's visibility, so it never shows without the header.
            this.cardHeaderDivider.setVisibility(textUtilsIsEmptyCardHeaderViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardHeaderTitle, cardHeader);
        }
        // mCallback17 never changes and looks up the current card itself, so it only needs
        // attaching on full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            this.cardFooter.setOnClickListener(mCallback17);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard card = mCard;
        // card != null
        boolean cardJavaLangObjectNull = false;
        // card.footerAction
        kotlin.jvm.functions.Function1<android.view.View, kotlin.Unit> cardFooterAction = null;
        // card.footerAction != null
        boolean cardFooterActionJavaLangObjectNull = false;



        // A tap does nothing when no card is set or the card has no footer action; sourceId is not
        // checked, as only one callback, with id 1, is registered here.
        cardJavaLangObjectNull = (card) != (null);
        if (cardJavaLangObjectNull) {


            cardFooterAction = card.getFooterAction();

            cardFooterActionJavaLangObjectNull = (cardFooterAction) != (null);
            if (cardFooterActionJavaLangObjectNull) {


                // The action receives the tapped footer view.
                cardFooterAction.invoke(callbackArg_0);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): card
        flag 1 (0x2L): null
        flag 2 (0x4L): TextUtils.isEmpty(card.header) ? View.GONE : View.VISIBLE, not empty
        flag 3 (0x8L): TextUtils.isEmpty(card.header) ? View.GONE : View.VISIBLE, empty
        flag 4 (0x10L): TextUtils.isEmpty(card.footer) ? View.GONE : View.VISIBLE, not empty
        flag 5 (0x20L): TextUtils.isEmpty(card.footer) ? View.GONE : View.VISIBLE, empty
    flag mapping end*/
}
