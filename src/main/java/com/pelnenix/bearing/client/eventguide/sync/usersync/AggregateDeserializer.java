/*
 * Converts sync objects to and from nested JSON whose single outer key is a table or property
 * name. The object supplies pairs of JSON key and column key through `getMappingFrom`. `toJSON`
 * reads those pairs as column to JSON, renames the object's properties and wraps the result.
 * `fromJSON` finds the wrapped object and passes it to `fromPropertyJSON`. That method
 * instantiates the class, maps each JSON key back to a column and sets the value. Errors are
 * logged rather than thrown: a bad field is skipped, and a failure to create the object gives
 * null.
 */
package com.pelnenix.bearing.client.eventguide.sync.usersync;

import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AggregateDeserializer {

    private static final String TAG = AggregateDeserializer.class.getSimpleName();

    /**
     * Selects which side of each mapping pair becomes the key of the map built by
     * `getMappingFrom`.
     */
    public enum MappingType
    {
        JSON,
        COLUMN
    }

    /**
     * Converts a SyncObject into a JSON object keyed by the underscored table name.
     */
    public static JSONObject toJSON(AggregateMappable objectToSerialize, String tableName)
    {
        // For example, the pair {"title","name"} makes property "name" come out as key "title";
        // properties without a pair keep their own name.
        HashMap<String, String> columnMapping = getMappingFrom(MappingType.COLUMN, tableName, objectToSerialize);
        // Throws an uncaught `ClassCastException` if the argument is not also a `SyncObject`.
        SyncObject syncObject = (SyncObject) objectToSerialize;
        try
        {
            JSONObject receivingJson=new JSONObject();
            for(String propertyName : syncObject.propertyNames())
            {
                String receivingJsonKey = columnMapping.containsKey(propertyName) ? columnMapping.get(propertyName) : propertyName;

                // Every value is written as a string, whatever its type in the object.
                receivingJson.put(receivingJsonKey, syncObject.getAsString(propertyName));
            }
            JSONObject finalJSON=new JSONObject();
            finalJSON.put(JSONStringUtility.underscoreString(tableName), receivingJson);
            return finalJSON;
        }
        catch(JSONException error)
        {
            CCLogger.error(TAG, "toJSON",
                           String.format("Error [objetToSerialize=%s, objectName=%s]. Error message = %s",
                                         objectToSerialize,
                                         tableName,
                                         error.getLocalizedMessage()),
                           error);
        }

        // Reached only after a `JSONException` has been logged.
        return null;
    }

    public static Object fromJSON(Class<? extends SyncObject> clazz, JSONObject jsonObject) {
        if (jsonObject == null || JSONObject.NULL.equals(jsonObject)) return null;

        // Use the first key whose value is a JSON object as the property name
        String propertyName = null;
        JSONObject properties = null;
        Iterator<String> keys = jsonObject.keys();
        // Stops at the first key whose value is an object. If none is, `properties` stays null and
        // the result is null; an empty object also gives null.
        while (keys.hasNext()) {
            propertyName = keys.next();
            try {
                properties = jsonObject.getJSONObject(propertyName);
                break;
            } catch (JSONException e) {
                // not an object, try the next key
            }
        }

        return fromPropertyJSON(clazz, propertyName, properties);
    }


    /**
     * Converts a property JSON object into a new instance of the given class.
     */
    public static Object fromPropertyJSON(Class<? extends SyncObject> clazz, String propertyName, JSONObject jsonObject)
    {
        if (jsonObject == null || JSONObject.NULL.equals(jsonObject)) return null;

        try
        {
            // Needs an accessible no-argument constructor; otherwise one of the `catch` blocks
            // below logs the failure and null is returned.
            Object targetObject = clazz.newInstance();
            if (targetObject instanceof AggregateMappable)
            {
                // Mappings are looked up by the wrapper key, so the same class can map differently
                // under different property names.
                HashMap<String, String> jsonMapping = getMappingFrom(MappingType.JSON, propertyName, (AggregateMappable) targetObject);
                Iterator<String> receivingJsonKeys = jsonObject.keys();
                Object value = null;
                while (receivingJsonKeys.hasNext())
                {
                    String jsonKey = receivingJsonKeys.next();
                    String columnKey = null;

                    if (jsonMapping != null)
                    {
                        columnKey = jsonMapping.get(jsonKey);
                    }
                    // A key without a mapping is used directly as the column name.
                    if (columnKey == null) columnKey = jsonKey;
                    // Used only in the error message below.
                    String propertyKey = JSONStringUtility.camelizeString(columnKey);
                    Object deserializedJSONObject = null;
                    try {
                        value = jsonObject.get(jsonKey);
                        deserializedJSONObject = ObjectJSONSerializer.deserializeJSONObject(value);

                        // For `Bookmark`, an `entity_type` string holding a class name is turned
                        // into the matching table name before it is stored.
                        if (jsonKey.equals("entity_type") && clazz.equals(Bookmark.class) && deserializedJSONObject instanceof String)
                        {
                            deserializedJSONObject = EntityMetadata.tableNameForClassName((String) deserializedJSONObject);
                        }

                        ObjectJSONSerializer.setValueForObjectWithColumnName(targetObject, deserializedJSONObject, columnKey);
                    }catch (Exception e) {
                        Class currentClass = deserializedJSONObject == null ? null : deserializedJSONObject.getClass();
                        CCLogger.error(TAG, "fromJSON", "Couldn't set property " + clazz.getName() + "." + propertyKey + " with value (" + currentClass +
                        ") " + value + " ... moving on ...");
                    }
                }
                ((AggregateMappable) targetObject).appendExtraDeserializedValues(jsonObject, propertyName);

                return targetObject;
            }
            else
            {
                // The new instance is discarded here, and the method returns null.
                CCLogger.error(TAG, "fromJSON: method not supported for class=" + clazz);
            }
        }
        catch(IllegalAccessException illegalError)
        {
            CCLogger.error(TAG, "fromJSON", "illegal access on class=" + clazz, illegalError);
        }
        catch(InstantiationException instantiationException)
        {
            CCLogger.error(TAG, "fromJSON", "failed to instantiate class=" + clazz, instantiationException);
        }
        return null;
    }

    public static HashMap<String, String> getMappingFrom(MappingType mappingType, String tableName, AggregateMappable newTargetObject)
    {
        // Each row is read as [JSON key, column key] and must have at least two elements; if two
        // rows share a key, the later row wins.
        String[][] jsonToDBMapping = newTargetObject.getMappingFrom(tableName);
        HashMap<String, String> jsonMapping = new HashMap<String, String>();

        for(String[] mapping : jsonToDBMapping)
        {
            if (mappingType == MappingType.JSON)
                jsonMapping.put(mapping[0], mapping[1]);
            else
                jsonMapping.put(mapping[1], mapping[0]);
        }
        return jsonMapping;
    }
}
