/*
 * Shows a description that collapses to 5 lines behind a show more/show less toggle.
 * `setExpandableData` loads the text and flags a relayout. The next `onMeasure` then measures the
 * full text and decides whether to clamp it and show the toggle. Clicking the toggle animates the
 * text view's height toward the full or the 5-line size. The collapsed flag in the shared
 * `ExpandableText` is only flipped when the animation ends. Touches to children are swallowed
 * while the animation runs.
 */
package com.pelnenix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.util.NXLinkify;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener
{
    protected TextView mainTextContent;
    protected TextView showMoreIndicator;
    /**
     * Set by `setExpandableData` and cleared by the first `onMeasure` of a visible view, so the
     * line-count check runs once per new text.
     */
    private boolean relayout = false;
    private boolean isAnimating;

    /**
     * Holds the collapsed state; it is read by `onMeasure` and `onClick`, and toggled only in
     * `onAnimationEnd`.
     */
    ExpandableText data;

    public ExpandableTextView(Context context)
    {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View view)
    {
        // A hidden indicator means the text fits in 5 lines, so there is nothing to toggle.
        if(showMoreIndicator.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // The label shows the state the text is moving into, because `data` still holds the old
        // state until the animation ends.
        showMoreIndicator.setText(data.isCollapsed() ? R.string.detail_page_show_less : R.string.detail_page_show_more);
        fireExpandCollapseAnimation();
    }

    /**
     * Returning true while animating keeps taps from reaching the indicator, so a second animation
     * cannot start mid-way.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //intercept touch events if isAnimating is true
        return isAnimating;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        findViews();
    }

    public TextView getTextView() {
        return mainTextContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // After new data is set, measure the full text first to decide whether it needs to be
        // collapsed to 5 lines and whether the show more indicator has to be shown.
        if(relayout && getVisibility() != GONE)
        {
            relayout = false;
            showMoreIndicator.setVisibility(View.GONE);
            // The limit is lifted so that `getLineCount` reports every line, not a previously
            // clamped 5.
            mainTextContent.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Text of 5 lines or fewer returns after this first pass, with the indicator gone and
            // no line limit.
            if (mainTextContent.getLineCount() <= 5)
            {
                return;
            }

            if(data.isCollapsed())
            {
                mainTextContent.setMaxLines(5);
            }

            showMoreIndicator.setText(data.isCollapsed() ? R.string.detail_page_show_more : R.string.detail_page_show_less);

            showMoreIndicator.setVisibility(View.VISIBLE);
            // A second pass is needed because the line limit and the indicator's visibility
            // changed after the first measure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    private void fireExpandCollapseAnimation()
    {
        final ObjectAnimator animator;
        if(data.isCollapsed())
        {
            int number = mainTextContent.getLineCount() - 1;
            // `getLineBounds` returns the baseline of the given line. Here that is the last line,
            // e.g. index 7 for 8 lines, so the text view grows to that baseline.
            int height = mainTextContent.getLineBounds(number, null);
            animator = ObjectAnimator.ofInt(mainTextContent, "height", height);
            animator.setDuration(300);
        } else {
            // Index 4 is the fifth line, matching the 5-line collapsed limit.
            int endHeight = mainTextContent.getLineBounds(4, null);
            animator = ObjectAnimator.ofInt(mainTextContent, "height", endHeight);
            animator.setDuration(300);
        }
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state flips only here, so the label set in `onClick` and `data` briefly
                // disagree during the 300 ms animation.
                data.setIsCollapsed(!data.isCollapsed());

                if(data.isCollapsed())
                {
                    mainTextContent.setMaxLines(5);
                }
                else
                {
                    mainTextContent.setMaxLines(Integer.MAX_VALUE);
                }
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();

    }

    private void findViews()
    {
        mainTextContent = (TextView)findViewById(R.id.view_session_detail_description);
        showMoreIndicator = (TextView)findViewById(R.id.view_session_detail_show_more);
        // The layout must contain both ids, because `onClick` and `onMeasure` use these views
        // without null checks.
        showMoreIndicator.setOnClickListener(this);
    }

    public void setExpandableData(ExpandableText data)
    {
        // `onMeasure` recomputes line counts against this new text.
        relayout = true;
        NXLinkify.setDescription(data.getText(), mainTextContent, getContext());
        this.data = data;
    }
}
