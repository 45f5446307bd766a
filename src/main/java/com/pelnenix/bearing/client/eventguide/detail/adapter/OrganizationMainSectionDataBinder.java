/*
 * Binds the single header row of an organization detail page from an
 * OrganizationDetailMainSection: main image, location button, name and a note/bookmark button bar.
 * bindViewHolder works through these in order and caches the last loaded image URL on the holder,
 * so rebinding with the same URL does not reload the image. The location button opens a map detail
 * when the section has a location oid, and is shown disabled in grey when it has only a name. Note
 * and bookmark clicks go to the section's callback as indices 0 and 1, and the bar appears only
 * when OpenedEvent reports My Stuff enabled.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.OrganizationDetailMainSection;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.glide.TintableTarget;

public class OrganizationMainSectionDataBinder extends RecyclerViewDataBinder<OrganizationMainSectionDataBinder.ViewHolder> {
    /**
     * A null section makes bindViewHolder return early, even though getItemCount still reports one
     * row.
     */
    private final OrganizationDetailMainSection data;

    public OrganizationMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, OrganizationDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_detail_main_section, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        if (data == null) {
            return;
        }

        // Setup main image, skipping the reload when the URL has not changed
        if (TextUtils.isEmpty(data.getImageUrl()) || (holder.prevOrgImageURL != null && holder.prevOrgImageURL.equals(data.getImageUrl()))) {
            // When the URL is unchanged, the holder keeps its earlier visibility, so only the
            // empty case needs action.
            if (TextUtils.isEmpty(data.getImageUrl())) {
                holder.mainImage.setVisibility(View.GONE);
            }
        }else {
            holder.prevOrgImageURL = data.getImageUrl();
            holder.mainImage.setVisibility(View.VISIBLE);
            // Double-brace initialisation: an anonymous subclass whose initialiser block sets the
            // fit-center and cross-fade flags.
            ImageLoader.Options imageOptions = new ImageLoader.Options(){{
                fitCenter = true;
                crossFade = true;
            }};

            ImageLoader.loadImage(
                    new TintableTarget(holder.mainImage.getImageView(),
                            false, R.color.cc_medium_grey),
                    data.getImageUrl(),
                    imageOptions
            );
        }

        // Setup location button
        if (!TextUtils.isEmpty(data.getLocationName())) {
            holder.locationButton.setText(data.getLocationName());
            // The button is clickable only when an oid exists, because the map URL is built from
            // that oid.
            if (!TextUtils.isEmpty(data.getLocationOid())) {
                holder.locationButton.setEnabled(true);
                holder.locationButton.setStyledDrawableStart(R.color.list_section_header_text);
                holder.locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        if (context == null) {
                            return;
                        }

                        final IntentBuilder intentBuilder = new IntentBuilder();
                        // The table name is passed as null, so only the location oid identifies
                        // the map target.
                        final String url = NavigatorUrl.detailMapUrlWithTableNameAndOid(null, data.getLocationOid());
                        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), url);

                        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                        // non-Activity context.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
            } else {
                // Disabled look: grey icon and text on a white button, with the parent container
                // given a dark bordered background.
                Context context = holder.itemView.getContext();
                holder.locationButton.setEnabled(false);
                holder.locationButton.setStyledDrawableStart(R.color.cc_medium_grey);
                View parent = (View) holder.locationButton.getParent();
                parent.setBackgroundResource(R.drawable.bordered_rectangle_dark);
                holder.locationButton.setBackgroundColor(ContextCompat.getColor(context, R.color.cc_white));
                holder.locationButton.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cc_white)));
                holder.locationButton.setTextColor(ContextCompat.getColor(context, R.color.cc_medium_grey));
            }
        } else {
            // Hide the location button's container if there is no location
            View parent = (View) holder.locationButton.getParent();
            parent.setVisibility(View.GONE);
        }

        // Setup title
        setupTextView(holder.name, data.getName());

        // Setup buttons
        setupButtonBar(holder);
    }

    /**
     * Null or empty text hides the view instead of leaving a blank line.
     */
    private void setupTextView(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setupButtonBar(ViewHolder holder) {
        // A new OpenedEvent is created on each bind only to check whether My Stuff is enabled.
        final OpenedEvent openedEvent = new OpenedEvent();
        if (openedEvent.isMyStuffEnabled()) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.buttonBar.setVisibility(View.VISIBLE);
            setupButtonBarNote(holder.noteButton);
            setupButtonBarBookmark(holder.bookmarkButton);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.buttonBar.setVisibility(View.GONE);
        }
    }

    private void setupButtonBarNote(StyledCustomToggleButton noteButton) {
        // The toggle shows the section's current note state; the click handler does not change it,
        // it only reports the press to the callback.
        noteButton.setCheckedState(data.hasNote());
        DetailButtonUtil.setDetailButtonText(noteButton, DetailButtonUtil.DetailButtonType.NOTE);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDetailMainCallback cb = data.getDetailMainCallback();
                if (cb != null) {
                    // Index 0 identifies the note button to the callback; the bookmark button uses
                    // 1.
                    cb.bottomButtonClicked(0);
                }
            }
        });
    }

    private void setupButtonBarBookmark(StyledCustomToggleButton bookmarkButton) {
        bookmarkButton.setCheckedState(data.isBookmarked());
        DetailButtonUtil.setDetailButtonText(bookmarkButton, DetailButtonUtil.DetailButtonType.BOOKMARK);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time, so a callback set on the section after
                // binding is still reached.
                BasicDetailMainCallback cb = data.getDetailMainCallback();
                if (cb != null) {
                    cb.bottomButtonClicked(1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The whole main section is a single item, so the count is fixed at one.
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        PendingImageLayout mainImage;
        StyledMaterialButton locationButton;
        TextView name;
        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton bookmarkButton;
        public View divider;
        public View buttonBar;
        /**
         * Holds the image URL last loaded into this holder, so bindViewHolder can skip reloading
         * the same image.
         */
        String prevOrgImageURL;

        public ViewHolder(View itemView) {
            super(itemView);

            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_organization_detail_main_image);
            locationButton = (StyledMaterialButton) itemView.findViewById(R.id.view_organization_detail_main_location_button);
            name = (TextView) itemView.findViewById(R.id.view_organization_detail_main_title);
            noteButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
            divider = itemView.findViewById(R.id.view_organization_detail_main_divider);
            buttonBar = itemView.findViewById(R.id.view_person_detail_main_buttonbar);
        }
    }
}
