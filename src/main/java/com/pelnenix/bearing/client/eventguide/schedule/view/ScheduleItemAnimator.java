/*
 * Extends RecyclerView's default item animator so a schedule row that changes in place can keep
 * its pending-reservation spinner on screen for a minimum time before showing the new toggle and
 * pill state. obtainHolderInfo supplies ScheduleToggleInfo, whose setFrom snapshots the row's
 * toggle, pill and spinner before and after a change, and animateChange compares the two
 * snapshots. These custom animators are tracked per view holder in animatorMap, which isRunning,
 * endAnimation and endAnimations consult so RecyclerView treats them as part of its own
 * animations. canReuseUpdatedViewHolder returning true keeps the old and new holder the same
 * object, which is the case this class handles.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.view.PillView;

public class ScheduleItemAnimator extends DefaultItemAnimator {

    /**
     * Holds at most one delay animator per holder; entries are removed in onAnimationEnd.
     */
    private ArrayMap<RecyclerView.ViewHolder, Animator> animatorMap = new ArrayMap<>();

    @Override
    public boolean animateChange(final RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder,
                                 RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        // Different holders mean a change between two views, which is left to the default
        // animator.
        if (oldHolder != newHolder) {
            return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
        }
        final ScheduleListItemViewHolder viewHolder = ((ScheduleListItemViewHolder) newHolder);

        boolean pendingAnimationPreScreen = ((ScheduleToggleInfo) preInfo).visibilityOfPendingSpinner == View.VISIBLE;
        boolean pendingAnimationPostScreen = ((ScheduleToggleInfo) postInfo).visibilityOfPendingSpinner == View.VISIBLE;
        // Only a spinner going from visible to not visible is delayed; every other transition
        // falls through to the default handling below.
        boolean isAnimatingHiding = pendingAnimationPreScreen && !pendingAnimationPostScreen;

        if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
            // A new change on the same row cancels the previous delay first; cancelling runs its
            // onAnimationEnd, which applies that older post state, dispatches its finish and
            // removes the entry.
            if (animatorMap.get(viewHolder) != null) {
                animatorMap.get(viewHolder).cancel();
            }

            if (isAnimatingHiding) {
                // The animated values are not used; the animator serves only as a timer whose
                // start and end callbacks switch the views between the two snapshots.
                ValueAnimator animator = ValueAnimator.ofInt(0, 1);
                //keep the pending spinner shown for at least 700ms since it started
                long animationDuration = 700 - (System.currentTimeMillis() - ((ScheduleToggleInfo) preInfo).pendingSpinnerAnimationStartTime);

                // Example: a spinner that started 250 ms ago gets a 450 ms delay; one that started
                // 900 ms ago gives -200, which is clamped to 0 so the end state shows at once.
                animator.setDuration(Math.max(animationDuration, 0));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The row has already been rebound to its post-change state, so the
                        // pre-change snapshot is put back to keep the spinner visible during the
                        // delay.
                        viewHolder.scheduleToggle.setVisibility(((ScheduleToggleInfo) preInfo).visibilityOfToggle);
                        viewHolder.scheduleToggle.setState(((ScheduleToggleInfo) preInfo).isSelected);
                        viewHolder.pendingReservation.setVisibility(((ScheduleToggleInfo) preInfo).visibilityOfPendingSpinner);
                        viewHolder.scheduleItemPill.setPillState(((ScheduleToggleInfo) preInfo).pillState);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewHolder.scheduleToggle.setVisibility(((ScheduleToggleInfo) postInfo).visibilityOfToggle);
                        viewHolder.pendingReservation.setVisibility(((ScheduleToggleInfo) postInfo).visibilityOfPendingSpinner);
                        viewHolder.scheduleToggle.setState(((ScheduleToggleInfo) postInfo).isSelected, true);
                        viewHolder.scheduleItemPill.setPillState(((ScheduleToggleInfo) postInfo).pillState);
                        // Reports the change as finished to RecyclerView, as the ItemAnimator
                        // contract requires after animateChange returns true.
                        dispatchAnimationFinished(viewHolder);
                        animatorMap.remove(viewHolder);
                    }
                });
                animatorMap.put(viewHolder, animator);
                animator.start();

                // Returning true means this animator will call dispatchAnimationFinished itself
                // when the delay ends.
                return true;
            }

        }

        boolean isAddEnabled = ((ScheduleToggleInfo) preInfo).isSelected;
        boolean isAddReallyEnabled = ((ScheduleToggleInfo) postInfo).isSelected;

        // When the toggle goes from unselected to selected without a delay, it is set through the
        // two-argument setState with true before the default change animation runs.
        if (!isAddEnabled && isAddReallyEnabled) {
            viewHolder.scheduleToggle.setState(isAddReallyEnabled, true);
        }
        return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
    }


    /**
     * Snapshot of the row parts that animateChange compares; the fields stay at their defaults for
     * holders of any other type.
     */
    private class ScheduleToggleInfo extends RecyclerView.ItemAnimator.ItemHolderInfo {
        PillView.PillState pillState;
        boolean isSelected;
        int visibilityOfToggle;
        int visibilityOfPendingSpinner;
        long pendingSpinnerAnimationStartTime;

        @Override
        public RecyclerView.ItemAnimator.ItemHolderInfo setFrom(RecyclerView.ViewHolder holder, int extra) {
            if (holder instanceof ScheduleListItemViewHolder) {
                ScheduleListItemViewHolder viewHolder = ((ScheduleListItemViewHolder) holder);
                pillState = viewHolder.scheduleItemPill.getPillState();
                isSelected = viewHolder.scheduleToggle.isSelected();
                visibilityOfToggle = viewHolder.scheduleToggle.getVisibility();
                visibilityOfPendingSpinner = viewHolder.pendingReservation.getVisibility();
                pendingSpinnerAnimationStartTime = viewHolder.pendingReservation.getAnimationStartTime();
            }
            return super.setFrom(holder, extra);
        }
    }

    @Override
    public boolean isRunning() {
        // Counting pending custom animators keeps RecyclerView from treating animations as
        // finished while a spinner delay is still running.
        return super.isRunning() || !animatorMap.isEmpty();
    }

    @Override
    public RecyclerView.ItemAnimator.ItemHolderInfo obtainHolderInfo() {
        return new ScheduleToggleInfo();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        // Cancelling the delay jumps the row to its post-change state through onAnimationEnd.
        Animator a = animatorMap.get(item);
        if (a != null) {
            a.cancel();
        }
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        if (!animatorMap.isEmpty()) {
            // Iterates from the end because each cancel removes its own entry from the map in
            // onAnimationEnd.
            for (int i = animatorMap.size() - 1; i >= 0; i--) {
                if (animatorMap.valueAt(i) != null) {
                    animatorMap.valueAt(i).cancel();
                }
            }
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        //Always return true so that animateChange handles the appropriate animations.
        return true;
    }
}
