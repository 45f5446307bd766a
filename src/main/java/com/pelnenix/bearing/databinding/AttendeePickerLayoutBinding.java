/*
 * Exposes final references to the six views of the attendee picker layout: a search icon and
 * label, a search field, a flow layout of chosen attendees, a list and a progress indicator. It
 * declares no bindable variables, so it serves only as a view lookup. A subclass finds the views
 * and hands them to the constructor.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.view.FlowLayout;
import com.pelnenix.view.EmptyRecyclerView;
import com.pelnenix.view.StyledImageView;

public abstract class AttendeePickerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FlowLayout attendeesField;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final EmptyRecyclerView recyclerList;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final StyledImageView searchIcon;

  @NonNull
  public final TextView searchText;

  /**
   * Parameter order is fixed because a subclass passes its casted views by position, so reordering
   * would assign views to the wrong fields.
   */
  protected AttendeePickerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FlowLayout attendeesField, ProgressBar progressIndicator, EmptyRecyclerView recyclerList,
      EditText searchField, StyledImageView searchIcon, TextView searchText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attendeesField = attendeesField;
    this.progressIndicator = progressIndicator;
    this.recyclerList = recyclerList;
    this.searchField = searchField;
    this.searchIcon = searchIcon;
    this.searchText = searchText;
  }
}
