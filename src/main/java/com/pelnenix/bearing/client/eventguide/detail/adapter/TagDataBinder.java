/*
 * Renders one section listing an entity's tags as buttons inside a FlowLayout, each opening a
 * screen for that tag. newViewHolder inflates the section and sets its localized title once, since
 * the title does not depend on the tag data; bindViewHolder rebuilds the tag buttons from the
 * list. Each button carries its Tag object as its view tag, and the shared tagClickListener reads
 * it back, builds the URL by formatting tagBaseUrl with the tag oid, starts an activity and logs
 * the tap together with the entity table name.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.view.FlowLayout;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.StyledMaterialButton;

import java.util.List;

/**
 * This is used to handle rendering of tag items
 */
public class TagDataBinder extends RecyclerViewDataBinder<TagDataBinder.ViewHolder> {

    /**
     * Turns a string key into a resource id; used here only for the section title.
     */
    final private LocalizationResIdHelper resIdHelper;

    private List<Tag> tagListData;
    /**
     * Format pattern whose placeholder receives the tag oid in getTagUrl.
     */
    private String tagBaseUrl;
    private final String entityTableName;


    public TagDataBinder(RecyclerViewDataBindAdapter adapter, List<Tag> tagListData, String tagBaseUrl, String entityTableName, LocalizationResIdHelper resIdHelper) {
        super(adapter);

        this.tagListData = tagListData;
        this.tagBaseUrl = tagBaseUrl;
        this.entityTableName = entityTableName;
        this.resIdHelper = resIdHelper;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {

        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_session_detail_section_tags, parent, false);
        ViewHolder holder = new ViewHolder(view);

        //Figure out the translation for the section title and set the text
        Resources stubChildResources = holder.itemView.getResources();
        String textKey = "detail_tags_title";
        // The id is looked up by key name through resIdHelper rather than a generated R constant,
        // then resolved to text with the item view's resources.
        holder.sectionTitle.setText(stubChildResources.getText(resIdHelper.getStringResId(stubChildResources, textKey)));

        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int i) {
        populateTags(holder, tagListData);
    }

    private void populateTags(ViewHolder holder, List<Tag> tagList){
        if ( holder.itemView == null) { return; }
        // Only a non-empty list rebuilds the flow layout; existing children are removed first so
        // that rebinding a reused holder does not append a second set of buttons.
        if(tagList.size() > 0) {
            if (holder.flowLayout.getChildCount() > 0) {
                holder.flowLayout.removeAllViews();
            }
            LayoutInflater inflater = LayoutInflater.from(holder.flowLayout.getContext());
            for (Tag tag : tagList) {
                // Inflated with attachToRoot false so the button gets the FlowLayout's layout
                // params, and is then added explicitly with addView below.
                StyledMaterialButton tagView = (StyledMaterialButton) inflater.inflate(R.layout.view_session_detail_item_tag, holder.flowLayout, false);
                tagView.setText(tag.getName());
                tagView.setOnClickListener(tagClickListener);
                tagView.setTag(tag);
                holder.flowLayout.addView(tagView);
            }
        }
    }

    private String getTagUrl(Tag tag) {
        // For example, a pattern "x/%s" with oid "42" yields "x/42".
        return String.format(tagBaseUrl, tag.getOid());
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();

            // Ignores any view whose tag is not a Tag, so only buttons created in populateTags
            // react.
            if (!(tagObj instanceof Tag)) {
                return;
            }

            Tag selectedTag = (Tag) tagObj;

            String tagUrl = getTagUrl(selectedTag);
            // Navigation and the analytics call happen together, and only when the formatted URL
            // is non-empty.
            if (!TextUtils.isEmpty(tagUrl)) {
                IntentBuilder intentBuilder = new IntentBuilder();
                v.getContext().startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), tagUrl));

                AnalyticsEngine.logEventTagTappedAction(TrackedParameterContext.ACTION_CONTEXT_DETAIL, selectedTag.getName(), entityTableName, selectedTag.getOid());
            }
        }
    };

    @Override
    public int getItemCount() {
        // The whole tag section is a single item; the individual tags live inside the FlowLayout
        // rather than as RecyclerView rows.
        return 1;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView sectionTitle;

        FlowLayout flowLayout;

        public ViewHolder(View v) {
            super(v);
            sectionTitle = (TextView) v.findViewById(R.id.view_detail_tags_section_title);
            flowLayout = (FlowLayout) v.findViewById(R.id.view_session_detail_flowlayout);
        }
    }
}
