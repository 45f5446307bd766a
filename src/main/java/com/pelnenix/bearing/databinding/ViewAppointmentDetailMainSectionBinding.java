/*
 * Declares the abstract binding for an appointment detail's main section. It holds final
 * references to the name, date and location text views and the accept and decline buttons, plus
 * the bindable AppointmentDetailMainSectionViewModel. A subclass finds the five views, passes them
 * in once, and must implement setViewModel. The view fields are public, so holders of the binding
 * can reach the views directly.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ViewAppointmentDetailMainSectionBinding extends ViewDataBinding {

    // views
    public final com.pelnenix.view.StyledMaterialButton viewAppointmentAcceptButton;
    public final android.widget.TextView viewAppointmentDate;
    public final com.pelnenix.view.StyledMaterialButton viewAppointmentDeclineButton;
    public final android.widget.TextView viewAppointmentLocation;
    public final android.widget.TextView viewAppointmentName;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel mViewModel;

    /**
     * The local field count passed on tells the superclass how many observable slots the subclass
     * may register.
     */
    protected ViewAppointmentDetailMainSectionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledMaterialButton viewAppointmentAcceptButton
        , android.widget.TextView viewAppointmentDate
        , com.pelnenix.view.StyledMaterialButton viewAppointmentDeclineButton
        , android.widget.TextView viewAppointmentLocation
        , android.widget.TextView viewAppointmentName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.viewAppointmentAcceptButton = viewAppointmentAcceptButton;
        this.viewAppointmentDate = viewAppointmentDate;
        this.viewAppointmentDeclineButton = viewAppointmentDeclineButton;
        this.viewAppointmentLocation = viewAppointmentLocation;
        this.viewAppointmentName = viewAppointmentName;
    }

    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel ViewModel);
}
