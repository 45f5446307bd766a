/*
 * Binds the single header row of a page detail screen: an optional image with the page name under
 * it, and an optional description. The section object given to the constructor is read again on
 * every bind, so the adapter only has to rebind for changes to it to show.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;

public class PageMainSectionDataBinder extends RecyclerViewDataBinder<PageMainSectionDataBinder.ViewHolder> {

    private PageDetailMainSection data;

    public PageMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, PageDetailMainSection mainSection) {
        super(dataBindAdapter);
        data = mainSection;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_page_detail_main_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // A null section skips binding entirely, so the views keep whatever visibility the
        // inflated layout gives them.
        if (data == null) {
            return;
        }

        // The title is tied to the image. It is only shown when an image URL exists, and the
        // no-image branch hides both together.
        if (!(TextUtils.isEmpty(data.getImageUrl()))) {
            holder.mainImage.setVisibility(View.VISIBLE);
            // The image is fitted inside the view rather than cropped and cross-fades in. It is
            // loaded through a TintableTarget wrapping the layout's image view with the medium
            // grey colour.
            ImageLoader.loadImage(new TintableTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey), data.getImageUrl(), new ImageLoader.Options() {
                {
                    fitCenter = true;
                    crossFade = true;
                }
            });
            if (!TextUtils.isEmpty(data.getName())) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(data.getName());
            }
        } else {
            holder.mainImage.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getDescription())) {
            holder.description.setVisibility(View.VISIBLE);
            // NXLinkify.setDescription fills the text view from the description string. The
            // movement method set once in the view holder handles touches on that text.
            NXLinkify.setDescription(data.getDescription(), holder.description, holder.description.getContext());
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, even when the section is null.
        return 1;
    }

    /**
     * Looks up the three views once per inflated row so each bind reuses them instead of searching
     * the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        PendingImageLayout mainImage;
        TextView title;
        TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_page_detail_main_image);
            title = (TextView) itemView.findViewById(R.id.view_page_detail_name);
            description = (TextView) itemView.findViewById(R.id.view_page_detail_description);
            description.setMovementMethod(new SafeLinkMovementMethod());
        }
    }

}
