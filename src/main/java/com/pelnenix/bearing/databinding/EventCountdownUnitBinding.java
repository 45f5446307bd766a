/*
 * Declares the binding contract for one countdown unit: a label text view, a value text view, and
 * the two bindable strings that setLabel and setValue store for the implementing class to render.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class EventCountdownUnitBinding extends ViewDataBinding {


    // views
    public final com.pelnenix.view.StyledTextView countdownUnitLabel;
    public final com.pelnenix.view.StyledTextView countdownUnitValue;
    // variables
    @Bindable
    protected String mLabel;
    @Bindable
    protected String mValue;

    protected EventCountdownUnitBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTextView countdownUnitLabel
        , com.pelnenix.view.StyledTextView countdownUnitValue
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countdownUnitLabel = countdownUnitLabel;
        this.countdownUnitValue = countdownUnitValue;
    }

        /**
         * Implementations store the string and schedule a rebind.
         */
        public abstract void setLabel(String Label);

        public abstract void setValue(String Value);


}
