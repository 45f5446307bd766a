/*
 * Declares the holder for one attendee list row. It keeps four public view references taken at
 * construction and two bindable inputs, a click handler and a row view model, whose setters
 * concrete subclasses supply. Both static inflate overloads end in inflateInternal with the
 * attendees_list_item layout.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledTextView;

public abstract class AttendeesListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView ccMyContactContactName;

  @NonNull
  public final StyledTextView ccMyContactOrganization;

  @NonNull
  public final TextView ccMyContactTitle;

  @NonNull
  public final PersonAvatarPendingImageLayout listItemAsyncImageLayout;

  @Bindable
  protected AttendeePickerViewModel mClickHandler;

  @Bindable
  protected AttendeeListItemViewModel mViewModel;

  /**
   * Stores the views the subclass has already looked up, and passes _localFieldCount to the
   * superclass unchanged.
   */
  protected AttendeesListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView ccMyContactContactName, StyledTextView ccMyContactOrganization,
      TextView ccMyContactTitle, PersonAvatarPendingImageLayout listItemAsyncImageLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccMyContactContactName = ccMyContactContactName;
    this.ccMyContactOrganization = ccMyContactOrganization;
    this.ccMyContactTitle = ccMyContactTitle;
    this.listItemAsyncImageLayout = listItemAsyncImageLayout;
  }

  public abstract void setClickHandler(@Nullable AttendeePickerViewModel clickHandler);

  public abstract void setViewModel(@Nullable AttendeeListItemViewModel viewModel);

  @NonNull
  public static AttendeesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so this call gives the same result as passing
    // that component to the four-argument overload yourself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttendeesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes root and attachToRoot straight through, together with the fixed layout id and the
    // given component.
    return ViewDataBinding.<AttendeesListItemBinding>inflateInternal(inflater, R.layout.attendees_list_item, root, attachToRoot, component);
  }
}
