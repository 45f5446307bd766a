/*
 * Supplies the rows of a RecyclerView section that lists document assets, one row per entry of the
 * list passed in. newViewHolder inflates the row layout, and bindViewHolder fills the caption,
 * divider and click handling from the asset at that position. One shared click listener reads the
 * asset back from the row's tag, logs analytics and opens the asset as a PDF.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

import java.util.List;

public class DocsDataBinder extends RecyclerViewDataBinder<DocsDataBinder.ViewHolder> {

    private List<Asset> docsList;

    public DocsDataBinder(RecyclerViewDataBindAdapter adapter, List<Asset> docsList) {
        super(adapter);
        this.docsList = docsList;
    }

    @Override
    public DocsDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_docs, parent, false);
        return new DocsDataBinder.ViewHolder(v);
    }

    @Override
    public void bindViewHolder(DocsDataBinder.ViewHolder holder, int position) {
        Asset doc = docsList.get(position);

        // The divider is hidden only on the last row: with 3 documents it is gone at position 2
        // and visible at 0 and 1.
        holder.divider.setVisibility(((docsList.size() - 1) == position) ? View.GONE : View.VISIBLE);
        // An asset lacking either a path or an oid gets no caption, tag or listener from this
        // call.
        if (!TextUtils.isEmpty(doc.getAssetPath()) && !TextUtils.isEmpty(doc.getOid())) {
            holder.title.setText(doc.getCaption());
            holder.itemView.setTag(doc);
            holder.itemView.setOnClickListener(getOnClickListener());
        }
    }

    /**
     * Created lazily on first use and shared by every row, because the row's tag, not the
     * listener, carries the asset.
     */
    private View.OnClickListener clickListener;
    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Asset doc = (Asset)view.getTag();
                    // A row whose tag was never set yields null here, and the click does nothing.
                    if (doc != null) {
                        AnalyticsEngine.logDetailPageAttachmentViewedMetrics(doc.getEntityTableName(), doc.getOid(), doc);
                        CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact("pdf", doc.getOid(), "detail", doc.getEntityTableName(), doc.getEntityRecordOid()));

                        // Navigation runs only after both analytics calls have been made.
                        new NavigatorUrl().openPdfAsset(doc, view.getContext());
                    }
                }
            };
        }

        return clickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows the current size of the list held by reference, so it changes if the
        // caller changes that list.
        return docsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_docs_row_title);
            icon = (ImageView) itemView.findViewById(R.id.view_session_detail_docs_row_icon);
            divider = itemView.findViewById(R.id.view_session_detail_docs_divider);
        }
    }
}
