/*
 * Declares the views of a login prompt and the contract for binding a SecureLoginPromptViewModel
 * to them. The views are an event logo, an event name hint, call-to-action text, a login button
 * and a cancel button. A concrete subclass supplies the views and implements the setter.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.account.SecureLoginPromptViewModel;
import com.pelnenix.view.StyledMaterialButton;

public abstract class SecureLoginPromptBinding extends ViewDataBinding {
  public final StyledMaterialButton cancelLogin;

  public final Guideline guideline;

  public final StyledMaterialButton secureLoginButton;

  public final TextView secureLoginCallToAction;

  public final ImageView secureLoginEventLogoImage;

  public final TextView secureLoginEventNameHint;

  /**
   * Holds the view model whose event name, icon URL and login action the layout uses.
   */
  @Bindable
  protected SecureLoginPromptViewModel mSecureViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass may register.
   */
  protected SecureLoginPromptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyledMaterialButton cancelLogin, Guideline guideline,
      StyledMaterialButton secureLoginButton, TextView secureLoginCallToAction,
      ImageView secureLoginEventLogoImage, TextView secureLoginEventNameHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelLogin = cancelLogin;
    this.guideline = guideline;
    this.secureLoginButton = secureLoginButton;
    this.secureLoginCallToAction = secureLoginCallToAction;
    this.secureLoginEventLogoImage = secureLoginEventLogoImage;
    this.secureLoginEventNameHint = secureLoginEventNameHint;
  }

  public abstract void setSecureViewModel(SecureLoginPromptViewModel secureViewModel);
}
