package com.pelnenix.net.objectiveresource;

import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.MdEntity;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods that can be used to convert all C2C objects to concrete sync object objects
 */
public class ClassUtility {

    public final static String TAG = ClassUtility.class.getSimpleName();

    public static List<String> packageSearchPaths = pathsForPackageSearch();

    public static List<String> pathsForPackageSearch() {
        List<String> searchPaths = new ArrayList<String>();
        searchPaths.add("com.pelnenix.bearing.client.global.controller");
        searchPaths.add("com.pelnenix.bearing.client.global.helper");
        searchPaths.add("com.pelnenix.bearing.client.global.service");

        searchPaths.add("com.pelnenix.bearing.client.account");

        searchPaths.add("com.pelnenix.bearing.client.eventdirectory.controller");
        searchPaths.add("com.pelnenix.bearing.client.eventdirectory.event");

        searchPaths.add("com.pelnenix.bearing.client.eventguide.controller");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.myschedule");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.gallery");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.contacts.export");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.myschedule.fragment");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.schedule");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.detail");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.detail.fragment");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.survey");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.map");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.map.list");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.messaging.controller");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.messaging.view.fragment");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.contacts.view.fragment");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.mynotes.view.fragment");

        searchPaths.add("com.pelnenix.bearing.client.model");
        searchPaths.add("com.pelnenix.bearing.client.model.sync");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.traveldata.view.fragment");

        searchPaths.add("com.pelnenix.bearing.client.eventguide.grouprestriction");
        searchPaths.add("com.pelnenix.bearing.client.debug.fragment");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.search");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.list");
        searchPaths.add("com.pelnenix.bearing.client.eventguide.sponsors");


        return searchPaths;
    }

    /**
     * Class object of the class that contains relativeName in one of the package search paths.
     * returns null if no class is found
     */
    public static Class<? extends SyncObject> classWithRelativeString(String relativeName) {
        if(relativeName == null) {
            return null;
        }
        if (relativeName.equals("Activity")) {
            relativeName = Session.class.getSimpleName();
        }
        Class<? extends SyncObject> foundClass = null;
        for(String otherClassPath: packageSearchPaths) {
            String fullClassName;
            if(!relativeName.contains(".class")) {
                fullClassName = otherClassPath + "." + relativeName;
            } else {
                relativeName = relativeName.replaceAll(".class", "");
                fullClassName = otherClassPath + "." + relativeName;
            }
            try {
                foundClass = (Class<? extends SyncObject>) Class.forName(fullClassName);
                if(foundClass != null) {
                    break;
                }
            } catch (ClassNotFoundException e) {
                // not in this package, try the next one
            } catch (ClassCastException e) {
                // class must be a SyncObject subclass
                CCLogger.error(TAG + ":classWithRelativeString could not resolve class name = " + relativeName + " as a SyncObject subclass");
            }
        }

        return foundClass;
    }


    /**
     * returns the full class name string that contains relative name in a package search path
     */
    public static String classFullNameWithRelativeString(String relativeName) {
        Class<? extends SyncObject> foundClass = classWithRelativeString(relativeName);
        return (foundClass != null) ? foundClass.getName() : null;
    }
    
    public static MdEntity metadataFor(String tableName) {
        // quotes are doubled so the name stays a single SQL string literal
        MdEntity entity = SyncObject.findFirstByCriteria(MdEntity.class,
                "db_table_name = '" + String.valueOf(tableName).replace("'", "''") + "'");
        return entity;
    }

    public static String modelClassNameForTableName(String tableName) {
        MdEntity entity = metadataFor(tableName);
        String modelClassBaseName = (entity != null) ? entity.getModelClassBaseName() : null;
        return modelClassBaseName;
    }

    
    /**
     * This method returns the method definition for a setter method corresponding to columnName.
     * The return value can be used to actually call the method on an instance.  If the specified object has no
     * setter that corresponds the column name or if any of the parameters are null the result will be null
     * @param columnName column name, camelized to find the setter
     * @param record the object that contains the property
     * @return the setter method
     */
    public static Method setterForColumnOnObject(String columnName, Object record) {
        if (record == null || columnName == null)
            return null;

        // Get the class corresponding to the object
        Class cls = record.getClass();

        Class propertyType = EntityMetadata.propertyTypeForClassWithName(cls, columnName);
        if (propertyType == null)
            return null;

        // Convert the field name to a camelCased version if it's a C2C field name
        String camledFieldName = JSONStringUtility.camelizeString(columnName);

        String setterName = "set" + Character.toUpperCase(camledFieldName.charAt(0)) + camledFieldName.substring(1);
        Method candidateSetter = null;
        try {
            // The method needs to be public
            candidateSetter = cls.getMethod(setterName, propertyType);
        } catch (NoSuchMethodException e) {
            // if it doesn't exist don't throw.
        }
        
        return candidateSetter;
    }
}
