package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.pollingsdk.client.SurveyHelper;

import java.util.List;

/**
 * Class to handle rendering of survey/poll data in {@link RecyclerView}
 */
public class SurveyPollDataBinder extends RecyclerViewDataBinder<SurveyPollDataBinder.ViewHolder> {

    /**
     * List of surveys/polls
     */
    private List<Survey> surveyList;
    /**
     * data model owning the surveys/polls. it is used to check permission for showing locked icon
     */
    private SyncObject dataModel;
    private View.OnClickListener clickListener;

    public SurveyPollDataBinder(RecyclerViewDataBindAdapter adapter, List<Survey> surveyList, SyncObject dataOwnerModel) {
        super(adapter);

        this.dataModel = dataOwnerModel;
        this.surveyList = surveyList;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {

        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_session_detail_row_surveypoll, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {

        Survey survey = surveyList.get(position);

        // Store Survey model in holder for later use
        holder.itemView.setTag(survey);

        // divider
        boolean last = (surveyList.size() - 1) == position;
        holder.divider.setVisibility(last ? View.GONE : View.VISIBLE);

        //Survey/Poll Name
        holder.text.setText(survey.getName());

        // row icon (polling: icon_polls, surveys: icon_surveys)
        if (survey.getSurveyType().equals(Survey.SurveyType.POLLING.toString())) {
            holder.icon.setImageResource(R.drawable.icon_polls);

        } else {
            holder.icon.setImageResource(R.drawable.icon_surveys);

        }

        // Description
        if (TextUtils.isEmpty(survey.getSurveyCaption())) {
            holder.caption.setVisibility(View.GONE);

        } else {
            holder.caption.setText(survey.getSurveyCaption());
            holder.caption.setVisibility(View.VISIBLE);

        }

        // show locked icon and disable clicking on row if the survey/poll should be locked
        if (shouldLockSurveyPoll(survey)) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(false);

        } else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(getOnClickListener());

        }
    }

    @Override
    public int getItemCount() {
        return surveyList.size();
    }

    /**
     * @param survey the survey object
     * @return whether the survey/poll should be locked or not. A poll should be
     * locked if the session is not available and the user is not a poll tester!
     */
    private boolean shouldLockSurveyPoll(Survey survey) {
        return survey.getSurveyType().equals(Survey.SurveyType.POLLING.toString())
                && dataModel instanceof Session && !((Session) dataModel).isPollAvailable()
                && !User.getInstance().isPollTester();
    }

    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = v -> new SurveyHelper((Survey) v.getTag(), dataModel, v.getContext()).launchSurvey();
        }

        return clickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView caption;
        ImageView icon;
        ImageView lockIcon;
        View divider;

        public ViewHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.view_session_detail_survey_name);
            caption = (TextView) v.findViewById(R.id.view_session_detail_survey_caption);
            icon = (ImageView) v.findViewById(R.id.survey_icon);
            lockIcon = (ImageView) v.findViewById(R.id.poll_lock_icon);
            divider = v.findViewById(R.id.view_session_detail_surveypoll_divider);
        }
    }
}
