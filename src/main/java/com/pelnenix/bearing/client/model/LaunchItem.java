/*
 * Stores launch items as rows of the launch_items table through SyncObject's key-value storage,
 * with getters and setters keyed by the columns declared in propertyNamesAndTypes. The static
 * queries run through GroupRestriction, so only rows the current user may view are matched or
 * listed. The icon methods look up a themed image JSON for the raw icon name. They wrap it in a
 * SizedLoadable sized for the device's density bucket, together with a bundled icon that is found
 * by reflection on R.string using the "ic_"-prefixed name. Parcels are rebuilt through the Parcel
 * constructor, which hands the parcel to SyncObject.
 */
package com.pelnenix.bearing.client.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.LoadableDisplayMetrics;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.util.CCLogger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

@DatabaseTable(tableName = "launch_items")
public class LaunchItem extends SyncObject implements Parcelable, INavigable {
    private final static String TAG = LaunchItem.class.getSimpleName();

    public LaunchItem() {
    }

    public LaunchItem(Parcel in) {
        super(in);
    }

    /**
     * The url is wrapped in % on both sides, so this is a substring LIKE match, and any % or _
     * inside url also acts as a wildcard. Only the first matching row's oid is checked against the
     * group restriction. A null or empty result returns false.
     */
    public static boolean hasViewableItem(String url) {
        List<LaunchItem> launchItems = LaunchItem.findByCriteria(LaunchItem.class, "url LIKE ?", new String[]{"%" + url + "%"});
        if (launchItems != null && launchItems.size() != 0) {
            return GroupRestriction.isUserAllowedToViewEntity("launch_items", launchItems.get(0).getOid());
        } else {
            return false;
        }
    }

    /**
     * The sort clause is appended directly to whatever query GroupRestriction returns, so that
     * query must accept a trailing ORDER BY.
     */
    public static List<LaunchItem> getAllViewableItems() {
        String rawQuery = GroupRestriction.getRawQueryForEntity("launch_items");

        rawQuery += " ORDER BY sequence_number ASC";

        return LaunchItem.findByRawQuery(LaunchItem.class, rawQuery);
    }

    /**
     * Adds this table's columns after the inherited ones; the LinkedHashMap keeps this order for
     * propertyNames.
     */
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> namesAndTypes = super.propertyNamesAndTypes();
        namesAndTypes.put("name", String.class);
        namesAndTypes.put("display_name", String.class);
        namesAndTypes.put("url", String.class);
        namesAndTypes.put("sequence_number", Integer.class);
        // base icon name; the 'ic_' prefix is added in getThemedIconName()
        namesAndTypes.put("icon_name", String.class);
        namesAndTypes.put("auth_required", Boolean.class);
        namesAndTypes.put("app_url", String.class);
        namesAndTypes.put("dynamic_url", String.class);
        namesAndTypes.put("iphone_button_type", String.class);

        return namesAndTypes;
    }

    /**
     * Both lookups are derived from propertyNamesAndTypes, so a column added there appears here
     * too; propertyType returns null for an unknown name.
     */
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    public Class<?> propertyType(String property) {
        return propertyNamesAndTypes().get(property);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getDisplayName() {
        return getAsString("display_name");
    }

    public void setDisplayName(String displayName) {
        put("display_name", displayName);
    }

    @Override
    public String getUrl() {
        // A missing url becomes "", so INavigable callers never get null from this getter.
        String url = getAsString("url");

        if (url == null) {
            url = "";
        }

        return url;
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public int getSequenceNumber() {
        return getAsIntPrimitive("sequence_number");
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        put("sequence_number", sequenceNumber);
    }

    public void setIconName(String iconName) {
        put("icon_name", iconName);
    }

    public String getIconName() {
        return getAsString("icon_name");
    }

    /**
     * Locked is the same flag as auth_required, returned as a primitive.
     */
    public boolean isLocked() {
        return getAuthRequired();
    }

    public Boolean getAuthRequired() {
        return getAsBoolean("auth_required");
    }

    public void setAuthRequired(Boolean authRequired) {
        put("auth_required", authRequired);
    }

    public String getAppUrl() {
        return getAsString("app_url");
    }

    public void setAppUrl(String appUrl) {
        put("app_url", appUrl);
    }

    public String getDynamicUrl() {
        return getAsString("dynamic_url");
    }

    public void setDynamicUrl(String dynamicUrl) {
        this.put("dynamic_url", dynamicUrl);
    }

    public String getIphoneButtonType() {
        return getAsString("iphone_button_type");
    }

    @Override
    public String toString() {
        return getFormattedValues("oid", "name", "display_name", "icon_name", "sequence_number", "url", "auth_required");
    }

    /**
     * Passes the raw icon name as the ResourceProxy key and the "ic_"-prefixed name as the
     * R.string field to reflect on.
     */
    public ILoadable getLoadable(Resources resources) {
        return getLoadable(getIconName(), getThemedIconName(), resources);
    }

    /**
     * The resources argument is used only for the tint colour; every other lookup uses the
     * application context's resources. The result is null when the bundled icon string is not
     * found and no themed image JSON exists.
     */
    public static ILoadable getLoadable(String icon_name, String themedIconName, Resources resources) {
        ILoadable loadable = null;
        ILoadable sizedLoadable = null;
        JSONObject themedImageJson = ResourceProxy.getThemedImageJsonForKey(icon_name);

        Resources rez = ApplicationDelegate.getContext().getResources();

        // The icon's side length depends on the tablet flag and the display density bucket; the
        // same value is used for width and height.
        int dimension =
                LoadableDisplayMetrics.iconDimension(ApplicationDelegate.isTablet(),
                        BucketUtil.DisplayBucket.valueOf(rez.getDisplayMetrics().densityDpi).value());

        // resolve the bundled default icon by name, falling back to the compass icon
        int fallback = R.string.ic_compass;
        try {
            // The field is static, so the object passed to getInt is ignored. Example: icon_name
            // "map" looks up R.string.ic_map. If no such field exists, NoSuchFieldException is
            // logged and ic_compass is kept; a null icon name looks up "ic_null".
            fallback = R.string.class.getDeclaredField(themedIconName).getInt(themedIconName);
        } catch (ReflectiveOperationException e) {
            CCLogger.log(TAG, "getLoadable:", "failed to generate default for " + themedIconName);
        }
        try {
            // The string resource is formatted with the lowercased density bucket name as its
            // argument. Locale.ENGLISH keeps the lowercasing independent of the device language.
            loadable = new ThemedLoadable(rez.getString(fallback, BucketUtil.DisplayBucket.valueOf(rez.getDisplayMetrics().densityDpi).toString().toLowerCase(Locale.ENGLISH)));
            sizedLoadable = new SizedLoadable(loadable, null, dimension, dimension);
        } catch (Resources.NotFoundException nfe) {
            CCLogger.error(TAG, "getLoadable:", "failed to generate fallback for " + fallback, nfe);
            // When getString throws, loadable has not been assigned yet, so sizedLoadable becomes
            // null here.
            sizedLoadable = loadable;
        }
        if (themedImageJson != null) {
            loadable = new ThemedLoadable(themedImageJson);
            // The themed image is wrapped again, and the bundled-icon loadable built above, which
            // may be null, is passed in beside it.
            sizedLoadable = new SizedLoadable(loadable, sizedLoadable, dimension, dimension);
            // Tint is applied only when a Resources object was given and the loadable reports
            // itself tintable.
            if (resources != null && sizedLoadable.isTintable()) {
                sizedLoadable.setThemedTintColor(resources.getColor(R.color.event_icons_tint));
            }
        }
        return sizedLoadable;
    }

    /**
     * Null when no themed image JSON exists for the icon name; org.json's optString gives "" when
     * the JSON lacks "path". The same applies to "uri" in getAssetUrl.
     */
    public String getAssetPath() {
        String assetPath = null;
        JSONObject resource = ResourceProxy.getThemedImageJsonForKey(getIconName());
        if (resource != null) {
            assetPath = resource.optString("path");
        }
        return assetPath;
    }

    public String getAssetUrl() {
        String assetUrl = null;
        JSONObject resource = ResourceProxy.getThemedImageJsonForKey(getIconName());
        if (resource != null) {
            assetUrl = resource.optString("uri");
        }
        return assetUrl;
    }

    public String getThemedIconName() {
        return "ic_" + getIconName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each parcel is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<LaunchItem> CREATOR = new Parcelable.Creator<LaunchItem>() {
        @Override
        public LaunchItem createFromParcel(Parcel source) {
            return new LaunchItem(source);
        }

        @Override
        public LaunchItem[] newArray(int size) {
            return new LaunchItem[size];
        }
    };
}
