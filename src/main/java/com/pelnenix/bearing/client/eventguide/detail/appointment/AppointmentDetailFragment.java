/*
 * Builds the page in code: a ScrollView around a vertical LinearLayout holding the data-bound main
 * section above a container of attendee rows. An AppointmentViewModel created in onCreate, backed
 * by LocalAppointmentDataModel, holds the appointment. The fragment observes its appointment
 * property and redraws through showAppointment on every change, and also once in onViewCreated
 * before asking for a load. showAppointment sets the title, rebuilds the options menu, where the
 * delete action appears only for requesters, and re-inflates one row per attendee.
 * LocalAppointmentDataModel assembles the Appointment from a schedule item and its invitee
 * records.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.databinding.AppointmentDetailRowAttendeesBinding;
import com.pelnenix.bearing.databinding.ViewAppointmentDetailMainSectionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page of an appointment (argument "oid": its schedule item): name, time and location, the
 * invitee's accept and decline buttons, and the attendees with their answers; its organizer may delete it.
 */
public class AppointmentDetailFragment extends Fragment
{
    /**
     * Created in onCreate, before any view exists. Its state crosses recreation through
     * saveInstanceState and restoreState.
     */
    private AppointmentViewModel viewModel;
    /**
     * One instance is reused for the fragment's lifetime, and its appointment field is replaced on
     * every redraw.
     */
    private final AppointmentDetailMainSectionViewModel mainSectionViewModel = new AppointmentDetailMainSectionViewModel();
    private ViewAppointmentDetailMainSectionBinding mainSection;
    private LinearLayout attendeesContainer;

    /**
     * The property id is ignored, so any change to the appointment property triggers a full
     * redraw.
     */
    private final Observable.OnPropertyChangedCallback appointmentLoaded = new Observable.OnPropertyChangedCallback()
    {
        @Override
        public void onPropertyChanged( Observable sender, int propertyId )
        {
            showAppointment();
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu( true );
        // Missing arguments give a null oid, for which LocalAppointmentDataModel.getAppointment
        // returns null.
        String oid = getArguments() != null ? getArguments().getString( "oid" ) : null;
        viewModel = new AppointmentViewModel( oid, new LocalAppointmentDataModel() );
        // State is restored before any view exists. Restored data is drawn later by the
        // showAppointment call in onViewCreated.
        viewModel.restoreState( savedInstanceState );
        // Registered here and removed in onDestroy, so the callback can fire while no view exists.
        // showAppointment returns early in that case.
        viewModel.appointment.addOnPropertyChangedCallback( appointmentLoaded );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        LinearLayout content = new LinearLayout( inflater.getContext() );
        content.setOrientation( LinearLayout.VERTICAL );
        // Attaching to content makes the main section its first child, above the attendees
        // container added next.
        mainSection = DataBindingUtil.inflate( inflater, R.layout.view_appointment_detail_main_section, content, true );
        attendeesContainer = new LinearLayout( inflater.getContext() );
        attendeesContainer.setOrientation( LinearLayout.VERTICAL );
        content.addView( attendeesContainer );

        ScrollView scrollView = new ScrollView( inflater.getContext() );
        scrollView.addView( content );
        return scrollView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // Whatever data is already held, such as restored state, is drawn first. The load's result
        // then arrives through the appointmentLoaded callback.
        showAppointment();
        viewModel.loadData( false );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // The menu is built from the current data. showAppointment invalidates it after each load
        // so the delete action can appear.
        Appointment appointment = viewModel.getData();
        if ( appointment != null && appointment.isSelfRequester() )
        {
            menu.add( 0, R.id.action_delete, 0, R.string.universal_delete );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if ( item.getItemId() == R.id.action_delete )
        {
            // Deleting runs through the view model with the hosting activity. requireActivity
            // throws if the fragment is not attached.
            viewModel.deleteAppointment( requireActivity() );
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        viewModel.saveInstanceState( outState );
    }

    @Override
    public void onDestroy()
    {
        // The callback is removed before the fragment is torn down, so later changes do not redraw
        // a destroyed page.
        viewModel.appointment.removeOnPropertyChangedCallback( appointmentLoaded );
        super.onDestroy();
    }

    private void showAppointment()
    {
        Appointment appointment = viewModel.getData();
        // Skips the redraw when it is called before the views exist or before any appointment has
        // loaded.
        if ( mainSection == null || appointment == null )
        {
            return;
        }
        if ( getActivity() != null )
        {
            getActivity().setTitle( appointment.getName() );
            getActivity().invalidateOptionsMenu();
        }
        mainSectionViewModel.appointment = appointment;
        mainSection.setViewModel( mainSectionViewModel );

        // Rows are rebuilt from scratch on every redraw, so repeated loads do not add duplicates.
        attendeesContainer.removeAllViews();
        List<AppointmentAttendee> attendees = appointment.getAttendees();
        LayoutInflater inflater = LayoutInflater.from( attendeesContainer.getContext() );
        // A null attendee list skips the loop and leaves the container empty.
        for ( int i = 0; attendees != null && i < attendees.size(); i++ )
        {
            AppointmentDetailRowAttendeesBinding row = AppointmentDetailRowAttendeesBinding.inflate( inflater, attendeesContainer, true );
            row.setViewModel( AppointmentAttendeeViewModel.newInstance( attendees.get( i ) ) );
            // Only the final row is flagged. For example, with three attendees only index 2 gets
            // true.
            row.setIsLastListItem( i == attendees.size() - 1 );
        }
    }

    /**
     * Reads an appointment from the schedule items of the event database: the invitees marked as organizer
     * are its requesters, every invitee is an attendee.
     */
    static class LocalAppointmentDataModel implements AppointmentDataModel
    {
        @Override
        public Appointment getAppointment( String oid )
        {
            // A null oid, or no schedule item with that oid, yields a null appointment.
            ScheduleItem item = oid != null ? SyncObject.findFirstByOid( ScheduleItem.class, oid ) : null;
            if ( item == null )
            {
                return null;
            }
            String userIdent = User.getInstance().getIdent();
            Attendee.AttendeeDisplayOrder displayOrder = Attendee.AttendeeDisplayOrder.get();
            List<AppointmentAttendee> requesters = new ArrayList<>();
            List<AppointmentAttendee> attendees = new ArrayList<>();
            // This stays null when the current user is not among the invitees.
            ScheduleItemInvitee.State ownState = null;

            List<ScheduleItemInvitee> invitees = SyncObject.findByCriteria( ScheduleItemInvitee.class,
                    "schedule_item_oid = ?", new String[]{ oid } );
            for ( ScheduleItemInvitee invitee : invitees )
            {
                // An invitee without an ident is never the current user.
                boolean isSelf = invitee.getIdent() != null && invitee.getIdent().equals( userIdent );
                if ( isSelf )
                {
                    ownState = invitee.getState();
                }
                // When no attendee matches the ident, the row keeps only isSelf and the answer
                // state, without a name, title, avatar or link.
                Attendee attendee = SyncObject.findFirstByField( Attendee.class, "ident", invitee.getIdent() );
                AppointmentAttendee.Builder builder = new AppointmentAttendee.Builder()
                        .isSelf( isSelf )
                        .appointmentState( invitee.getState() );
                if ( attendee != null )
                {
                    builder.name( attendee.getOrderedDisplayName( displayOrder ) )
                            .titleAndCompany( joinTitleAndCompany( attendee.getJobTitle(), attendee.getOrganizationName() ) )
                            .avatarUrl( attendee.getAvatarUrl() )
                            .detailUrl( NavigatorUrl.detailUrlWithTableNameAndOid( "attendees", attendee.getOid() ) );
                }
                AppointmentAttendee appointmentAttendee = builder.build();
                attendees.add( appointmentAttendee );
                // Organizers go into both lists, so the requesters are always a subset of the
                // attendees.
                if ( invitee.isOrganizer() )
                {
                    requesters.add( appointmentAttendee );
                }
            }

            return new Appointment.Builder( oid )
                    .name( item.getName() )
                    .location( item.getLocation() )
                    .description( item.getNote() )
                    .appointmentStartDateTime( item.getStartDatetime() )
                    .appointmentEndDateTime( item.getEndDatetime() )
                    .appointmentType( item.getAsString( "appointment_type" ) )
                    .appointmentState( ownState )
                    .appointmentRequesters( requesters )
                    .appointmentAttendees( attendees )
                    .build();
        }

        /**
         * For example, "Editor" and "Press Office" give "Editor, Press Office", an empty title
         * gives just the company, and an empty company gives just the title. When both are empty,
         * the company value itself is returned, which may be null.
         */
        private static String joinTitleAndCompany( String title, String company )
        {
            if ( TextUtils.isEmpty( title ) )
            {
                return company;
            }
            return TextUtils.isEmpty( company ) ? title : title + ", " + company;
        }
    }
}
