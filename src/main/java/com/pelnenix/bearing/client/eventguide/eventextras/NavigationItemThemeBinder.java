/*
 * Chooses the image for a navigation row's JSON record. When launch items are enabled through
 * setUsingLaunchItems, it first asks LaunchItem for a loadable built from the record's themed icon
 * name and optional image key. It then looks up a LaunchItem row by icon name. Failing both, it
 * falls back to a bundled resource id stored under the static resource key.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.controller.list.binder.ThemeBinder;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationItemThemeBinder extends ThemeBinder {

    private static final String TAG = NavigationItemThemeBinder.class.getSimpleName();

    private String staticResourceKey;
    /**
     * Stays false until setUsingLaunchItems(true); while it is false, getLoadable skips the launch
     * item lookup entirely.
     */
    private boolean usingLaunchItems;

    public NavigationItemThemeBinder(int themedResHandleIndex, String themedKey, String imageKey, String staticResourceKey, ResourceProxy proxy) {
        super(themedResHandleIndex, themedKey, imageKey, DBContext.DBContextType.EVENT, proxy);
        this.staticResourceKey = staticResourceKey;
    }

    public String getStaticResourceKey() {
        return staticResourceKey;
    }

    @Override
    public ILoadable getLoadable(Object recObj) {
        ILoadable loadable = null;
        if (recObj instanceof JSONObject) {
            JSONObject rec = (JSONObject) recObj;
            loadable = getLaunchItem(rec);

            if (loadable == null) {
                try {
                    // A missing static key throws JSONException, which is swallowed, so the record
                    // gets no image and null is returned. Records that are not JSONObjects also
                    // give null.
                    loadable = new ResLoadable((Integer)rec.get(this.getStaticResourceKey())  );
                }catch (JSONException ex) {}

            }
        }
        return loadable;
    }

    private ILoadable getLaunchItem(JSONObject rec) {
        ILoadable loadable = null;
        if (usingLaunchItems()) {
            try {
                // A record without the themed key ends the lookup here through JSONException, and
                // null is returned.
                String iconName = rec.getString(this.getThemedKey());
                String backupLoadable = rec.optString(this.getImageKey());
                // optString returns an empty string for a missing image key, so the backup-based
                // lookup runs only when one is present.
                if (!TextUtils.isEmpty(backupLoadable)) {
                    loadable = LaunchItem.getLoadable(iconName, backupLoadable, getProxy());
                }

                if (loadable == null) {
                    // Fall back to looking up the LaunchItem by its icon name
                    LaunchItem launchItem = LaunchItem.findFirstByCriteria(LaunchItem.class, "icon_name = " + DatabaseUtils.sqlEscapeString(iconName));
                    if (launchItem != null) {
                        loadable = launchItem.getLoadable(getProxy());
                    }
                }
            } catch (JSONException e) {}
        }
        return loadable;
    }

    private boolean usingLaunchItems() {
        return usingLaunchItems;
    }

    @Override
    public boolean hasLoadableKeys() {
        // Counts the static resource key as a loadable key, so a binder with only a static key
        // still reports that it can load images.
        return (this.staticResourceKey != null) || super.hasLoadableKeys();
    }

    public void setUsingLaunchItems(boolean usingLaunchItems) {
        this.usingLaunchItems = usingLaunchItems;
    }
}
