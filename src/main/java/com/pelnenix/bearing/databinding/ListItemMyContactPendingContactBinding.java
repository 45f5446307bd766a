/*
 * Holds the view references and the bindable item view model for a pending-contact list row with
 * accept and ignore buttons. Subclasses receive every view already resolved through the
 * constructor and implement setItemViewModel to store the model and schedule a rebind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel;
import com.pelnenix.bearing.client.view.FlowLayout;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledMaterialButton;

public abstract class ListItemMyContactPendingContactBinding extends ViewDataBinding {
  /**
   * Each public view field is final and assigned once in the constructor, so callers can read it
   * directly after the binding is created.
   */
  @NonNull
  public final TextView ccMyContactContactName;

  @NonNull
  public final TextView ccMyContactContactOrganization;

  @NonNull
  public final TextView ccMyContactContactTitle;

  @NonNull
  public final StyledMaterialButton ccMyContactPendingContactAcceptButton;

  @NonNull
  public final StyledMaterialButton ccMyContactPendingContactIgnoreButton;

  @NonNull
  public final PersonAvatarPendingImageLayout contactListItemAsyncImageLayout;

  @NonNull
  public final FlowLayout flowId;

  @NonNull
  public final Guideline guideLinePaddingBot;

  @NonNull
  public final Guideline guidelinePaddingEnd;

  @NonNull
  public final Guideline guidelinePaddingStart;

  @NonNull
  public final Guideline guidelinePaddingTop;

  @NonNull
  public final ConstraintLayout pendingContactListItemContainer;

  /**
   * Set only through the subclass's setItemViewModel, which also signals the change. Subclasses
   * read this field when handling clicks.
   */
  @Bindable
  protected PendingContactItemViewModel mItemViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass will register.
   * The views arrive in this fixed parameter order, already cast by the subclass.
   */
  protected ListItemMyContactPendingContactBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView ccMyContactContactName, TextView ccMyContactContactOrganization,
      TextView ccMyContactContactTitle, StyledMaterialButton ccMyContactPendingContactAcceptButton,
      StyledMaterialButton ccMyContactPendingContactIgnoreButton,
      PersonAvatarPendingImageLayout contactListItemAsyncImageLayout, FlowLayout flowId,
      Guideline guideLinePaddingBot, Guideline guidelinePaddingEnd, Guideline guidelinePaddingStart,
      Guideline guidelinePaddingTop, ConstraintLayout pendingContactListItemContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccMyContactContactName = ccMyContactContactName;
    this.ccMyContactContactOrganization = ccMyContactContactOrganization;
    this.ccMyContactContactTitle = ccMyContactContactTitle;
    this.ccMyContactPendingContactAcceptButton = ccMyContactPendingContactAcceptButton;
    this.ccMyContactPendingContactIgnoreButton = ccMyContactPendingContactIgnoreButton;
    this.contactListItemAsyncImageLayout = contactListItemAsyncImageLayout;
    this.flowId = flowId;
    this.guideLinePaddingBot = guideLinePaddingBot;
    this.guidelinePaddingEnd = guidelinePaddingEnd;
    this.guidelinePaddingStart = guidelinePaddingStart;
    this.guidelinePaddingTop = guidelinePaddingTop;
    this.pendingContactListItemContainer = pendingContactListItemContainer;
  }

  /**
   * Implementations must store the model and signal a property change so that bindings and click
   * handlers see it.
   */
  public abstract void setItemViewModel(@Nullable PendingContactItemViewModel itemViewModel);
}
