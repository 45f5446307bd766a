package com.pelnenix.bearing.client.model.sync;

import com.pelnenix.bearing.client.model.DatabaseTable;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Record of a deleted entity (table and oid): kept so that the deletion is synced, and received from the
 * server to delete the local copy.
 */
@DatabaseTable(tableName = "deleted_items")
public class DeletedItem extends SyncObject {

    public DeletedItem() {
        super();
    }

    /**
     * @return a new (unsaved) record of the deletion of the given object
     */
    public static DeletedItem from(SyncObject deletedObject) {
        DeletedItem deletedItem = new DeletedItem();
        deletedItem.setEntityTableName(EntityMetadata.tableNameForClass(deletedObject.getClass()));
        deletedItem.setEntityRecordOid(deletedObject.getOid());
        return deletedItem;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String value) {
        put("entity_table_name", value);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String value) {
        put("entity_record_oid", value);
    }

    /**
     * Deletes the local record this deletion refers to, and keeps this deletion (its update time tells the
     * next sync where to start).
     */
    public void deleteLocalItem() {
        if (getEntityTableName() != null && getEntityRecordOid() != null) {
            StorageManager.getInstance().getDatabaseQueryHelper().delete(getDBContextType(), getEntityTableName(),
                    "oid = ?", new String[]{getEntityRecordOid()});
        }
        save();
    }
}
