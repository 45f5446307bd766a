/*
 * Wraps one launch item for data binding, exposing its display name, icon name and asset URL as
 * bindable values and opening the item when clicked. The static loadImage takes the icon name and
 * asset URL and decides whether the icon view is shown at all.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;

public class MoreListItemViewModel extends BaseObservable {
    private LaunchItem launchItem;

    /**
     * Uses a factory so the item is set once at creation; every getter assumes it is non-null.
     */
    public static MoreListItemViewModel newInstance(LaunchItem launchItem) {
        MoreListItemViewModel moreListItemViewModel = new MoreListItemViewModel();
        moreListItemViewModel.launchItem = launchItem;
        return moreListItemViewModel;
    }

    @Bindable
    public String getTitle() {
        return launchItem.getDisplayName();
    }

    @Bindable
    public String getIconName() {
        return launchItem.getIconName();
    }

    @Bindable
    public String getAssetUrl() { return launchItem.getAssetUrl(); }

    /**
     * Builds an image source from both values; the icon is shown, tinted and loaded only when the
     * built source carries an asset URL, otherwise the view is set to GONE so it takes no space.
     * Visibility is changed only when it differs, which skips redundant view updates.
     */
    public static void loadImage(StyledTintableImageView itemIconImageView, String iconName, String assetUrl) {

        ImageSource.Builder imageSourceBuilder = new ImageSource.Builder().assetUrl(assetUrl);
        imageSourceBuilder.iconName(iconName);

        ImageSource imageSource = imageSourceBuilder.build();

        if(imageSource.getAssetUrl() != null) {
            if(itemIconImageView.getVisibility() != View.VISIBLE) {
                itemIconImageView.setVisibility(View.VISIBLE);
            }
            itemIconImageView.setTintColorRes(R.color.event_icons_tint);
            itemIconImageView.setImageSource(imageSource);
            itemIconImageView.loadImage();
        }
        else {
            if (itemIconImageView.getVisibility() != View.GONE) {
                itemIconImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the access handler from the clicked view's context and lets the navigation helper
     * open this item.
     */
    public void onClick(View view) {
        AccessHandler accessHandler = AccessHandler.get(view.getContext());
        NavigationHelper.navigateToMoreListItem(accessHandler, launchItem);
    }
}
