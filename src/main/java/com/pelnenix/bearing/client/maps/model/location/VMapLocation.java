/*
 * Wraps one row of location data held in a ContentValues and exposes a display name, location
 * name, object id, coordinates, latitude/longitude and a formatted start/end date. Both
 * constructors keep the row and run init, which copies each field out of it. Parceling writes only
 * the row, so the receiving side rebuilds every field by running init again. containsString
 * matches a search term against the name, location name, date string and id. getPoint parses the
 * coordinates string into a rectangle and returns its center.
 */
package com.pelnenix.bearing.client.maps.model.location;

import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.util.GeometryUtility;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

public class VMapLocation implements Parcelable, CCMapConstants {
    String _entityName;
    String _locationName;
    String _coordinates;
    String _locationOid;
    Double _latitude;
    Double _longitude;
    /**
     * The row as given. writeToParcel sends it whole, and every other field is derived from it in
     * init.
     */
    ContentValues _contentValues;
    String _startEndDate;
    String _tableName;
    String _entityRecordOid;
    
    public VMapLocation(ContentValues values) {
        _contentValues = values;
        init(values);
    }

    public VMapLocation(final Parcel in) {
        // Reads back the ContentValues written by writeToParcel, so an unparceled object ends in
        // the same state as one built directly from the row.
        _contentValues = in.readParcelable(null);
        init(_contentValues);
    }

    void init(ContentValues values) {
        _entityName = values.getAsString("entity_name");
        
        //if you don't have a registered entity name, then look for an activity_name (uncategorized activity) for the name.
        if(_entityName == null) {
            _entityName = values.getAsString("activity_name");
        }
        
        _locationName = values.getAsString("location_name");
        _locationOid = values.getAsString("location_oid");
        _coordinates = values.getAsString("coordinates");
        _startEndDate = formatStartEndDate(values.getAsString("start_datetime"), values.getAsString("end_datetime"));
        _tableName = values.getAsString("entity_table_name");
        _entityRecordOid = values.getAsString("entity_record_oid");
        // ContentValues.getAsDouble returns null when the key is absent or its value cannot be
        // converted, so latitude and longitude may be null.
        _latitude = values.getAsDouble("latitude");
        _longitude = values.getAsDouble("longitude");
    }

    public boolean containsString(String regex) {

        // Name and location name use StringUtility's case-insensitive check. The date uses
        // String.contains, a literal case-sensitive substring test. The oid must equal the term
        // exactly.
        return (regex != null) && (
                StringUtility.stringInStringIgnoreCase(_entityName, regex) ||
                StringUtility.stringInStringIgnoreCase(_locationName, regex) ||
                _startEndDate.contains(regex) ||
                _locationOid.equals(regex));

    }

    
    public String getLocationName() {
        return _locationName;
    }
    
    public String getName() {
        return _entityName;
    }

    public String getCoordinates() {
        return _coordinates;
    }

    public String getLocationOid() {
        return _locationOid;
    }

    public Double getLatitude() {
        return _latitude;
    }

    public Double getLongitude() {
        return _longitude;
    }

    /**
    Use DateUtility
    */
    String formatStartEndDate(String startDate, String endDate) {
        // Returning an empty string rather than null lets containsString call contains on the date
        // when the row has neither datetime.
        if (startDate == null && endDate == null) {
            return "";
        }

        return DateUtility.formatDisplayableStartAndEndDate(startDate, endDate);
    }

    public Rect getBounds() {
        // A new GeometryUtility parses the coordinates string on every call; nothing is cached.
        return new GeometryUtility().rectangleFromString(getCoordinates());
    }
    
    //the center of the rectangle given by the coordinates.
    public MapPoint getPoint() {

        // Each call reparses the coordinates through getBounds.
        Rect bounds = getBounds();
        
        return new MapPoint(bounds.centerX(), bounds.centerY());
    }

    /*
     * Parcelable protocol implementation follows.
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel p, final int flags) {
        // Only the row is written; describeContents reports 0 and the derived fields are rebuilt
        // on read.
        p.writeParcelable(_contentValues, 0);
    }

    public static final Parcelable.Creator<VMapLocation> CREATOR = new Parcelable.Creator<VMapLocation>() {
        @Override
        public VMapLocation createFromParcel(final Parcel in) {
            return new VMapLocation(in);
        }

        @Override
        public VMapLocation[] newArray(final int size) {
            return new VMapLocation[size];
        }
    };
}
