package com.pelnenix.bearing.client.maps.view.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

/**
 * Shows the popup of a map marker's location and opens what the popup leads to (the detail of the thing
 * at the location, or the list of the things there): the url the popup keeps as its view's tag.
 */
public class PopupHelper {
    private static final String TAG = PopupHelper.class.getSimpleName();

    private final WeakReference<Context> context;
    private final IMapPopup popup;
    private View popupView;

    public PopupHelper(Context context, IMapPopup popup) {
        this.context = new WeakReference<Context>(context);
        this.popup = popup;
    }

    /**
     * Fills the popup with the location and returns its view
     *
     * @param mapFragmentsParent the view the popup is shown over
     */
    public View show(final LocationWrapperFactory.BaseLocation location, View mapFragmentsParent) {
        popup.setItem(new ILocationItem() {
            @Override
            public LocationWrapperFactory.BaseLocation getLocation() {
                return location;
            }
        });
        popupView = popup.show(mapFragmentsParent);
        if (popupView != null) {
            // a popup dismissed before is left hidden
            popupView.setAlpha(1f);
            popupView.setVisibility(View.VISIBLE);
        }
        return popupView;
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Opens the url of the popup shown last
     */
    public void navigateToDetail() {
        Context theContext = context.get();
        if (theContext == null || popupView == null) {
            return;
        }
        Object url = popupView.getTag();
        if (!(url instanceof String) || TextUtils.isEmpty((String) url)) {
            CCLogger.warn(TAG, "navigateToDetail", "the popup has no url");
            return;
        }
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(theContext, (String) url);
        if (intent != null) {
            theContext.startActivity(intent);
        }
    }
}
