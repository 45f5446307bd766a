package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * RecyclerView for populating Schedule items.
 */
public class EmptyScheduleRecyclerView extends EmptyRecyclerView
{
    ImageView emptyImageView;
    TextView emptyTextView;
    private int emptyViewMode;

    public EmptyScheduleRecyclerView(Context context)
    {
        super(context);
        emptyViewMode = 0;
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        emptyViewMode = 0;
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        emptyViewMode = 0;
    }

    @Override
    protected void setupOtherEmptyStateView(View parentView)
    {
        super.setupOtherEmptyStateView(parentView);

        if (parentView.findViewById(R.id.empty_text) instanceof TextView)
        {
            emptyTextView = (TextView) parentView.findViewById(R.id.empty_text);
        }

        if (parentView.findViewById(R.id.empty_image) instanceof ImageView)
        {
            emptyImageView = (ImageView) parentView.findViewById(R.id.empty_image);
        }
    }

    /**
     * Sets the current view mode for the empty state.
     *
     * @param emptyViewMode The int view mode to set: 0 normal, 1 filter, 2 search, 3 my schedule,
     *                      4 my schedule with add to schedule disabled.
     */
    public void setEmptyViewMode (int emptyViewMode)
    {
        this.emptyViewMode = emptyViewMode;
    }

    @Override
    protected void checkIfEmpty()
    {
        // When there is no adapter attached, then hide the empty view
        if (this.getAdapter() == null && emptyView != null)
        {
            emptyView.setVisibility(GONE);
            return;
        }

        super.checkIfEmpty();

        // When the empty view is visible, update the text view text and empty image view image depending
        // on the view mode of the view
        if (emptyView != null && emptyView.getVisibility() == VISIBLE && emptyImageView != null && emptyTextView != null)
        {
            switch (emptyViewMode)
            {
                case 4:
                    emptyImageView.setImageResource(R.drawable.icon_myschedule_empty);
                    emptyTextView.setText(R.string.no_schedule_item_in_my_schedule_add_to_schedule_disabled);
                    break;
                case 3:
                    emptyImageView.setImageResource(R.drawable.icon_myschedule_empty);
                    emptyTextView.setText(R.string.schedule_my_schedule_empty_set);
                    break;
                case 2:
                    emptyImageView.setImageResource(R.drawable.icon_search_empty);
                    emptyTextView.setText(R.string.schedule_search_results_empty_set);
                    break;
                case 1:
                    emptyImageView.setImageResource(R.drawable.icon_filter_empty);
                    emptyTextView.setText(R.string.schedule_schedule_filter_no_sessions);
                    break;
                case 0:
                    emptyImageView.setImageResource(R.drawable.icon_schedule_empty);
                    emptyTextView.setText(R.string.schedule_schedule_empty_set);
                    break;
                default:
                    break;
            }
        }
    }
}
