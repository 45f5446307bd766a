/*
 * Declares the views of a social post screen and its SocialPostActivityViewModel. The views are a
 * character count bar with its count text, an edit box for the post and a share button. A concrete
 * subclass supplies the views and binds the view model through setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel;
import com.pelnenix.view.StyledMaterialButton;

public abstract class SocialPostActivityBinding extends ViewDataBinding {
  public final LinearLayout characterCountBar;

  public final TextView socialPostCharacterCount;

  public final EditText socialPostEditBox;

  public final StyledMaterialButton socialPostShareButton;

  @Bindable
  protected SocialPostActivityViewModel mViewModel;

  protected SocialPostActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout characterCountBar, TextView socialPostCharacterCount, EditText socialPostEditBox,
      StyledMaterialButton socialPostShareButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.characterCountBar = characterCountBar;
    this.socialPostCharacterCount = socialPostCharacterCount;
    this.socialPostEditBox = socialPostEditBox;
    this.socialPostShareButton = socialPostShareButton;
  }

  public abstract void setViewModel(SocialPostActivityViewModel viewModel);
}
