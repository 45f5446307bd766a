/*
 * Shows one schedule entry in the schedule list. bindItem copies a ScheduleListItemViewModel into
 * the row's text, date, icon and track views, builds a spoken description, and then sets the
 * status pill and the add-to-schedule toggle or pending spinner. The holder keeps the bound view
 * model for clicks: a click on the toggle goes to the adapter's toggle listener, and any other
 * click on the row opens a detail screen. That screen is an appointment screen or a generic
 * activity detail, depending on which oid the item has. The toggle, pill and spinner fields are
 * package-visible and are read and set by ScheduleItemAnimator during change animations, so their
 * state after a bind is what that animator snapshots.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.PillView;
import com.pelnenix.view.ScheduleToggleButton;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;
import com.cvent.oss.android.uicomponents.MultiRingedSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View viewItem;
    private View headerContainer;
    private TextView headerTitle;
    View timezoneContainer;
    TextView timezoneHeader;
    ImageView timezoneIcon;
    TextView name;
    private TextView location;
    TextView track;
    private Circle circle;
    TextView startTime;
    TextView startDate;
    TextView endTime;
    TextView endDate;
    StyledTintableImageView icon;
    ScheduleToggleButton scheduleToggle;
    PillView scheduleItemPill;
    MultiRingedSpinner pendingReservation;
    private String multidayFormat;
    private ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener;
    private ScheduleListItemViewModel viewModel;

    /**
     * The holder is the click listener for both the toggle and the whole row; onClick tells them
     * apart by view type.
     */
    public ScheduleListItemViewHolder(final View viewItem, String multidayFormat, ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener) {
        super(viewItem);
        this.viewItem = viewItem;

        headerContainer = viewItem.findViewById(R.id.list_header_container);
        headerTitle = viewItem.findViewById(R.id.list_header_title);

        timezoneContainer = viewItem.findViewById(R.id.schedule_list_timezone_container);
        timezoneHeader = viewItem.findViewById(R.id.schedule_list_timezone_prompt);
        timezoneIcon = viewItem.findViewById(R.id.schedule_list_timezone_icon);

        name = viewItem.findViewById(R.id.list_name);
        location = viewItem.findViewById(R.id.list_location);
        track = viewItem.findViewById(R.id.list_track);
        circle = viewItem.findViewById(R.id.list_track_circle);
        startTime = viewItem.findViewById(R.id.list_start_time);
        startDate = viewItem.findViewById(R.id.list_start_date);
        endTime = viewItem.findViewById(R.id.list_end_time);
        endDate = viewItem.findViewById(R.id.list_end_date);
        icon = viewItem.findViewById(R.id.list_item_async_image);
        scheduleToggle = viewItem.findViewById(R.id.list_add_schedule);
        scheduleToggle.setOnClickListener(this);
        scheduleItemPill = viewItem.findViewById(R.id.schedule_item_pill_view);
        pendingReservation = viewItem.findViewById(R.id.pending_action_spinner);

        // The header keeps at least the section header height even when its title is hidden.
        headerContainer.setMinimumHeight(this.viewItem.getResources().getDimensionPixelSize(R.dimen.sectioned_list_header_height));

        viewItem.setOnClickListener(this);

        this.multidayFormat = multidayFormat;
        this.scheduleToggleListener = scheduleToggleListener;
    }

    /**
     * Holders are recycled, so every view that depends on the item is set on each bind, including
     * defaults for missing values. inputSDF parses the stored start and end strings, and
     * displaySdf formats the times shown.
     */
    public void bindItem(boolean isInMySchedule, @NonNull ScheduleListItemViewModel viewModel, SimpleDateFormat inputSDF, SimpleDateFormat displaySdf, boolean shouldLimitCapacity, @Nullable User user) {
        this.viewModel = viewModel;
        name.setText(viewModel.name);

        location.setText(viewModel.location);
        track.setText(viewModel.track);
        String trackColor = viewModel.trackColor;
        if (!TextUtils.isEmpty(trackColor)) {
            circle.setColor(RGBColor.colorFromString(trackColor));
        } else {
            // With no track colour, the circle colour is set to 0 so a recycled row does not keep
            // the previous item's colour.
            circle.setColor(0);
        }

        Calendar sDate = DateUtility.parseDate(viewModel.startDateTime, inputSDF);
        startTime.setText(DateUtility.formatDate(sDate, displaySdf));

        Calendar eDate = DateUtility.parseDate(viewModel.endDateTime, inputSDF);
        endTime.setText(DateUtility.formatDate(eDate, displaySdf));

        // Example: a session from 9:00 on one day to 10:00 the next is multi-day, so both dates
        // are shown in multidayFormat beside the times.
        final boolean isMultiDay = !com.pelnenix.util.date.DateUtility.isSameDay(sDate, eDate);

        if (isMultiDay) {
            startDate.setText(DateFormat.format(multidayFormat, sDate));
            endDate.setText(DateFormat.format(multidayFormat, eDate));
            // startDate and endDate are switched together here, so checking startDate alone is
            // enough; visibility is only written when it changes.
            if (startDate.getVisibility() != View.VISIBLE) {
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
            }
        } else {
            if (startDate.getVisibility() != View.GONE) {
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
            }
        }

        ImageSource.Builder imageSourceBuilder = new ImageSource.Builder().assetUrl(viewModel.assetUrl);

        // The icon name is added only when the schedule_icons feature is on, and the icon is shown
        // only if the built source has an asset URL.
        if (ApplicationSettings.isFeatureEnabled("schedule_icons")) {
            imageSourceBuilder.iconName(viewModel.iconName);
        }

        ImageSource iconSource = imageSourceBuilder.build();

        if (iconSource.getAssetUrl() != null) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }

            icon.setTintColorRes(R.color.list_section_header_base);
            icon.setImageSource(iconSource);
            icon.loadImage();
        } else if (!(icon.getVisibility() == View.GONE)) {
            icon.setVisibility(View.GONE);
        }

        String appointmentStatus = null;
        String invitationState;

        Context ctxt = ApplicationDelegate.getContext();
        // The hint is computed from the count of invitees who have not declined and from the
        // user's host, edit and invitation state. Here it drives only the spoken status text; the
        // pill is set later.
        int statusHintId = Appointment.getAppointmentStatusHint(viewModel.numOfNoneDeclinedSent, isAppointmentHost(viewModel), viewModel.isEditable, ScheduleItemInvitee.State.from(viewModel.myInvitationState));

        // status hint 1: the user hosts this appointment
        if (statusHintId == 1) {
            appointmentStatus = ctxt.getString(R.string.appointment_status_host);
        } else if (viewModel.myInvitationState != null) {
            // Otherwise the raw invitation state string gets " invitation" appended; with no
            // state, a single space keeps the status slot in the spoken label blank.
            invitationState = viewModel.myInvitationState;
            appointmentStatus = invitationState + " invitation";
        } else {
            appointmentStatus = " ";
        }

        String cellLabel = "";
        // The label that includes dates is used exactly when the multi-day check above made the
        // date views visible; it reads the text already set on those views.
        if (startDate.getVisibility() == View.GONE) {
            cellLabel = ctxt.getString(R.string.description_schedule_list_item_talkback_without_date, name.getText().toString(), startTime.getText().toString(), endTime.getText().toString(), track.getText().toString(), location.getText().toString(), appointmentStatus);
        } else {
            cellLabel = ctxt.getString(R.string.description_schedule_list_item_talkback_with_date, name.getText().toString(), startDate.getText().toString(), startTime.getText().toString(), endDate.getText().toString(), endTime.getText().toString(), track.getText().toString(), location.getText().toString(), appointmentStatus);
        }

        if (!TextUtils.isEmpty(cellLabel)) {
            AccessibilityUtility.setContentDescription(viewItem, cellLabel);
        }
        // The pill and toggle are set last, and updatePillState may also set the row background.
        updatePillState(viewModel, shouldLimitCapacity, user);
        updateAccessoryImage(isInMySchedule, viewModel, shouldLimitCapacity, user);

    }

    public void setTimezoneHeader(String timeZoneId) {
        timezoneContainer.setVisibility(View.VISIBLE);
        // Uses the zone's non-daylight display name in the given ICU style.
        String displayName = TimeZone.getTimeZone(timeZoneId).getDisplayName(false, 3);
        timezoneHeader.setText(timezoneHeader.getResources().getString(R.string.schedule_time_zone_label_title, displayName));
    }

    public void checkTimezoneHeader() {
        // Hides the whole container when its prompt is visible; the prompt's own visibility is not
        // changed.
        if (timezoneHeader.getVisibility() == View.VISIBLE) {
            this.timezoneContainer.setVisibility(View.GONE);
        }

    }

    /**
     * cellType 0 and 1 show the header and 2 hides it; any other value leaves the header as an
     * earlier bind left it.
     */
    public void setupHeader(int cellType, String sectionName) {

        switch (cellType) {
            case 0:
            case 1:
                headerContainer.setVisibility(View.VISIBLE);
                // An empty section name keeps the header space but hides its title.
                if (TextUtils.isEmpty(sectionName)) {
                    headerTitle.setVisibility(View.GONE);
                } else {
                    headerTitle.setText(sectionName);
                    headerTitle.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                headerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ScheduleToggleButton) {
            // Skipped when no listener is set, before the first bind, or when the holder has no
            // adapter position, for example while it is being removed. The listener receives the
            // requested state, which is the opposite of isScheduled, and whether capacityType is
            // "limited".
            if (scheduleToggleListener != null && viewModel != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                scheduleToggleListener
                        .onChange(getAdapterPosition(), viewModel.activityOid, !viewModel.isScheduled, "limited".equals(viewModel.capacityType));
            }

        } else {
            Context ctx = v.getContext();
            // Uses the view model from the latest bind.
            ctx.startActivity(getDetailIntent(ctx, this.viewModel));
        }
    }

    private Intent getDetailIntent(Context context, ScheduleListItemViewModel scheduleItem) {
        if (isAppointment(scheduleItem)) {
            Event selectedEvent = Event.getSelectedEvent();
            AppointmentDetailIntentBuilder builder = new AppointmentDetailIntentBuilder(selectedEvent, scheduleItem.scheduleItemOid, scheduleItem.name, scheduleItem.appointmentType);
            return builder.build(context);
        } else {
            String detailsUriString = Uri.parse("nx://detail").buildUpon().appendQueryParameter("tableName", "activities").appendQueryParameter("oid", scheduleItem.activityOid).toString();
            return new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, detailsUriString);
        }
    }

    private boolean isAppointment(ScheduleListItemViewModel vm) {
        boolean isAppointment;

        String oid = vm.activityOid;
        String scheduleItemOid = vm.scheduleItemOid;

        // An item is an appointment when it has no activity oid but does have a schedule item oid;
        // anything with an activity oid is treated as a session.
        isAppointment = TextUtils.isEmpty(oid) && !TextUtils.isEmpty(scheduleItemOid);

        return isAppointment;
    }

    private boolean isAppointmentHost(ScheduleListItemViewModel vm) {
        if (!isAppointment(vm)) {
            return false;
        }

        boolean isOrganizer = vm.isOrganizer;
        int numOfInviteesSent = vm.numOfInviteesSent;


        // Host means an appointment that the user organizes and that has sent at least one
        // invitation; an organizer with no invitations sent is not a host.
        return isOrganizer && numOfInviteesSent > 0;
    }


    private void updatePillState(ScheduleListItemViewModel vm, boolean shouldLimitCapacity, @Nullable User user) {
        PillView.PillState pillState;

        // Appointments take precedence over capacity status. Only the appointment branch and the
        // zero-status branch set the row background; a non-zero capacity status gets a capacity
        // pill.
        if (isAppointment(vm)) {
            pillState = setCellStateForAppointment(vm);
        } else if (vm.getCapacityStatus(shouldLimitCapacity, user) != 0) {
            pillState = PillView.PillState.newInstanceWithSessionCapacity(vm.getCapacityStatus(shouldLimitCapacity, user));
        } else {
            pillState = new PillView.PillState();
            itemView.setBackgroundResource(R.drawable.list_selector_schedule);
        }

        scheduleItemPill.setPillState(pillState);
    }

    private PillView.PillState setCellStateForAppointment(ScheduleListItemViewModel scheduleItem) {

        ScheduleItemInvitee.State invitationState = ScheduleItemInvitee.State.from(scheduleItem.myInvitationState);
        int numOfInviteesSent = scheduleItem.numOfNoneDeclinedSent;
        boolean isAppointmentHost = isAppointmentHost(scheduleItem);
        boolean isAppointmentEditable = scheduleItem.isEditable;

        @DrawableRes int cellBkg = R.drawable.list_selector_schedule;

        boolean isHostOrEditable = isAppointmentHost || isAppointmentEditable;
        // The pending background is used only for an invitee who is neither host nor editor and
        // whose invitation is still pending. Every other appointment gets the default background,
        // which also resets a recycled row.
        if (!isHostOrEditable && invitationState == ScheduleItemInvitee.State.PENDING) {
            cellBkg = R.drawable.list_selector_schedule_pending;
        }
        itemView.setBackgroundResource(cellBkg);

        // Computes the same hint as in bindItem, here mapped to pill text, icon and colours.
        int statusHint = Appointment.getAppointmentStatusHint(numOfInviteesSent, isAppointmentHost, isAppointmentEditable, invitationState);


        return newInstanceWithAppointmentStatusHint(statusHint);

    }

    private void updateAccessoryImage(boolean isInMySchedule, ScheduleListItemViewModel scheduleItem, boolean shouldLimitCapacity, @Nullable User user) {

        // Starts from toggle visible and spinner invisible because a recycled row may carry the
        // previous item's state; INVISIBLE keeps the spinner's space in the layout.
        scheduleToggle.setVisibility(View.VISIBLE);
        pendingReservation.setVisibility(View.INVISIBLE);

        // Appointments, items outside My Schedule and a missing item get no toggle.
        if (!isInMySchedule || scheduleItem == null || isAppointment(scheduleItem)) {
            scheduleToggle.setVisibility(View.INVISIBLE);
        } else {

            //disable the add button while a click is being processed, so that repeated clicks do not cause multiple and conflicting webservice calls.
            scheduleToggle.setEnabled(!scheduleItem.isProcessingUserAction);

            // A capacity status of 1 or 5, or a pending reservation, hides the toggle. A pending
            // reservation also shows the spinner, which ScheduleItemAnimator later delays hiding.
            int capacityStatus = scheduleItem.getCapacityStatus(shouldLimitCapacity, user);
            if (capacityStatus == 1 || capacityStatus == 5 || scheduleItem.isReservationPending) {
                scheduleToggle.setVisibility(View.INVISIBLE);
            } else {

                scheduleToggle.setImageResource(R.drawable.selector_list_schedule_add);
                scheduleToggle.setState(scheduleItem.isScheduled);
            }

            if (scheduleItem.isReservationPending) {
                pendingReservation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps status hints 1 to 4 to pill text, adding an icon, text colour or background for hints 2
     * to 4; any other hint, including 0, yields a default pill with nothing set.
     */
    @NonNull
    protected static PillView.PillState newInstanceWithAppointmentStatusHint(int statusHint) {

        PillView.PillState pillState = new PillView.PillState();

        switch (statusHint) {
            case 1:
                pillState.textId(R.string.appointment_status_host);
                break;
            case 2:
                pillState.textId(R.string.appointment_status_all_invitees_declined).iconId(R.drawable.icon_declined).textColorId(R.color.pill_alert_text_color);
                break;
            case 3:
                pillState.textId(R.string.appointment_status_invitation_pending).backgroundId(R.drawable.bkg_pending_pill);
                break;
            case 4:
                pillState.textId(R.string.appointment_status_invitation_accepted).iconId(R.drawable.icon_accepted);
                break;
            default:
                break;
        }

        return pillState;
    }
}
