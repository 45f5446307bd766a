package com.pelnenix.bearing.client.model;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  class for serialize JSONObject and deserialize data for SyncObject
 *
 */
public class ObjectJSONSerializer {

    public static final String TAG = ObjectJSONSerializer.class.getSimpleName();

    /**
     *  deserialize jsonObject, for example
     *  input {"activity":{"oid":"5434596cd6d50",....
     *  output Activity
     *
     * @param sourceObj the nodes in the JSONObject or JSONArray
     * @return result an object which is instantiatable with properties populated based on the attributes of the
     *                json.
     * @throws JSONException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static Object deserializeJSONObject(Object sourceObj) throws InstantiationException, IllegalAccessException, JSONException {

        Object result = sourceObj;

        if (sourceObj instanceof JSONArray) { // if JSONArray, recurse for each member
            List aR = new ArrayList();
            JSONArray jsA = (JSONArray) sourceObj;

            for (int i = 0; i < jsA.length(); i++) {
                try {
                    aR.add(ObjectJSONSerializer.deserializeJSONObject(jsA.get(i)));
                } catch (JSONException e) {
                    CCLogger.error(TAG, "deserializeJSONObject", "no value in JSONArray at index", e);
                }
            }
            result = aR;
        } else if (sourceObj instanceof JSONObject) {
            JSONObject jsO = (JSONObject) sourceObj;

            JSONObject newJsO = null;
            String keyForClassName = null;

            Iterator iter = jsO.keys();

            while (iter.hasNext()) {
                keyForClassName = (String) iter.next();
                try {
                    newJsO = jsO.getJSONObject(keyForClassName);
                    break;
                } catch (JSONException e) {
                    continue;
                }
            }

            Iterator keys = jsO.keys();

            if (newJsO != null) {
                Iterator jsonObjectKeys = newJsO.keys();
                String className = JSONStringUtility.stringToClassName(keyForClassName);
                Class iClass = ClassUtility.classWithRelativeString(className);
                if (iClass == null) {
                    result = newJsO;
                } else {
                    Object complexObj = iClass.newInstance();
                    deserializeResult(complexObj, newJsO, jsonObjectKeys, iClass);
                    deserializeResult(complexObj, jsO, keys, iClass);
                    result = complexObj;
                }
            } else {
                result = jsO; // json string is flat
            }
        }

        return result;
    }

    private static void deserializeResult(Object result, JSONObject jsO, Iterator keys, Class iClass)
            throws JSONException, InstantiationException, IllegalAccessException {
        String key = "";
        Object value;

        while (keys.hasNext()) {
            key = (String) keys.next();

            String camelizedKey = JSONStringUtility.camelizeString(key);
            value = deserializeJSONObject(jsO.get(key));

            try {
                ObjectJSONSerializer.setValueForObjectWithColumnName(result, value, key);
            } catch (Exception e) {
                CCLogger.error(TAG, "deserializeResult", String.format("Couldn't set property %s.%s with value(%s) %s ... moving on ...", iClass.getName(), camelizedKey, value.getClass(), value));
            }
        }
    }

    public static String serializeJSONObject(SyncObject sourceObj, boolean usesRawPropertyNames) throws JSONException {
        if (sourceObj == null) {
            return null;
        }

        JSONObject result = null;
        String originalKey = getJSONElementNameForClass(sourceObj.getClass());
        JSONObject jsO = new JSONObject();
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, Class> propNamesAndTypes = (LinkedHashMap) EntityMetadata.
                propertyNamesAndTypesForClass(sourceObj.getClass());
        Object value;
        if (propNamesAndTypes != null) {
            for (String propName : propNamesAndTypes.keySet()) {
                String fieldName = usesRawPropertyNames ? propName : groomFieldName(sourceObj, propName);
                if (fieldName == null || "pk".equals(fieldName)) { // skip the pk column
                    continue;
                }

                value = sourceObj.get(propName);

                if (propNamesAndTypes.get(propName).equals(Boolean.class) && (value != null)) {
                    String temp = (String) value;
                    if (Boolean.parseBoolean(temp) || temp.equalsIgnoreCase("1")) {
                        value = "true";
                    } else {
                        value = "false";
                    }
                }

                jsO.put(fieldName, value);
            }
        }
        result = new JSONObject().put(originalKey, jsO);

        return result.toString();
    }

    public static void setValueForObjectWithColumnName(Object theObject, Object value, String columnName)  {
        if (theObject == null || value == null) {
            CCLogger.warn(TAG, "setValueForObjectWithColumnName", String.format("Unable to set value %s for object %s, but will continue", value, theObject));
            return;
        }

        if (theObject.getClass() != null ) {
            try {
                Method setter = ClassUtility.setterForColumnOnObject(columnName, theObject);
                if (setter != null) { // note that we continue if no setter

                    setter.invoke(theObject, ObjectJSONSerializer.getValueToSet(theObject, value, columnName));
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException | ClassCastException e) {
                CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
            }
        }
    }

    /**
     * Returns the value to set a property on an object
     * specially taking into account that JSONObject may return a special value of JSONObject.NULL.
     * Also, this method takes into account when the column in the JSON is a UTC Date to ensure a Date with a appropriate time zone is returned.
     * @param theObject the object that the value should be set as a property.
     * @param value the value to possibly change.
     * @param columnName the name of the column which value is being set.
     * @return Object a value that should be set as a value for the given property name on the object.
     */
    private static Object getValueToSet(Object theObject, Object value, String columnName) {
        if (JSONObject.NULL.equals(value)) {
            return null;
        }

        Class<Date> aDate = Date.class;

        Class propertyType = EntityMetadata.propertyTypeForClassWithName(((IJSONSerializable) theObject).getClass(), columnName);
        if (aDate.equals(propertyType) && String.class.equals(value.getClass())) {
            String dateString = (String) value;
            if (StringUtility.isNullOrEmpty(dateString)) {
                return value;
            }
            if (usesEventTimeZone(theObject, columnName)) {
                Date parsedDate = DateUtility.stringToDate(dateString, Event.getSelectedEventTimeZone(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss.SSS");

                if (parsedDate == null) {
                    CCLogger.error(TAG, "setValueForObjectWithColumnName", String.format("Error parsing date string to object. theObject = %s, value = %s, columnName = %s.", theObject, value, columnName));
                }
                return parsedDate;
            }
            return DateUtility.stringToDate(dateString);
        } else {
            if (Boolean.class.equals(propertyType)) {
                return Boolean.valueOf(value.toString());
            } else if (Integer.class.equals(propertyType)) {
                return Integer.valueOf(value.toString());
            } else if (Long.class.equals(propertyType)) {
                return Long.valueOf(value.toString());
            } else if (Double.class.equals(propertyType)) {
                return Double.valueOf(value.toString());
            }
        }

        // just to be safe.
        return value;
    }

    private static boolean usesEventTimeZone(Object theObject, String columnName) {
        if (theObject == null || columnName == null) {
            return false;
        }
        if (!(theObject instanceof SyncObject)) {
            return false;
        }
        Set<String> utcCols = ((SyncObject) theObject).propertyNamesForUTCDateColumns();

        boolean usesEventTZ =
                (theObject instanceof ScheduleItem || theObject instanceof Session || theObject instanceof BeaconTrigger) &&
                        (utcCols != null && !utcCols.contains(columnName));
        return usesEventTZ;
    }

    public static String groomFieldName(SyncObject sourceObj, String fieldName) {
        if (sourceObj == null || fieldName == null) {
            return null;
        }

        if (SyncObject.jsonFieldsToExcludeOnSerialize().contains(fieldName)) {
            return null;
        } else {
            return fieldName;
        }
    }

    /**
     * Returns the JSON element name for a given class: its simple name de-camelized with "_" as delimiter.
     *
     * @param aJSONClass the Class of interest
     * @return name the name of the element
     */
    public static String getJSONElementNameForClass(Class<? extends SyncObject> aJSONClass) {

        if (aJSONClass == null) {
            return null;
        }

        String tableName = aJSONClass.getSimpleName();
        String returnName = JSONStringUtility.deCamelizeStringWithDelimiter(tableName, "_");

        return returnName;
    }
}
