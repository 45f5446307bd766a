/*
 * Binding wrapper around one `MeListItem`, whose getters pass through the item's title, icon,
 * badge flag and count. It also provides adapters that draw the tinted icon and the badge label,
 * and a click handler that navigates to the item's URL. Instances come from `newInstance`, which
 * sets `item`; the no-argument constructor leaves it null, and every getter uses it without a
 * check.
 */
package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.view.StyledImageView;

public class MeListItemViewModel extends BaseObservable {

    private MeListItem item;

    public static MeListItemViewModel newInstance(MeListItem item) {
        MeListItemViewModel instance = new MeListItemViewModel();
        instance.item = item;
        return instance;
    }

    @Bindable
    public String getTitle() {
        return item.getTitle();
    }

    @Bindable
    public int getIcon() {
        return item.getIcon();
    }

    @Bindable
    public int getBadgeCount() {
        return item.getBadgeCount();
    }

    @Bindable
    public boolean isBadged() {
        return item.isBadged();
    }

    public String getContentDescription(Context context) {
        // The count is spoken only when the item is badged and the count is positive. For example,
        // a count of 0, or the -1 used for unbadged items, yields just the title.
        if (item.isBadged() && item.getBadgeCount() > 0) {
            return context.getResources().getQuantityString(R.plurals.description_profile_tab_list_item_badged, item.getBadgeCount(), item.getTitle(), item.getBadgeCount());
        } else {
            return item.getTitle();
        }
    }

    @BindingAdapter("imageResource")
    public static void loadImage(StyledImageView imageView, int imageResource) {
        // The drawable and tint are both set before `refreshThemeValues` is called.
        imageView.setThemedImage(imageView.getContext().getDrawable(imageResource));
        imageView.setTint(R.color.list_section_header_base);
        imageView.refreshThemeValues();
    }

    @BindingAdapter("android:text")
    public static void loadBadge(TextView view, int badgeCount) {
        // A zero or negative count hides the badge view entirely rather than showing "0".
        if (badgeCount <= 0) {
            view.setVisibility(View.GONE);
        } else {
            // The view is made visible again here because an earlier call may have set it to GONE.
            view.setVisibility(View.VISIBLE);
            // Badge count should not be larger than 2 (99) digits
            if (badgeCount <= 99) {
                view.setText(Integer.toString(badgeCount));
            } else {
                // Any count above 99 is capped; for example, 150 is shown as "99+".
                view.setText(new StringBuilder().append(99).append("+").toString());
            }
        }
    }


    public void onClick(View view) {
        // The stored `nxUrl` already carries any query parameters added when the list was built.
        NavigationHelper.navigateToProfileListItem(AccessHandler.get(view.getContext()), item.getNxUrl());
    }
}
