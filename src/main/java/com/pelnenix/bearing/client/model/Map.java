/*
 * Stores maps in the maps table through SyncObject's key-value storage, and reads per-map numeric
 * settings from MapSetting rows matched by this map's oid and the setting name. Width, height and
 * tile side length are among these settings. Tile folders are built as the event asset path +
 * "map_tiles/" + map oid + "/" + image_updated_at in epoch milliseconds. A changed image timestamp
 * therefore points to a new folder. The map_type text maps onto MapType, which also selects the
 * metrics context string, and two Maps are equal when their oid and image update time match.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "maps")
public class Map extends SyncObject implements Parcelable {
    private static final String TAG = Map.class.getSimpleName();

    /**
     * Enum constant names must match the stored map_type text exactly, because getType uses
     * valueOf.
     */
    public enum MapType {
        IMAGE,
        GEO;
    }

    public Map() { }

    public Map(Parcel source) {
        super(source);
    }

    //-----------------------------------------------------------------------------------------------
    //
    // Public Methods and Overrides
    //
    //-----------------------------------------------------------------------------------------------

    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> namesAndTypes = super.propertyNamesAndTypes();

        namesAndTypes.put("name", String.class);
        namesAndTypes.put("map_type", String.class);
        namesAndTypes.put("tile_package_url", String.class);
        namesAndTypes.put("image_updated_at", Date.class);

        return namesAndTypes;
    }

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

    public String getMapType() {
        return getAsString("map_type");
    }

    public void setMapType(String mapType) {
        put("map_type", mapType);
    }

    /**
     * Height and width come from MapSetting rows, not from columns of this table; a missing
     * setting gives Integer.MIN_VALUE.
     */
    public int getHeight() {
        return heightSetting();
    }

    public int getWidth() {
        return widthSetting();
    }

    public String getTilePackageUrl() {
        return getAsString("tile_package_url");
    }

    public void setTilePackageUrl(String tilePackageUrl) {
        put("tile_package_url", tilePackageUrl);
    }

    public Date getImageUpdatedAt() {
        return getAsUTCDate("image_updated_at");
    }

    public void setImageUpdatedAt(Date imageUpdatedAt) {
        putUTC("image_updated_at", imageUpdatedAt);
    }

    public String toString() {
        return getFormattedValues("oid", "name", "map_type");
    }

    /**
     * Gets a String value for name.
     *
     * @param name String indicating the setting to retrieve
     *
     * @return String representing the value of the given setting
     */
    public String settingAsStringForName(String name) {
        // Takes the first setting row for this map and name; the result is null when there is no
        // row or its value is null.
        MapSetting setting = findFirstByCriteria(MapSetting.class, "map_oid = ? AND name = ?", getOid(), name);
        String value = null;
        if(setting != null) {
            value = setting.getValue();
        }

        return value;
    }

    /**
     * Gets an Integer value for name.
     *
     * @param name String indicating the setting to retrieve
     *
     * @return int representing the value of the given setting
     */
    public int settingAsIntegerForName(String name) {
        String value = settingAsStringForName(name);

        int intValue;

        // Integer.MIN_VALUE marks a missing setting. Example: "1024" gives 1024, absent gives
        // -2147483648, and non-numeric text makes parseInt throw NumberFormatException.
        if (value == null) {
            intValue = Integer.MIN_VALUE;
        } else {
            intValue = Integer.parseInt(value);
        }

        return intValue;
    }

    /*
     * Some valid map settings include:
     * - map.width
     * - map.height
     * - map.tileSideLength
     */

    public int widthSetting() {
        return settingAsIntegerForName("map.width");
    }

    public int heightSetting() {
        return settingAsIntegerForName("map.height");
    }

    public int tileSizeSetting() {
        return settingAsIntegerForName("map.tileSideLength");
    }

    /**
     * Default naming arrangements for a map tile include EVENT_OID/MAP_OID/IMAGE_UPDATED_AT
     *
     * @return the full path to the tile for this map. This path includes the EVENT_OID/MAP_OID/IMAGE_UPDATED_AT
     */
    public String getFullTileBaseDir(String eventOid) {
        // Only warns. getTileFolderName then returns null, and string concatenation turns it into
        // a trailing "null" folder name.
        if (StringUtility.isNullOrEmpty(getAsString("image_updated_at"))) {
            CCLogger.warn(TAG, "getFullTileBaseDir: image updated at was null!  Versioning may not operate correctly.");
        }
        return getParentDirForMap(eventOid) + "/" + getTileFolderName();
    }

    /**
     *
     * @return the parent folder for the tile, based on the Map's oid;
     */
    public String getParentDirForMap(String eventOid) {
        // The tiles base directory already ends in "map_tiles/", so the oid is appended without a
        // separator.
        return getMapTilesBaseDirectory(eventOid) + getOid();
    }

    /**
     * Get the folder name for the tile based on the map's image_updated_at time.
     */
    public String getTileFolderName() {
        Date imageUpdatedAt = getImageUpdatedAt();
        String tileFolderName = null;
        if (imageUpdatedAt != null) {
            // Epoch milliseconds, so each distinct image update time names its own tile folder.
            tileFolderName = String.valueOf(imageUpdatedAt.getTime());
        } else {
            CCLogger.error(TAG, "getTileFolderName: imageUpdatedAt is null for map=" + this);
        }
        return tileFolderName;
    }

    private String getMapTilesBaseDirectory(String eventOid) {
        return FileManager.getEventAssetAbsolutePath(eventOid) + "map_tiles/";
    }

    public MapType getType() {
        // Enum.valueOf throws IllegalArgumentException for unknown text and NullPointerException
        // when map_type is null.
        return MapType.valueOf(getMapType());
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (o instanceof Map) {
            Map other = (Map) o;
            // Oids and image update times are each compared null-safely, and both must match. An
            // object that is not a Map falls through to the inherited equals.
            equal = getOid() != null ? getOid().equals(other.getOid()) : other.getOid() == null;
            equal = (getImageUpdatedAt() != null ? getImageUpdatedAt().equals(other.getImageUpdatedAt()) : other.getImageUpdatedAt() == null) && equal;
        } else {
            equal = super.equals(o);
        }
        return equal;
    }

    public static String getMapTypeStringForMetrics(Map map) {
        String mapType;
        // A null map is reported as a geo map.
        final MapType type = (null != map) ? map.getType() : MapType.GEO;
        if (MapType.IMAGE == type) {
            mapType = TrackedParameterContext.ACTION_CONTEXT_IMAGE_MAP.toString();
        } else if (MapType.GEO == type) {
            mapType = TrackedParameterContext.ACTION_CONTEXT_GEO_MAP.toString();
        } else {
            mapType = "undefined map_type";
        }
        return mapType;
    }

    //-----------------------------------------------------------------------------------------------
    //
    // Parcelable Methods
    //
    //-----------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    //-----------------------------------------------------------------------------------------------
    //
    // CREATOR
    //
    //-----------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel source) {
            // Rebuilds the map through the Parcel constructor, which hands the parcel to
            // SyncObject.
            return new Map(source);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };
}
