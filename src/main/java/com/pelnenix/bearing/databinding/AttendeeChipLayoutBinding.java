/*
 * Gives typed access to the three views of the attendee chip layout, plus three bindable values:
 * an attendee, the picker view model and a removable flag. Callers get an instance through
 * inflate, which loads the chip layout resource and returns the binding tied to it. Data goes in
 * through the abstract setters, which a concrete subclass implements. The getters read the
 * protected fields, which only subclasses can assign, so they return null or false until a
 * subclass stores a value.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.view.StyledImageView;

public abstract class AttendeeChipLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final TextView chipLabel;

  @NonNull
  public final StyledImageView removeChipButton;

  /**
   * Protected so that a subclass setter can store it; getAttendee reads this field directly.
   */
  @Bindable
  protected Attendee mAttendee;

  @Bindable
  protected AttendeePickerViewModel mViewModel;

  @Bindable
  protected boolean mIsRemovable;

  /**
   * View references arrive already resolved, and the three counts and components are forwarded
   * unchanged to ViewDataBinding.
   */
  protected AttendeeChipLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout chipContainer, TextView chipLabel, StyledImageView removeChipButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipContainer = chipContainer;
    this.chipLabel = chipLabel;
    this.removeChipButton = removeChipButton;
  }

  public abstract void setAttendee(@Nullable Attendee attendee);

  public abstract void setViewModel(@Nullable AttendeePickerViewModel viewModel);

  public abstract void setIsRemovable(boolean isRemovable);

  @Nullable public Attendee getAttendee() { return mAttendee; }

  @Nullable public AttendeePickerViewModel getViewModel() { return mViewModel; }

  public boolean getIsRemovable() { return mIsRemovable; }

  @NonNull
  public static AttendeeChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so callers need no component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttendeeChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.attendee_chip_layout under root and adds the view to root
    // only when attachToRoot is true.
    return ViewDataBinding.<AttendeeChipLayoutBinding>inflateInternal(inflater, R.layout.attendee_chip_layout, root, attachToRoot, component);
  }
}
