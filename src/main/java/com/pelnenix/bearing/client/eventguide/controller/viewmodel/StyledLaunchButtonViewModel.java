/*
 * Data-binding model for a launch button backed by one LaunchItem, exposing its label, tag, image
 * source, fallback image and click listener. The static binding adapter pushes the image source
 * and fallback into a StyledLaunchButton. A null item gives an empty label, a null image source
 * and a null fallback. Setting the listener raises no change notification, so a binding picks up a
 * new listener only when it next reads the getter.
 */
package com.pelnenix.bearing.client.eventguide.controller.viewmodel;

import android.content.Context;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.view.StyledLaunchButton;
import com.pelnenix.view.util.ImageSource;

public class StyledLaunchButtonViewModel extends BaseObservable {


    LaunchItem item;
    View.OnClickListener listener;


    public StyledLaunchButtonViewModel(LaunchItem item) {
        this.item = item;
    }

    @Bindable
    public String getText() {
        String label = item != null ? item.getDisplayName() : "";
        return label;
    }

    @Bindable
    public Object getTag(){
        return item;
    }

    /**
     * With requireAll false, the adapter runs even when only one attribute is bound, and the
     * missing one arrives as null. A null source returns early, so the fallback is not applied
     * either.
     */
    @BindingAdapter(value = {"bind:fallbackLoadable", "bind:asset"}, requireAll = false)
    public static void loadImage(StyledLaunchButton styledLaunchButton, ImageSource source, ILoadable fallbackLoadable ) {
        if (source == null) {
            return;
        }


        styledLaunchButton.setFallbackLoadable(fallbackLoadable);
        styledLaunchButton.setImageSource(source);
    }

    @Bindable
    public ImageSource getImageSource() {
        if (item != null) {
            // The image source combines the item's asset URL with its icon name.
            ImageSource.Builder builder = new ImageSource.Builder()
                    .assetUrl(item.getAssetUrl());

            builder.iconName(item.getIconName());
            return builder.build();
        } else {
            return null;
        }
    }

    public ILoadable getFallbackLoadable(Context context) {

        if (item != null) {
            ILoadable loadable = item.getLoadable(context.getResources());
            // Only a PendingLoadable supplies a fallback; any other loadable type, or none at all,
            // yields null.
            if (loadable != null && loadable instanceof PendingLoadable) {
                return ((PendingLoadable)loadable).getFallback();
            }
        }

        return null;
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Bindable
    public View.OnClickListener getOnClickListener(){
        return listener;
    }
}
