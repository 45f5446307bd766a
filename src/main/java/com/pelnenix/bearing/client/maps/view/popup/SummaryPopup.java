/*
 * Builds and reuses a single map popup that summarizes one location item. setItem turns the item's
 * location into title, subtitle and extra-text strings plus a navigation URL, held in fields. show
 * inflates the popup once against the given parent, copies those strings into its text views,
 * stores the URL as the view's tag and cancels a running fade-out. dismiss fades the view's alpha
 * to zero and then sets it GONE. show only displays what the last successful setItem computed.
 */
package com.pelnenix.bearing.client.maps.view.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SummaryPopup implements IMapPopup
{
    private static final String TAG = SummaryPopup.class.getSimpleName();

    public SummaryPopup(Context context, String mapOid)
    {
        setContext(context);
        _mapOid = mapOid;
    }

    /**
     * Held weakly so the popup does not keep the context alive; getContext returns null once it is
     * collected.
     */
    WeakReference<Context> _context;
    protected void setContext(Context context)
    {
        _context = new WeakReference<Context>(context);
    }
    public Context getContext()
    {
        if(_context == null)
        {
            return null;
        }
        return _context.get();
    }

    View _popupView;

    public View getPopupView()
    {
        return _popupView;
    }

    /**
     * Creates and returns a View that represents the summary popup.
     * This view is only created once and should not be shared outside
     * of this classes scope. This view should be re-used across the
     * lifecycle of the class by calling fillView to add data and changing
     * visibility accordingly.
     * @param parent The parent ViewGroup for the window.
     * @return The view to use as a popup.
     */
    protected View getPopupView(ViewGroup parent)
    {
        // Inflation happens only on the first call with a non-null parent. Later calls return the
        // cached view even when a different parent is passed. A null parent before that returns
        // null.
        if(_popupView == null && parent != null)
        {
            Context context = parent.getContext();
            if(context == null)
            {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(context);

            // With attachToRoot false, the view gets layout params generated from the parent but
            // is not added to it.
            _popupView = inflater.inflate(R.layout.view_marker_info_window, parent, false);

            // getParams returns the view's own params, so this reassigns the params produced by
            // inflate.
            ViewGroup.LayoutParams params = getParams(_popupView);
            _popupView.setLayoutParams(params);
        }

        return _popupView;
    }

    private ViewGroup.LayoutParams getParams(View view)
    {
        return getGeomapDefaultLayoutParams(view);
    }

    private ViewGroup.LayoutParams getGeomapDefaultLayoutParams(View view)
    {
        return view.getLayoutParams();
    }

    ILocationItem _item;
    @Override
    public void setItem(ILocationItem item)
    {
        CCLogger.log(getClass(), "setItem", "");
        _item = item;

        // The item must be non-null, since its location is read straight away.
        LocationWrapperFactory.BaseLocation location = item.getLocation();
        initDetailUrlAndTitle(location);
    }

    final AtomicBoolean _isAnimating = new AtomicBoolean(false);
    String title;
    String subtitle;
    String extraText;
    String urlString;
    /**
     * Appended as map_oid to both list URLs built in initDetailUrlAndTitle.
     */
    final String _mapOid;

    @Override
    public View show(View mapFragmentsParent)
    {
        ViewGroup viewGroup = (ViewGroup) mapFragmentsParent;

        // Fill the popup view with the item's data.
        View popupView = getPopupView(viewGroup);
        // Uses the strings from the last setItem. Before any setItem they are all null, so every
        // text view is hidden.
        fillView(popupView);

        // stop a fade-out still running, its end would hide the view again
        if (_runningAnimation != null) {
            _runningAnimation.cancel();
            _runningAnimation = null;
        }

        return popupView;
    }

    Animator _runningAnimation;
    @Override
    public void dismiss()
    {
        // Returns early when there is no view or it is already GONE, so repeated calls do not
        // restart the fade.
        if (_popupView == null || _popupView.getVisibility() == View.GONE) {
            return;
        }

        CCLogger.log(getClass(), "dismiss", null);

        // cancel any running animation before starting the fade-out
        if (_runningAnimation != null) {
            _runningAnimation.cancel();
            _runningAnimation = null;
        }

        ObjectAnimator out = getOutPopupAnimation(_popupView);
        // Kept so that show or a later dismiss can cancel this fade.
        _runningAnimation = out;

        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // don't call dismiss() here
                _popupView.setVisibility(View.GONE);
                _isAnimating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        out.start();
    }

    protected ObjectAnimator getOutPopupAnimation(View popupView)
    {
        // Always runs from full opacity, whatever alpha the view has now.
        ObjectAnimator out = ObjectAnimator.ofFloat(popupView, "alpha", 1, 0);
        // The duration is the platform's short animation time in milliseconds.
        out.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));

        return out;
    }

    void fillView(View popupView)
    {
        TextView textView = (TextView) popupView.findViewById(R.id.list_item_title);
        textView.setText(title);
        // Empty or null fields are GONE, so their rows take no space in the layout.
        textView.setVisibility(StringUtility.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);

        textView = (TextView) popupView.findViewById(R.id.list_item_subtitle);
        textView.setText(subtitle);
        textView.setVisibility(StringUtility.isNullOrEmpty(subtitle) ? View.GONE : View.VISIBLE);

        textView = (TextView) popupView.findViewById(R.id.list_item_extra_text);
        textView.setText(extraText);
        textView.setVisibility(StringUtility.isNullOrEmpty(extraText) ? View.GONE : View.VISIBLE);

        // The URL travels with the view as its tag.
        popupView.setTag(urlString);
    }

    protected void initDetailUrlAndTitle(LocationWrapperFactory.BaseLocation location)
    {
        // A null location leaves the strings from the previous item in place.
        if(location == null)
        {
            return;
        }

        // Reset here so that only the single-thing branch shows extra text.
        extraText = "";

        if (location.hasMergedLocations())
        {
            this.title = "";
            this.subtitle = location.tallyMergedLocations();
            this.urlString = String.format(
                "nx://itemsAtLocation?location_oids=%s&map_oid=%s",
                StringUtility.componentsJoinedByString(new ArrayList<String>(location.getMergedLocationOids()), ","),
                _mapOid);
        }
        else {
            // The text is picked by hasManyThings, but the URL is picked separately by
            // shouldUseListUrl, so any mix of the two can occur.
            boolean hasManyThings = location.hasManyThings();
            boolean useListUrl = location.shouldUseListUrl();

            if (hasManyThings)
            {
                this.title = location.getName();
                this.subtitle = location.tallyThingsAtLocation();
            } else
            {
                this.title = location.getEntityName();
                this.subtitle = location.getStartEndDate();
                this.extraText = location.getName();
            }

            if(useListUrl) {
                this.urlString = String.format(
                    "nx://itemsAtLocation?location_oid=%s&map_oid=%s",
                    location.getLocationOid(),
                    _mapOid);
            } else //use detail url for things
            {
                // A detail URL for the single entity, built from its table name and oid.
                this.urlString = NavigatorUrl.detailUrlWithTableNameAndOid(location.getEntityTableName(), location.getEntityOid());
            }
        }
    }
}
