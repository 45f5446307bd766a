/*
 * Abstract binding for an invitation list item. Its eleven views become public final fields:
 * accept and decline buttons, date, location, name and requester text, a location container with
 * its icon, a pill view, a status container and the item's LinearLayout. It also holds an
 * InvitationsListItemViewModel in the @Bindable mViewModel field. The static inflate methods
 * inflate the invitations_list_item layout and cast the result to this type. The three-argument
 * form supplies the default binding component.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class InvitationsListItemBinding extends ViewDataBinding {

    // views
    public final com.pelnenix.view.StyledMaterialButton acceptButton;
    public final android.view.View appointmentItemPillView;
    public final com.pelnenix.view.BoundedLinearLayout appointmentStatusContainer;
    public final com.pelnenix.view.StyledMaterialButton declineButton;
    public final android.widget.TextView viewAppointmentDate;
    public final android.widget.TextView viewAppointmentLocation;
    public final android.widget.RelativeLayout viewAppointmentLocationContainer;
    public final com.pelnenix.view.StyledImageView viewAppointmentLocationIcon;
    public final android.widget.TextView viewAppointmentName;
    public final android.widget.TextView viewAppointmentRequester;
    public final android.widget.LinearLayout viewInvitationsListItem;
    // variables
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel mViewModel;

    /**
     * The views are stored without checks in the order received, so the caller must pass them in
     * exactly this parameter order.
     */
    protected InvitationsListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledMaterialButton acceptButton
        , android.view.View appointmentItemPillView
        , com.pelnenix.view.BoundedLinearLayout appointmentStatusContainer
        , com.pelnenix.view.StyledMaterialButton declineButton
        , android.widget.TextView viewAppointmentDate
        , android.widget.TextView viewAppointmentLocation
        , android.widget.RelativeLayout viewAppointmentLocationContainer
        , com.pelnenix.view.StyledImageView viewAppointmentLocationIcon
        , android.widget.TextView viewAppointmentName
        , android.widget.TextView viewAppointmentRequester
        , android.widget.LinearLayout viewInvitationsListItem
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptButton = acceptButton;
        this.appointmentItemPillView = appointmentItemPillView;
        this.appointmentStatusContainer = appointmentStatusContainer;
        this.declineButton = declineButton;
        this.viewAppointmentDate = viewAppointmentDate;
        this.viewAppointmentLocation = viewAppointmentLocation;
        this.viewAppointmentLocationContainer = viewAppointmentLocationContainer;
        this.viewAppointmentLocationIcon = viewAppointmentLocationIcon;
        this.viewAppointmentName = viewAppointmentName;
        this.viewAppointmentRequester = viewAppointmentRequester;
        this.viewInvitationsListItem = viewInvitationsListItem;
    }

    /**
     * Only declared here. Storing the model and applying it to the eleven views is up to the
     * implementing subclass.
     */
    public abstract void setViewModel(com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel ViewModel);

    /**
     * Passes DataBindingUtil.getDefaultComponent(), so whatever component is registered as the
     * default is used for binding adapters.
     */
    public static InvitationsListItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static InvitationsListItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (InvitationsListItemBinding) ViewDataBinding.inflateInternal(inflater, com.pelnenix.bearing.R.layout.invitations_list_item, root, attachToRoot, bindingComponent);
    }
}
