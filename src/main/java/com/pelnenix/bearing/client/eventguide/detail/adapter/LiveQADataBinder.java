/*
 * Supplies the live Q&A rows of a session detail list: a submit-question row and, for moderators,
 * a moderator-access row. updateItemCount derives the row count from the current
 * SessionLiveQAState, both at construction and whenever updateLiveQaState replaces the state and
 * notifies the binder. Each row stores its position as its tag. One shared click listener switches
 * on that tag to open either the moderation screen or, through the detail fragment, the
 * question-submission screen, passing the session oid in both cases.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public class LiveQADataBinder extends RecyclerViewDataBinder<LiveQADataBinder.ViewHolder>  {

    private SessionLiveQAState liveQaState;
    private int itemCount;
    private String sessionOid;

    public LiveQADataBinder(RecyclerViewDataBindAdapter adapter, String sessionOid, SessionLiveQAState liveQaState) {
        super(adapter);
        this.sessionOid = sessionOid;
        this.liveQaState = liveQaState;
        updateItemCount();
    }

    @Override
    public LiveQADataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_liveqa, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // A null state counts as zero rows, so there is nothing to bind.
        if (null == liveQaState) {
            return;
        }
        // The shared click listener switches on this position tag to decide which screen to open.
        holder.itemView.setTag(position);
        // Re-enabled first because a recycled row may have been disabled by the inactive branch
        // below.
        holder.itemView.setEnabled(true);
        Context context = holder.itemView.getContext();
        switch (position) {
            case 0: // Submit a Question
                // While Q&A is inactive, the row shows the submission guidelines with a lock icon
                // and is disabled, so its clicks are not delivered.
                if (liveQaState.isActive()) {
                    holder.text.setText(context.getString(R.string.session_detail_live_q_a_submit_question));
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    holder.text.setText(context.getString(R.string.session_detail_live_q_a_submission_guideline));
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.itemView.setEnabled(false);
                }
                break;
            case 1: // Moderator Access
                holder.text.setText(context.getString(R.string.session_detail_live_q_a_moderator_access));
                holder.lockIcon.setVisibility(View.GONE);
                break;
        }
        // Hides the divider on the last counted row: position 0 when there is one row
        // (non-moderator), position 1 when there are two (moderator).
        holder.divider.setVisibility((itemCount - 1 == position) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    private View.OnClickListener clickListener;
    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = view -> {
                // The cast requires the row's context to be an Activity, and case 0 further casts
                // it to DetailActivity.
                Activity context = (Activity) view.getContext();
                CompassUriBuilder nxURIBuilder = new CompassUriBuilder();
                IntentBuilder intentBuilder = new IntentBuilder();
                switch ((int) view.getTag()) {
                    case 1: // Launch Moderator View
                        nxURIBuilder.encodedPath("nx://questionsModeration");
                        nxURIBuilder.appendQueryParameter("session_oid", sessionOid);

                        context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxURIBuilder.toString()));
                        break;
                    case 0: // Launch Submission View
                        FragmentManager fragmentManager = ((DetailActivity) context).getSupportFragmentManager();
                        // The request is started from the fragment found by this tag so that its
                        // result, under request code 555, returns to that fragment; if no fragment
                        // has the tag, nothing is launched.
                        Fragment detailFragment = fragmentManager.findFragmentByTag("detail_fragment_tag");
                        if (null != detailFragment) {
                            nxURIBuilder.encodedPath("nx://questionSubmission");
                            // isModerator travels as the string "true" or "false", alongside the
                            // session oid and the post URL taken from the state.
                            nxURIBuilder.appendQueryParameter("session_oid", sessionOid)
                                    .appendQueryParameter("isModerator", Boolean.toString(liveQaState.isModerator()))
                                    .appendQueryParameter("post_question_url", liveQaState.getPostQuestionUrl());
                            detailFragment.startActivityForResult(intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxURIBuilder.toString()), 555);
                        }
                        break;
                }
            };
        }
        return clickListener;
    }

    /**
     * Recomputes the count before notifying, so the adapter sees the new size when it rebinds.
     */
    public void updateLiveQaState(SessionLiveQAState liveQaState) {
        this.liveQaState = liveQaState;
        updateItemCount();
        notifyBinderDataSetChanged();
    }

    private void updateItemCount() {
        // Example: an enabled state for a moderator gives 2 rows, an enabled state for anyone else
        // gives 1, and a disabled or null state gives 0.
        this.itemCount = liveQaState != null && liveQaState.isEnabled()
                ? (liveQaState.isModerator() ? 2 : 1)
                : 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView lockIcon;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.view_session_detail_liveqa_row_text);
            lockIcon = (ImageView) itemView.findViewById(R.id.liveqa_lock_icon);
            divider = itemView.findViewById(R.id.view_session_detail_liveqa_divider);
        }
    }
}
