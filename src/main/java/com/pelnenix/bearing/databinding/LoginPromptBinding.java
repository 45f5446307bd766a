/*
 * Declares the login-prompt screen binding: it holds the close button, event logo, login button
 * and two text views, and a bindable LoginPromptViewModel. The inflate methods create an instance
 * from the login_prompt layout, and subclasses implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.LoginPromptViewModel;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledMaterialButton;

public abstract class LoginPromptBinding extends ViewDataBinding {
  @NonNull
  public final StyledImageView closeButton;

  @NonNull
  public final ImageView eventLogoImage;

  @NonNull
  public final StyledMaterialButton loginButton;

  @NonNull
  public final TextView loginPromptText;

  @NonNull
  public final TextView welcomeText;

  /**
   * Written by the subclass's setViewModel, and read from there when bindings run.
   */
  @Bindable
  protected LoginPromptViewModel mViewModel;

  protected LoginPromptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyledImageView closeButton, ImageView eventLogoImage, StyledMaterialButton loginButton,
      TextView loginPromptText, TextView welcomeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.eventLogoImage = eventLogoImage;
    this.loginButton = loginButton;
    this.loginPromptText = loginPromptText;
    this.welcomeText = welcomeText;
  }

  @NonNull
  public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with DataBindingUtil's default component, so callers
    // need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.login_prompt into root according to attachToRoot and
    // returns the binding created for it.
    return ViewDataBinding.<LoginPromptBinding>inflateInternal(inflater, R.layout.login_prompt, root, attachToRoot, component);
  }

  /**
   * Implementations store the model and trigger a rebind so the views reflect it.
   */
  public abstract void setViewModel(@Nullable LoginPromptViewModel viewModel);
}
