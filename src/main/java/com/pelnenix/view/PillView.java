/*
 * Shows a status pill, a background with optional icon and text, whose look is set by a chainable
 * PillState. onFinishInflate binds the icon and text children by id, so setPillState only works
 * after inflation. setPillState copies each resource id from the state onto those children and
 * picks a tint mode for the icon. A state with no text id hides the whole pill.
 * newInstanceWithSessionCapacity maps a capacity code to a preset state.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.DrawableTintingUtil;

/**
 * A generic pill view for displaying status based pills
 */
public class PillView extends LinearLayout {
    /**
     * The last state passed to setPillState, which getPillState returns; it stays null until the
     * first call.
     */
    private PillState pillState;
    private ImageView pillIcon;
    private TextView pillText;

    public PillView(Context context) {
        super(context);
    }

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are looked up inside this view's own hierarchy, so the inflated layout must
        // contain pill_icon and pill_text, because setPillState uses both without checks.
        pillIcon = (ImageView) findViewById(R.id.pill_icon);
        pillText = (TextView) findViewById(R.id.pill_text);
    }

    public void setPillState(PillState pillState) {
        this.pillState = pillState;

        // A text id of 0 means there is no pill: the whole view goes GONE and the background and
        // icon are left as they were.
        if (pillState.pillTextId != 0) {
            setVisibility(VISIBLE);
            setBackgroundResource(pillState.pillBackgroundId);
            pillText.setText(pillState.pillTextId);
            pillText.setTextColor(ContextCompat.getColor(getContext(), pillState.pillTextColorId));

            if (pillState.pillIconId != 0) {
                pillIcon.setImageResource(pillState.pillIconId);
                pillIcon.setVisibility(VISIBLE);
                // Clearing the filter first stops a tint from an earlier state carrying over when
                // the view is reused for an untinted icon.
                pillIcon.clearColorFilter();

                if (pillState.pillIconTint != 0) {
                    // With a target colour, the icon gets a colour matrix built by
                    // DrawableTintingUtil from the target and tint colours; otherwise it gets a
                    // plain colour filter of the tint colour.
                    if (pillState.pillIconTintTarget != 0) {
                        pillIcon.setColorFilter(new ColorMatrixColorFilter(DrawableTintingUtil.generateColorMatrix(getContext().getResources().getColor(pillState.pillIconTintTarget), getContext().getResources().getColor(pillState.pillIconTint))));
                    } else {
                        pillIcon.setColorFilter(getContext().getResources().getColor(pillState.pillIconTint));
                    }
                }
            } else {
                pillIcon.setVisibility(GONE);
            }

        } else {
            setVisibility(GONE);
        }
    }

    public PillState getPillState() {
        return pillState;
    }

    /**
     * A builder for the pill's resources in which each setter returns this for chaining; 0 in the
     * text, icon or tint fields means "not set", while background and text colour have defaults.
     */
    public static class PillState {
        private int pillTextId = 0;
        private int pillBackgroundId = R.drawable.bkg_appointment_status_pill;
        private int pillTextColorId = R.color.cc_medium_dark_grey;
        private int pillIconId = 0;
        private int pillIconTint = 0;
        private int pillIconTintTarget = 0;

        public PillState textId(int pillTextId) {
            this.pillTextId = pillTextId;
            return this;
        }

        public PillState iconId(int pillIconId) {
            this.pillIconId = pillIconId;
            return this;
        }

        public PillState iconTint(int pillIconTint) {
            this.pillIconTint = pillIconTint;
            return this;
        }

        public PillState iconTintTarget(int pillIconTintTarget) {
            this.pillIconTintTarget = pillIconTintTarget;
            return this;
        }

        public PillState backgroundId(int pillBackgroundId) {
            this.pillBackgroundId = pillBackgroundId;
            return this;
        }

        public PillState textColorId(int pillTextColorId) {
            this.pillTextColorId = pillTextColorId;
            return this;
        }

        /**
         * Case 1 sets text, alert colour, icon, tint and tint target; cases 2 to 4 set only the
         * text; any other code leaves textId at 0, so setPillState hides the pill.
         */
        public static PillState newInstanceWithSessionCapacity(int sessionCapacity) {
            PillState pillState = new PillState();

            switch (sessionCapacity) {
                case 1:
                    pillState.textId(R.string.session_capacity_full)
                            .textColorId(R.color.pill_alert_text_color)
                            .iconId(R.drawable.icon_alert)
                            .iconTint(R.color.pill_alert_text_color)
                            .iconTintTarget(R.color.session_capacity_full_icon_tint_target);
                    break;
                case 2:
                    pillState.textId(R.string.session_capacity_spot_reserved);
                    break;
                case 3:
                    pillState.textId(R.string.session_capacity_add_to_reserve);
                    break;
                case 4:
                    pillState.textId(R.string.session_capacity_reservation_pending);
                    break;
                default:
                    break;
            }

            return pillState;
        }
    }
}
