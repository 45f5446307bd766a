/*
 * Data-binding view model for the header of the "me" screen. It shows the user's display name and
 * icon only when a user was supplied and the app reports an authenticated session; otherwise it
 * shows a localized not-logged-in text and no icon URL. The `userIconWithUrl` adapter turns that
 * URL into either a bordered remote image or a borderless logged-out placeholder.
 */
package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;

public class MeHeaderViewModel extends BaseObservable {

    private User user;

    public MeHeaderViewModel(User user) {
        this.user = user;
    }


    @Bindable
    public boolean isUserAuthenticated() {
        // Both conditions are needed, so a null user gives false even in an authenticated session.
        // This lets the getters below dereference `user` without their own null checks.
        return user != null && AuthenticationHelper.isAuthenticated();
    }

    public String getDisplayText(Context context) {

        String displayText = context.getResources().getString(R.string.me_header_not_logged_in);

        if (isUserAuthenticated()) {
            displayText = user.displayName();
        }

        return displayText;
    }

    @Bindable
    public String getUserIconUrl() {
        return isUserAuthenticated() ?  user.getUserIconUrl() : null;
    }

    @BindingAdapter("userIconWithUrl")
    public static void loadIcon(RoundedLoadableImageView imageView, String iconUrl) {
        // A null URL (as returned by `getUserIconUrl` when not authenticated) or an empty one
        // falls to the placeholder branch.
        if (!TextUtils.isEmpty(iconUrl)) {
            imageView.setBorderWidth(imageView.getResources()
                    .getDimensionPixelSize(R.dimen.me_header_icon_border));
            ImageLoader.loadImage(imageView, iconUrl);
        } else {
            // The border is reset explicitly because the other branch may already have set it on
            // this same view.
            imageView.setBorderWidth(0);
            imageView.setImageResource(R.drawable.user_logged_out);
        }
    }
}
