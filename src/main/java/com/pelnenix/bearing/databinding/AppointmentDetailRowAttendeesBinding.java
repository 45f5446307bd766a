/*
 * Holds typed references to each view in the attendee row layout, plus two bindable variables: the
 * row's AppointmentAttendeeViewModel and whether the row is the last list item. Callers get an
 * instance from inflate, which hands the layout resource to ViewDataBinding.inflateInternal. A
 * concrete subclass implements the two setters that write those variables.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.RoundedLoadableImageView;

public abstract class AppointmentDetailRowAttendeesBinding extends ViewDataBinding {
  @NonNull
  public final TextView defaultPersonInitials;

  @NonNull
  public final RoundedLoadableImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PersonAvatarPendingImageLayout viewAppointmentAttendeeAvatarContainer;

  @NonNull
  public final TextView viewAppointmentAttendeeName;

  @NonNull
  public final TextView viewAppointmentAttendeeStatus;

  @NonNull
  public final TextView viewAppointmentAttendeeTitleAndCompany;

  @NonNull
  public final ImageView viewDetailActionIcon;

  @NonNull
  public final View viewSessionDetailPresenterDivider;

  @Bindable
  protected boolean mIsLastListItem;

  /**
   * Stays null until setViewModel is called, because the setter accepts null.
   */
  @Bindable
  protected AppointmentAttendeeViewModel mViewModel;

  /**
   * Each view reference arrives already resolved and is stored in a final field, so the fields
   * never change after construction; _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected AppointmentDetailRowAttendeesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView defaultPersonInitials, RoundedLoadableImageView imageView,
      ProgressBar progressBar, PersonAvatarPendingImageLayout viewAppointmentAttendeeAvatarContainer,
      TextView viewAppointmentAttendeeName, TextView viewAppointmentAttendeeStatus,
      TextView viewAppointmentAttendeeTitleAndCompany, ImageView viewDetailActionIcon,
      View viewSessionDetailPresenterDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.defaultPersonInitials = defaultPersonInitials;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.viewAppointmentAttendeeAvatarContainer = viewAppointmentAttendeeAvatarContainer;
    this.viewAppointmentAttendeeName = viewAppointmentAttendeeName;
    this.viewAppointmentAttendeeStatus = viewAppointmentAttendeeStatus;
    this.viewAppointmentAttendeeTitleAndCompany = viewAppointmentAttendeeTitleAndCompany;
    this.viewDetailActionIcon = viewDetailActionIcon;
    this.viewSessionDetailPresenterDivider = viewSessionDetailPresenterDivider;
  }

  public abstract void setIsLastListItem(boolean isLastListItem);

  /**
   * Null is allowed here, so the layout must cope with a row that has no attendee model yet.
   */
  public abstract void setViewModel(@Nullable AppointmentAttendeeViewModel viewModel);

  @NonNull
  public static AppointmentDetailRowAttendeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so callers that never set one still get the
    // app-wide binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppointmentDetailRowAttendeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return this binding type; with attachToRoot
    // false, root only supplies layout parameters and the caller must add the view itself.
    return ViewDataBinding.<AppointmentDetailRowAttendeesBinding>inflateInternal(inflater, R.layout.appointment_detail_row_attendees, root, attachToRoot, component);
  }
}
