/*
 * A sync record for one table: how many rows are new, updated and deleted, plus the URLs for
 * fetching changes and deletions. propertyNamesAndTypes describes these fields to the SyncObject
 * base by snake_case key and Java type in a fixed order; propertyNames and propertyType are both
 * derived from it and build a fresh map on every call. totalSyncCount adds the three counts.
 */
package com.pelnenix.bearing.client.model.sync;

import com.pelnenix.bearing.client.model.SyncObject;

import java.util.LinkedHashMap;
import java.util.Set;

public class SyncRowCount extends SyncObject
{

    String _tableName;
    Integer _newCount;
    Integer _updatedCount;
    Integer _deletedCount;
    String _changesUrl;
    String _deletionsUrl;

    public SyncRowCount()
    {
        super();
        // Counts start at zero so totalSyncCount works before any setter runs; the table name and
        // both URLs stay null until set.
        _newCount = 0;
        _updatedCount = 0;
        _deletedCount = 0;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {

        // LinkedHashMap keeps insertion order, so keys come back in exactly the order listed here.
        LinkedHashMap<String, Class<?>> properties = new LinkedHashMap<String, Class<?>>();
        properties.put("table_name", String.class);
        properties.put("new_count", Integer.class);
        properties.put("updated_count", Integer.class);
        properties.put("deleted_count", Integer.class);
        properties.put("changes_url", String.class);
        properties.put("deletions_url", String.class);
        return properties;
    }

    public Set<String> propertyNames()
    {
        return (Set<String>) propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName)
    {
        // A name not in the map, such as "oid", yields null.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getTableName() {
        return _tableName;
    }

    public void setTableName(String tableName) {
        _tableName = tableName;
    }

    public Integer getNewCount() {
        return _newCount;
    }

    public void setNewCount(Integer newCount) {
        _newCount = newCount;
    }

    public Integer getUpdatedCount() {
        return _updatedCount;
    }

    public void setUpdatedCount(Integer updatedCount) {
        _updatedCount = updatedCount;
    }

    public Integer getDeletedCount() {
        return _deletedCount;
    }

    public void setDeletedCount(Integer deletedCount) {
        _deletedCount = deletedCount;
    }

    public String getChangesUrl() {
        return _changesUrl;
    }

    public void setChangesUrl(String _changesUrl) {
        this._changesUrl = _changesUrl;
    }

    public String getDeletionsUrl() {
        return _deletionsUrl;
    }

    public void setDeletionsUrl(String _deletionsUrl) {
        this._deletionsUrl = _deletionsUrl;
    }

    public Integer totalSyncCount()
    {
        // The Integer fields are unboxed here, so a count set to null throws NullPointerException;
        // with 3 new, 2 updated and 1 deleted the result is 6.
        return  _deletedCount + _newCount + _updatedCount;
    }

    public String toString()
    {

      return  " oid=" + getOid() + " table=" + getTableName() + " new(" + getNewCount() +
                ") updated (" + getUpdatedCount() + ") deleted (" + getDeletedCount() +
                ") deletionsUrl=" + getDeletionsUrl() + " changesUrl=" + getChangesUrl();

    }

}
