/*
 * Binds navigation list rows from JSON records, adding a badge text view and tinted thumbnails to
 * JSONViewBinder. bindViewHolder adds the badge view to the base holder. loadView runs the base
 * binding, then sets the badge from "badge_text". loadThumbnail tints the icons of records that
 * are not launch items before loading them.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

public class NavigationItemViewBinder extends JSONViewBinder {

    /**
     * Holder subclass that bindViewHolder creates, so loadView can cast to it and reach the badge.
     */
    private static class ViewHolder extends JSONViewBinder.ViewHolder {
        TextView badgeView;
    }

    private ColorSetter colorSetter;

    NavigationItemViewBinder(final int rowLayout, final String[] jsonFields, final int[] viewFields, ImageBinder imageBinder)
            throws RuntimeException {
        super(rowLayout, jsonFields, viewFields, imageBinder);
    }

    private void setBadgeViewText(final ViewHolder viewHolder, final String badgeText) {
        // optString gives "" when badge_text is absent, so rows without a badge hide the view with
        // GONE, taking no space.
        if (TextUtils.isEmpty(badgeText)) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else{
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(badgeText);
        }
    }

    @Override
    public void loadView(JSONViewBinder.ViewHolder viewHolder, JSONObject rec) {
        if (viewHolder == null || rec == null) {
            return;
        }
        super.loadView(viewHolder, rec);
        // The cast holds because bindViewHolder always creates this ViewHolder subclass.
        final ViewHolder realViewHolder = (ViewHolder) viewHolder;
        // Layouts without list_item_badge leave badgeView null, so badge handling is skipped for
        // them.
        if(realViewHolder.badgeView == null) return;
        final String badgeText = rec.optString("badge_text");
        setBadgeViewText(realViewHolder, badgeText);
    }

    @Override
    protected ViewHolder bindViewHolder(View rowView) {
        final ViewHolder viewHolder = (ViewHolder) super.bindViewHolder(rowView, new ViewHolder());
        viewHolder.badgeView = (TextView) rowView.findViewById(R.id.list_item_badge);
        return viewHolder;
    }

    @Override
    protected void loadThumbnail(LoadableImageView thumbnailView, JSONObject rec) {
        ILoadable loadable = getLoadable(rec);
        if (loadable != null) {
            // Records without a "launch_item" key are tinted with the icon label color from
            // setColorSetter, or with white when no ColorSetter has been set.
            if (isMyItem(rec)) {
                if (colorSetter != null) {
                    loadable.setThemedTintColor(colorSetter.getIconLabelColor());
                } else {
                    loadable.setThemedTintColor(Color.WHITE);
                }
            }
        }

        // A missing or failed load hides the thumbnail with INVISIBLE, which keeps its space in
        // the row.
        if (loadable == null || !thumbnailView.load(loadable)) {
            thumbnailView.setVisibility(View.INVISIBLE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMyItem(JSONObject rec) {
        return !rec.has("launch_item");
    }

    void setColorSetter(ColorSetter colorSetter) {
        this.colorSetter = colorSetter;
    }
}
