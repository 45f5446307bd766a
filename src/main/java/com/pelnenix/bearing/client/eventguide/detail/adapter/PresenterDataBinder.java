/*
 * Shows a list of presenters, one row each, with an avatar or initials, name, title and company,
 * and role. Tapping a row opens that person's detail screen. Each row passes its presenter's
 * person oid to the shared click listener only through the item view's tag. The listener turns
 * that oid into a people detail URL and starts the matching activity through IntentBuilder. The
 * list from the constructor is read directly, so the row count and each bind follow its current
 * contents.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;

import java.util.List;

public class PresenterDataBinder extends RecyclerViewDataBinder<PresenterDataBinder.ViewHolder> {

    private final static String TAG = PresenterDataBinder.class.getSimpleName();
    /**
     * Built on first use and shared by every row.
     */
    private View.OnClickListener clickListener;
    /**
     * The list of {@link Presenter}s
     */
    private List<Presenter> list;

    public PresenterDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, List<Presenter> list) {
        super(dataBindAdapter);

        this.list = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_presenters, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        Presenter presenter = list.get(position);
        // The click listener reads this tag back as the oid of the person to open.
        holder.itemView.setTag(presenter.getPersonOid());

        // Only the last row hides its divider. With 3 presenters, position 2 equals size minus 1
        // and gets GONE, while positions 0 and 1 keep their dividers.
        holder.divider.setVisibility(list.size() -1 == position ? View.GONE : View.VISIBLE);

        String imageUrl = presenter.getAvatarUrl();

        // With an avatar URL, the initials are hidden and the progress bar and image view are
        // shown while the image loads. Without one, only the initials remain visible.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getProgressBar().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);


            ImageLoader.loadImage(new TintableTarget(holder.avatarLayout.getImageView(), false, R.color.cc_super_light_grey), imageUrl, new ImageLoader.Options() {
                {
                    crossFade = true;
                }
            });
        } else {
            holder.avatarLayout.getInitialsTextView().setText(presenter.getInitials());
            holder.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getProgressBar().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(presenter.getDisplayName())){
            holder.name.setText(presenter.getDisplayName());
        }

        String titleAndCompany = presenter.getTitleAndCompany();
        // An empty title-and-company string collapses that line instead of leaving blank space.
        if (TextUtils.isEmpty(titleAndCompany)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(titleAndCompany);
            holder.title.setVisibility(View.VISIBLE);
        }

        // An empty role falls back to the default presenter role string, so the type line always
        // has text.
        if(!TextUtils.isEmpty(presenter.getRole())){
            holder.type.setText(presenter.getRole());
        }
        else {
            holder.type.setText(holder.type.getContext().getString(R.string.session_detail_presenter_role_default));
        }

        holder.itemView.setOnClickListener(getOnClickListener());
    }

    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a "people" detail URL from the person oid that bindViewHolder stored
                    // in the tag.
                    String nxUrl = NavigatorUrl.detailUrlWithTableNameAndOid(
                            "people",
                            (String) view.getTag());

                    IntentBuilder intentBuilder = new IntentBuilder();
                    // A URL with no matching activity throws ActivityNotFoundException. It is
                    // logged along with the URL, and the tap then does nothing.
                    try {
                        Context context = view.getContext();
                        context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(view.getContext(), nxUrl));
                    } catch (ActivityNotFoundException ex) {
                        CCLogger.error(TAG, "getOnClickListener", "Failed to start activity from url " + nxUrl, ex);
                    }
                }
            };
        }

        return clickListener;
    }

    @Override
    public int getItemCount() {
        // One row per presenter, so the list must be non-null.
        return this.list.size();
    }

    /**
     * Caches the row's avatar, text and divider views so each bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        PersonAvatarPendingImageLayout avatarLayout;
        TextView name;
        TextView title;
        TextView type;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarLayout = (PersonAvatarPendingImageLayout)itemView.findViewById(R.id.view_session_detail_presenter_avatar_container);
            name = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_name);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_title);
            type = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_type);
            divider = itemView.findViewById(R.id.view_session_detail_presenter_divider);
        }
    }
}
