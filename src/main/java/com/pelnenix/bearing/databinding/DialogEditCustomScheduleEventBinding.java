/*
 * Holds typed references to the views of the custom schedule event editing dialog and ties that
 * layout to an EditCustomScheduleItemViewModel through Android data binding. A caller inflates the
 * dialog_edit_custom_schedule_event layout with one of the static inflate methods. Those methods
 * pass the work to ViewDataBinding.inflateInternal, which returns a concrete subclass whose
 * constructor stores each inflated view in the final fields. The caller then passes a view model
 * to setViewModel, whose body that subclass supplies, and the bindable mViewModel field is the
 * state its binding expressions read.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.StyledTextView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Abstract because setViewModel has no body here. The public final fields let a dialog reach views
 * such as the name, location and description inputs directly, and none can be reassigned after
 * construction.
 */
public abstract class DialogEditCustomScheduleEventBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView dialogMyScheduleCustomEventBody;

  @NonNull
  public final StyledMaterialButton dialogMyScheduleCustomEventButtonSubmit;

  @NonNull
  public final TextInputEditText dialogMyScheduleEventDescription;

  @NonNull
  public final TextInputEditText dialogMyScheduleEventLocation;

  @NonNull
  public final TextInputEditText dialogMyScheduleEventName;

  @NonNull
  public final StyledLinearLayout layoutDialogEditCustomScheduleItem;

  @NonNull
  public final StyledImageView myScheduleEndDateArrow;

  @NonNull
  public final LinearLayout myScheduleEndDateTime;

  @NonNull
  public final RelativeLayout myScheduleEndDateTimeAggregate;

  @NonNull
  public final StyledImageView myScheduleEndTimeArrow;

  @NonNull
  public final StyledImageView myScheduleEventAddInvitees;

  @NonNull
  public final RelativeLayout myScheduleEventAddInviteesSection;

  @NonNull
  public final LinearLayout myScheduleEventAddInviteesSubcontainer;

  @NonNull
  public final StyledTextView myScheduleEventAddInviteesTitle;

  @NonNull
  public final StyledImageView myScheduleEventAlertIcon;

  @NonNull
  public final StyledImageView myScheduleEventAttendeesIcon;

  @NonNull
  public final StyledTextView myScheduleEventEndDate;

  @NonNull
  public final StyledTextView myScheduleEventEndTime;

  @NonNull
  public final StyledTextView myScheduleEventInvitees;

  @NonNull
  public final LinearLayout myScheduleEventInviteesList;

  @NonNull
  public final StyledTextView myScheduleEventReminderHeader;

  @NonNull
  public final Spinner myScheduleEventReminderTime;

  @NonNull
  public final StyledTextView myScheduleEventStartDate;

  @NonNull
  public final RelativeLayout myScheduleEventStartDateLayout;

  @NonNull
  public final StyledTextView myScheduleEventStartTime;

  @NonNull
  public final StyledImageView myScheduleStartDateArrow;

  @NonNull
  public final LinearLayout myScheduleStartDateTime;

  @NonNull
  public final StyledImageView myScheduleStartTimeArrow;

  @Bindable
  protected EditCustomScheduleItemViewModel mViewModel;

  /**
   * The binding component, root view and count of observed local fields go straight to
   * ViewDataBinding. Then comes one argument per view, in the same order as the fields. Swapping
   * two arguments of the same type would still compile but would bind the wrong view.
   */
  protected DialogEditCustomScheduleEventBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView dialogMyScheduleCustomEventBody,
      StyledMaterialButton dialogMyScheduleCustomEventButtonSubmit,
      TextInputEditText dialogMyScheduleEventDescription,
      TextInputEditText dialogMyScheduleEventLocation,
      TextInputEditText dialogMyScheduleEventName,
      StyledLinearLayout layoutDialogEditCustomScheduleItem,
      StyledImageView myScheduleEndDateArrow, LinearLayout myScheduleEndDateTime,
      RelativeLayout myScheduleEndDateTimeAggregate,
      StyledImageView myScheduleEndTimeArrow, StyledImageView myScheduleEventAddInvitees,
      RelativeLayout myScheduleEventAddInviteesSection,
      LinearLayout myScheduleEventAddInviteesSubcontainer,
      StyledTextView myScheduleEventAddInviteesTitle,
      StyledImageView myScheduleEventAlertIcon, StyledImageView myScheduleEventAttendeesIcon,
      StyledTextView myScheduleEventEndDate, StyledTextView myScheduleEventEndTime,
      StyledTextView myScheduleEventInvitees, LinearLayout myScheduleEventInviteesList,
      StyledTextView myScheduleEventReminderHeader, Spinner myScheduleEventReminderTime,
      StyledTextView myScheduleEventStartDate,
      RelativeLayout myScheduleEventStartDateLayout, StyledTextView myScheduleEventStartTime,
      StyledImageView myScheduleStartDateArrow, LinearLayout myScheduleStartDateTime,
      StyledImageView myScheduleStartTimeArrow) {
    // Java requires this call to come first. It lets the superclass keep the root view and track
    // _localFieldCount observed fields before any field here is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogMyScheduleCustomEventBody = dialogMyScheduleCustomEventBody;
    this.dialogMyScheduleCustomEventButtonSubmit = dialogMyScheduleCustomEventButtonSubmit;
    this.dialogMyScheduleEventDescription = dialogMyScheduleEventDescription;
    this.dialogMyScheduleEventLocation = dialogMyScheduleEventLocation;
    this.dialogMyScheduleEventName = dialogMyScheduleEventName;
    this.layoutDialogEditCustomScheduleItem = layoutDialogEditCustomScheduleItem;
    this.myScheduleEndDateArrow = myScheduleEndDateArrow;
    this.myScheduleEndDateTime = myScheduleEndDateTime;
    this.myScheduleEndDateTimeAggregate = myScheduleEndDateTimeAggregate;
    this.myScheduleEndTimeArrow = myScheduleEndTimeArrow;
    this.myScheduleEventAddInvitees = myScheduleEventAddInvitees;
    this.myScheduleEventAddInviteesSection = myScheduleEventAddInviteesSection;
    this.myScheduleEventAddInviteesSubcontainer = myScheduleEventAddInviteesSubcontainer;
    this.myScheduleEventAddInviteesTitle = myScheduleEventAddInviteesTitle;
    this.myScheduleEventAlertIcon = myScheduleEventAlertIcon;
    this.myScheduleEventAttendeesIcon = myScheduleEventAttendeesIcon;
    this.myScheduleEventEndDate = myScheduleEventEndDate;
    this.myScheduleEventEndTime = myScheduleEventEndTime;
    this.myScheduleEventInvitees = myScheduleEventInvitees;
    this.myScheduleEventInviteesList = myScheduleEventInviteesList;
    this.myScheduleEventReminderHeader = myScheduleEventReminderHeader;
    this.myScheduleEventReminderTime = myScheduleEventReminderTime;
    this.myScheduleEventStartDate = myScheduleEventStartDate;
    this.myScheduleEventStartDateLayout = myScheduleEventStartDateLayout;
    this.myScheduleEventStartTime = myScheduleEventStartTime;
    this.myScheduleStartDateArrow = myScheduleStartDateArrow;
    this.myScheduleStartDateTime = myScheduleStartDateTime;
    this.myScheduleStartTimeArrow = myScheduleStartTimeArrow;
  }

  public abstract void setViewModel(@Nullable EditCustomScheduleItemViewModel viewModel);

  @NonNull
  public static DialogEditCustomScheduleEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, so callers need not supply one. As with
    // LayoutInflater, root supplies layout parameters and becomes the parent only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogEditCustomScheduleEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates the same layout resource. The explicit type argument types the returned
    // binding as this class, so call sites need no cast.
    return ViewDataBinding.<DialogEditCustomScheduleEventBinding>inflateInternal(inflater, R.layout.dialog_edit_custom_schedule_event, root, attachToRoot, component);
  }
}
