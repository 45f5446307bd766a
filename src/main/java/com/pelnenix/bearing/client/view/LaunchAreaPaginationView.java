/*
 * A horizontal scroller that snaps its content to whole pages, each as wide as the view. Touch
 * events go first to a gesture detector, whose listener forwards next and previous to scrollToNext
 * and scrollToPrevious. When a release or cancel is not consumed by it, the offset snaps to the
 * nearest page. onMeasure reads the page count and content width from a child DashboardLayout
 * found by id, and onLayout re-applies the active page until it fits. A weakly held delegate hears
 * of scroll changes and finished layouts, and the active page is kept across instance state save
 * and restore.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

public class LaunchAreaPaginationView extends HorizontalScrollView
{
    /**
     * Zero-based index of the current page; its scroll offset is pageActive times the view width.
     */
    int pageActive    = 0;
    
    /**
     * Filled by refreshTotalPages together with childWidth, the measured width of the dashboard
     * content.
     */
    int totalPages     = 0;
    int startPage      = 1;
    private int childWidth = 0;
    /**
     * True until a scrollToPage from onLayout reports success; nothing in this class sets it back
     * to true.
     */
    boolean scrollNeeded = true;
    
    /**
     * Held weakly so this view does not keep the delegate alive; getDelegate yields null once it
     * is collected or was never set.
     */
    protected WeakReference<PaginationLayoutDelegate> delegate;

    private DashboardLayout dashboardLayout;
    
    protected final GestureDetector gestureDetector;

    private static boolean DEBUG;

    
    public LaunchAreaPaginationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new PaginationFlingListener());
        
        this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Check the gesture detector first, which will capture flings for pagination
                if (gestureDetector.onTouchEvent(event))
                {
                    // Returning true keeps the event from HorizontalScrollView's own onTouchEvent,
                    // so its built-in fling does not compete with page scrolling.
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    int scrollX = view.getScrollX();
                    int viewWidth = view.getMeasuredWidth();
                    // Rounds to the nearest page: with width 1000, scrollX 1600 gives (1600 + 500)
                    // / 1000 = 2 and snaps to 2000, while 1400 gives 1.
                    pageActive = (scrollX + (viewWidth / 2)) / viewWidth;
                    int newX = pageActive * viewWidth;
                    LaunchAreaPaginationView.this.smoothScrollTo(newX, 0);
                    return true;
                }
                else
                {
                    // Down and move events fall through to the base class, so dragging still
                    // scrolls freely.
                    return false;
                }
            }
        });          
    }

    /**
     * Returns true only when the view is measured and the page offset fits within the content.
     * With width 1000 and childWidth 3000, page 2 gives 2000 <= 2000, so true; page 3 gives false.
     * The scroll is issued either way.
     */
    public boolean scrollToPage(int page, boolean animated)
    {
        if(DEBUG) CCLogger.log(this.getClass(), "scrollToPage", "page " + page);
        boolean changed = false;
        int width = getMeasuredWidth();
        int scrollX = page * width;
        if (width > 0 && scrollX <= childWidth - width)
        {
            changed = true;
        }
        if(DEBUG) CCLogger.log(this.getClass(), "scrollToPage", "scrolling to " + scrollX + " of " + getMaxScrollAmount());
        if (animated)
        {
            smoothScrollTo(scrollX, 0);
        }
        else
        {
            scrollTo(scrollX, 0);
        }
        return changed;
    }
    
    /**
     * Looked up in this view's own subtree on first use and cached once found.
     */
    private DashboardLayout getDashboardLayout() {
        if (dashboardLayout == null) {
            dashboardLayout = (DashboardLayout) findViewById(R.id.cc_event_guide_launcher_button_area);
        }
        return dashboardLayout;
    }

	public int getActivePage()
	{
		return pageActive;
	}
    
    public void setStartPage(int page)
    {
        startPage = page; 
    }
    
    protected void setTotalPages(int page)
    {
        totalPages = page;
    }
    
    public int getTotalPages()
    {
        return totalPages;
    }
    
    public void setDelegate(PaginationLayoutDelegate del)
    {
    	delegate = new WeakReference<PaginationLayoutDelegate>(del);
    }
    
    public PaginationLayoutDelegate getDelegate()
    {
    	return (delegate == null ? null : delegate.get());
    }
    
    public interface PaginationLayoutDelegate
    {
    	void onScrollChanged(LaunchAreaPaginationView paginationView);
    	void didFinishLayout(LaunchAreaPaginationView paginationView);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Requests a fresh layout pass once the size change has been handled
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                requestLayout();
            }
        });
    }    
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

    	if (getDelegate() != null)
    	{
    		getDelegate().onScrollChanged(this);
    	}
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Keeps restoring the active page on each layout until a scroll to it succeeds
        if (scrollNeeded && scrollToPage(pageActive, false))
        {
            scrollNeeded = false;
        }
		
		// The delegate is told after every layout pass, not only the one that restores the page.
		if (getDelegate() != null)
		{
			getDelegate().didFinishLayout(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		refreshTotalPages();
	}

	/**
	 * Skipped while the view has no width yet, so totalPages and childWidth keep their earlier
	 * values, initially 0.
	 */
	protected void refreshTotalPages() {
		if (getWidth() == 0) {
			return;
		}
        setTotalPages(getDashboardLayout().getPages());
        childWidth = getDashboardLayout().getMeasuredWidth();

        if (DEBUG) {
            CCLogger.log(getClass().getSimpleName() + ":calculated " + totalPages + " total pages (" + childWidth + " / " + getWidth() + ")");
        }
	}

    // simulates swiping backward by one page
    public void scrollToPrevious()
    {
        if (DEBUG)
        {
            CCLogger.log(getClass().getSimpleName() + ":Scroll view will go back a page");
        }
        // Clamped at page 0, so a back fling on the first page re-settles there.
        pageActive = pageActive > 0 ? (pageActive - 1) :  0;
        smoothScrollTo(pageActive * getWidth(), 0);
    }

    // simulates swiping forward by one page
    public void scrollToNext()
    {
        if (DEBUG)
        {
            CCLogger.log(getClass().getSimpleName() + ":Scroll view will go forward a page");
        }
       
        int width = getWidth();
        int scrollX = ((pageActive+1) * width);    
        // Advances only when the next page lies at most one width past the current offset and this
        // is not the last page. With width 1000, pageActive 1 and scrollX 1300, the target 2000 is
        // 700 away, so it moves. Otherwise pageActive is unchanged and the offset is kept.
        if (scrollX - getScrollX() <= width && pageActive < totalPages - 1)
        {
            smoothScrollTo(scrollX, 0);
            pageActive++;
        }
        else
        {
            smoothScrollTo(getScrollX(), 0);
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.activePage = pageActive;
        
        return ss;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The cast expects the SavedState produced by onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        pageActive = ss.activePage;
    }
    
    //standard android save state stuff
    public static class SavedState extends BaseSavedState
    {
        int activePage = 0;
        
        /**
         * Reads in the same order writeToParcel writes: base state first, then activePage.
         */
        private SavedState(Parcel in)
        {
            super(in);
            activePage = in.readInt();
        }

        public SavedState(Parcelable superState)
        {
            super(superState);
        }
        
        /**
         * Parcelable needs this creator to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>()
        {

            @Override
            public SavedState createFromParcel(Parcel source)
            {
               return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        
        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(activePage);
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append("activePage = ");
            sb.append(activePage);
            return sb.toString();
        }
    }    
    
    /**
     * Forwards the fling listener's next and previous callbacks to this view's page navigation.
     */
    private class PaginationFlingListener extends AFlingListener
    {
        @Override
        public void next()
        {
            LaunchAreaPaginationView.this.scrollToNext();
        }

        @Override
        public void previous()
        {
            LaunchAreaPaginationView.this.scrollToPrevious();
        }
    }
}
