/*
 * Reads one row of "md_entities". The row describes an entity of the event database by its table
 * name, its model class base name, and its singular and plural display names. Each getter reads
 * one of those columns from the inherited row values.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Metadata of one entity of the event database: its table, its model class and its display names.
 */
@DatabaseTable(tableName = "md_entities")
public class MdEntity extends SyncObject {

    public MdEntity() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Keeps the inherited columns first and appends the four metadata columns.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("db_table_name", String.class);
        propertyNamesAndTypes.put("model_class_base_name", String.class);
        propertyNamesAndTypes.put("singular_display_name", String.class);
        propertyNamesAndTypes.put("plural_display_name", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Null when the name is none of these columns.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getDbTableName() {
        return getAsString("db_table_name");
    }

    /**
     * Returns the stored text as it is; no class is looked up here.
     */
    public String getModelClassBaseName() {
        return getAsString("model_class_base_name");
    }

    public String getSingularDisplayName() {
        return getAsString("singular_display_name");
    }

    public String getPluralDisplayName() {
        return getAsString("plural_display_name");
    }
}
