/*
 * Binds a countdown layout made of four nested unit bindings for days, hours, minutes and seconds,
 * a "starting in" text view and the root styled constraint layout, plus a bindable view model
 * slot. The constructor stores every child reference once, and subclasses supply how a view model
 * is applied through setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel;
import com.pelnenix.view.StyledConstraintLayout;
import com.pelnenix.view.StyledTextView;

public abstract class EventCountdownLayoutBinding extends ViewDataBinding {
  @NonNull
  public final EventCountdownUnitBinding countdownDays;

  @NonNull
  public final EventCountdownUnitBinding countdownHours;

  @NonNull
  public final EventCountdownUnitBinding countdownMinutes;

  @NonNull
  public final EventCountdownUnitBinding countdownSeconds;

  @NonNull
  public final StyledTextView countdownStartingIn;

  @NonNull
  public final StyledConstraintLayout eventCountdownLayout;

  /**
   * Starts null and is marked bindable so data binding can track it; only subclasses assign it.
   */
  @Bindable
  protected CountdownViewModel mViewModel;

  protected EventCountdownLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EventCountdownUnitBinding countdownDays, EventCountdownUnitBinding countdownHours,
      EventCountdownUnitBinding countdownMinutes, EventCountdownUnitBinding countdownSeconds,
      StyledTextView countdownStartingIn, StyledConstraintLayout eventCountdownLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countdownDays = countdownDays;
    // Links the nested unit binding to this parent binding; each of the four units gets this call
    // right after its field is set.
    setContainedBinding(this.countdownDays);
    this.countdownHours = countdownHours;
    setContainedBinding(this.countdownHours);
    this.countdownMinutes = countdownMinutes;
    setContainedBinding(this.countdownMinutes);
    this.countdownSeconds = countdownSeconds;
    setContainedBinding(this.countdownSeconds);
    // The text view and root layout are plain views, so unlike the units they need no
    // contained-binding registration.
    this.countdownStartingIn = countdownStartingIn;
    this.eventCountdownLayout = eventCountdownLayout;
  }

  /**
   * A null model is allowed by the annotation.
   */
  public abstract void setViewModel(@Nullable CountdownViewModel viewModel);
}
