/*
 * Holds one appointment, identified by oid, as observable data-binding state and keeps it in step
 * with the server. loadData() fetches it off the main thread through AppointmentDataModel.
 * restoreState() and saveInstanceState() carry it across recreation in a Bundle under the key
 * "data". Whenever loading or restoring sets a non-null appointment, a callback is attached to its
 * state field, so later state changes run updateAppointmentState(). That method copies the state
 * onto the user's own attendee entry and sends it through MyScheduleHandler. deleteAppointment()
 * removes the item on the server and closes the calling activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleNotificationUtils;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleServer;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.Collections;

public class AppointmentViewModel {

    String TAG = AppointmentViewModel.class.getSimpleName();

    final String oid;
    public ObservableField<Appointment> appointment = new ObservableField<>();
    /**
     * True from onPreExecute until onPostExecute, so bound views can show progress while the fetch
     * runs.
     */
    public ObservableBoolean dataLoading = new ObservableBoolean(false);
    final AppointmentDataModel dataModel;
    private MyScheduleHandler handler = new MyScheduleHandler();

    public AppointmentViewModel(String oid, AppointmentDataModel dataModel) {
        this.oid = oid;
        this.dataModel = dataModel;
    }

    /**
     * Each call returns a new callback. It reads the appointment's current state and forwards it
     * to updateAppointmentState().
     */
    final Observable.OnPropertyChangedCallback getAppointmentStateChangedCallback() {
        return new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateAppointmentState(appointment.get().appointmentState.get());
            }
        };
    }

    /**
     * Skips the fetch when an appointment is already held, unless forceReload is set.
     * onPostExecute runs on the main thread and stores the result even when it is null, which
     * clears the shown appointment.
     */
    public void loadData(boolean forceReload) {
        if(appointment.get() == null || forceReload) {
            // executeOnExecutor with the thread pool runs this fetch in parallel rather than
            // waiting behind other AsyncTasks on the default serial executor.
            new AsyncTask<Void, Void, Appointment>() {
                @Override
                protected Appointment doInBackground(Void... voids) {
                    return dataModel.getAppointment(oid);
                }

                @Override
                protected void onPreExecute() {
                    dataLoading.set(true);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Appointment appointment) {
                    dataLoading.set(false);
                    AppointmentViewModel.this.appointment.set(appointment);
                    if(appointment != null) {
                        appointment.appointmentState.addOnPropertyChangedCallback(getAppointmentStateChangedCallback());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the key that saveInstanceState() writes. The restored appointment needs the
            // state callback re-attached, just as a freshly loaded one does.
            appointment.set(savedInstanceState.<Appointment>getParcelable("data"));

            if (appointment.get() != null) {
                appointment.get().appointmentState.addOnPropertyChangedCallback(getAppointmentStateChangedCallback());
            }
        }
    }

    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("data", getData());
    }

    /**
     * Sets the appointment's overall state, then the state of the current user's own attendee
     * entry when getSelf() finds one. It then sends the new state to the server under the user's
     * ident, with the detail-screen action context.
     */
    public void updateAppointmentState(ScheduleItemInvitee.State state) {
        // Update the viewmodel
        appointment.get().appointmentState.set(state);
        AppointmentAttendee attendee = appointment.get().getSelf();
        if (attendee != null) {
            attendee.appointmentState.set(state);
        }

        handler.updateInviteeAsync(
                oid,
                User.getInstance().getIdent(),
                state,
                TrackedParameterContext.ACTION_CONTEXT_DETAIL
        );

    }

    public Appointment getData() {
        return appointment != null ? appointment.get() : null;
    }

    /**
     * The oid is passed to execute() and read back as strings[0]. The sync-status notification is
     * sent after the server call whatever its result. Status 200 shows the success toast, and any
     * other code shows the failure toast. The activity is finished in both cases.
     */
    public void deleteAppointment(Activity activity) {
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... strings) {
                int response = MyScheduleServer.deleteMyScheduleItems(Collections.singletonList(strings[0]));
                MyScheduleNotificationUtils.sendSyncStatusChangedNotification();
                return response;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                if (errorCode == 200) {
                    Toast.makeText(activity, "Appointment cancelled.", Toast.LENGTH_SHORT).show();
                } else {
                    //TODO: String
                    Toast.makeText(activity, "Failed to cancel.", Toast.LENGTH_SHORT).show();
                }
                activity.finish();
            }
        }.execute(oid);
    }
}
