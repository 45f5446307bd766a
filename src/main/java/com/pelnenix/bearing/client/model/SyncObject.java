package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.DBContext.EventDb;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateFormatterConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is the base class for objects that require persistent storage and syncing to a server.
 */
@DBContext(DBContext.DBContextType.EVENT)
public abstract class SyncObject implements IJSONSerializable
{
    private final static String TAG = SyncObject.class.getSimpleName();

    /**
     * Cache of the context types mapped by class.
     */
    protected static HashMap<Class<? extends IJSONSerializable>, DBContextType> _dbContextTypesAndClasses = new LinkedHashMap<>();

    /**
     * Lazily obtained shared storage manager.
     */
    private static StorageManager storageManager;

    static StorageManager getStorageManager()
    {
        if (storageManager == null)
        {
            storageManager = StorageManager.getInstance();
        }

        return storageManager;
    }

    /**
     * Utility class used to create and parse a specific date format
     */
    private static final SyncDateHelper _dateHelper = new SyncDateHelper();

    /**
     * Object's dataset storage.
     */
    private ContentValues _contentValues;


    /**
     * The type of database context to connect to with this object.
     *
     * @see com.pelnenix.bearing.client.util.db.DBContext
     */
    protected DBContextType _dbContextType;

    /**
     * Construct an empty SyncObject marked as updated by the client.
     */
    public SyncObject()
    {
        initialize(new ContentValues());
        setUpdatedBy("C");
    }

    /**
     * Read this object's values from a Parcel.
     *
     * @param source Parcel from which to read data.
     */
    protected void readFromParcel(Parcel source)
    {
        _contentValues = source.readParcelable(ContentValues.class.getClassLoader());
    }

    /**
     * Create a SyncObject from a parcel.
     *
     * @param in A Parcel containing the values of a given SyncObject.
     */
    public SyncObject(Parcel in)
    {
        initialize((ContentValues) in.readParcelable(null));
    }

    /**
     * Initialize this SyncObject's fields with the given values.
     *
     * @param contentValues A list of data relating to a SyncObject.
     */
    protected void initialize(ContentValues contentValues)
    {
        if (null == contentValues)
        {
            throw new RuntimeException("You must provide a valid ContentValues to initialize a SyncObject.");
        }
        _contentValues = contentValues;
    }

    /**
     * Get the {@link ContentValues} associated with this {@link SyncObject}.  Subclasses should
     * not modify this objects values, they are read only.
     *
     * @return this object's {@link ContentValues}
     */
    protected final ContentValues getContentValues()
    {
        /* These values are not intended to be modified, so don't allow subclasses to do so */
        ContentValues contentValuesClone = new ContentValues();
        contentValuesClone.putAll(_contentValues);
        return contentValuesClone;
    }

    /**
     * Subclasses should use this with caution.  The values set should match the properties returned
     * by {@link SyncObject#propertyNames}
     *
     * @param contentValues   the {@link ContentValues} to set for this {@link SyncObject}.
     */
    @SuppressWarnings("unused")
    protected void setContentValues(ContentValues contentValues)
    {
        this._contentValues = contentValues;
    }

    /**
     * Retrieve the type of context (the DBContext.DBContextType) associated with a particular
     * SyncObject implementation, read from the class's DBContext annotation.
     *
     * @param clazz A class implementing the IJSONSerializable interface
     * @return DBContextType of the current SyncObject, if a value is set
     * @see IJSONSerializable
     */
    public static DBContextType getDBContextTypeForClass(Class<? extends IJSONSerializable> clazz)
    {
        DBContextType dbContextType = _dbContextTypesAndClasses.get(clazz);

        if (null == dbContextType)
        {
            DBContext dbContext = clazz.getAnnotation(DBContext.class);
            dbContextType = dbContext.value();
            if (null != dbContextType)
            {
                _dbContextTypesAndClasses.put(clazz, dbContextType);
            }
        }

        return dbContextType;
    }

    /**
     * @see #getDBContextTypeForClass(Class)
     */
    public DBContextType getDBContextType()
    {
        return getDBContextTypeForClass(getClass());
    }

    /**
     * Returns this {@link SyncObject}'s object id.
     *
     * @return the object id for this object.
     */
    public String getOid()
    {
        return getAsString("oid");
    }

    /**
     * Set this {@link SyncObject}'s object id.
     *
     * @param value the target object id value.
     */
    public void setOid(String value)
    {
        put("oid", value);
    }

    /**
     * Returns this {@link SyncObject}'s local identification number.
     * <p/>
     * WARNING: This is a local reference only, this value is NOT interchangeable between devices.
     *
     * @return the local identification number for this object.
     */
    public long getId()
    {
        return getAsLongPrimitive("pk");
    }

    /**
     * Set this object's local identification number.
     *
     * @param value the target local identification number value.
     */
    public void setId(long value)
    {
        put("pk", value);
    }

    /**
     * The date of creation of the target object.
     *
     * @return the creation date.
     */
    public Date getCreatedAt()
    {
        return getAsUTCDate("created_at");
    }

    /**
     * Set the date of creation of the target object.
     *
     * @param value the target creation date.
     */
    public void setCreatedAt(Date value)
    {
        putUTC("created_at", value);
    }

    /**
     * Retrieve the date of this object's last update.
     *
     * @return the update date.
     */
    public Date getUpdatedAt()
    {
        return getAsUTCDate("updated_at");
    }
    /**
     * Set the date of last update.
     *
     * @param value the update date.
     */
    public void setUpdatedAt(Date value)
    {
        putUTC("updated_at", value);
    }

    /**
     * Retrieve the identification of who last updated this {@link SyncObject}.
     *
     * @return the identification (C=Client)
     */
    public String getUpdatedBy()
    {
        return getAsString("updated_by");
    }
    /**
     * Set the identification of who last updated this {@link SyncObject}.
     *
     * @param value the identifies the target updater
     */
    public void setUpdatedBy(String value)
    {
        put("updated_by", value);
    }

    /**
     * Retrieve the date of the last sync.
     *
     * @return the last sync date.
     */
    public Date getLastSync()
    {
        return getAsUTCDate("last_sync");
    }
    /**
     * Set the date of last sync.
     *
     * @param value the last sync date.
     */
    public void setLastSync(Date value)
    {
        putUTC("last_sync", value);
    }

    /**
     * Return the shared date helper for inheriting classes.
     *
     * @return shared date helper
     */
    protected static SyncDateHelper getDateHelper()
    {
        return _dateHelper;
    }

    //-- Query Methods --

    /**
     * Find the first object of a given type with a matching oid.
     *
     * @param clazz the class (type) to search.
     * @param oid   the object id to match.
     * @return the first item matching the type and oid.
     */
    public static <T extends SyncObject> T findFirstByOid(
            Class<T> clazz,
            String oid)
    {
        return findFirstByOid(clazz, oid, null);
    }

    /**
     * Find the first object of a given type with a matching oid.
     *
     * @param clazz     the class (type) to search.
     * @param oid       the object id to match.
     * @param dbContext an instance of the {@link com.pelnenix.bearing.client.util.db.DBContext}
     *                  object.
     * @return the first item matching the type and oid.
     */
    public static <T extends SyncObject> T findFirstByOid(
            Class<T> clazz,
            String oid,
            com.pelnenix.bearing.client.util.db.DBContext dbContext)
    {
        if (null == oid)
        {
            return null;
        }

        return findFirstByField(clazz, "oid", oid, dbContext);
    }

    /**
     * Find the first object of a given type with a matching field.
     *
     * @param clazz the class (type) to search.
     * @param field the field to match.
     * @param value the value to match.
     * @return the first item matching the type and field match.
     */
    public static <T extends SyncObject> T findFirstByField(
            Class<T> clazz,
            String field,
            String value)
    {
        return findFirstByField(clazz, field, value, null);
    }

    /**
     * Find the first object of a given type with a matching field.
     *
     * @param clazz     the class (type) to search.
     * @param field     the field to match.
     * @param value     the value to match.
     * @param dbContext the DBContext to use in the search.
     * @return the first item matching the type and field match.
     */
    public static <T extends SyncObject> T findFirstByField(
            Class<T> clazz,
            String field,
            String value,
            com.pelnenix.bearing.client.util.db.DBContext dbContext)
    {
        List<T> objects = findByCriteria(
                false,
                clazz,
                dbContext,
                String.format("%s = ?", field),
                new String[]{value},
                null,
                null);
        if (objects.isEmpty())
        {
            return null;
        }
        return objects.get(0);
    }


    /**
     * Finds the first object of a given type. Search criteria can be provided.  Note that an order
     * by clause is not applied, the query can be anywhere within the data set.  It uses LIMIT = 1
     * so it stops at the first find.
     *
     * @param clazz The Class<T> to search.
     * @param criteria the criteria to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @return The first instance matching the search parameters.
     */
    public static <T extends SyncObject> T findFirstByCriteria(
            Class<T> clazz,
            String criteria,
            String... criteriaArgs)
    {
        List<T> objects = SyncObject.findByCriteria(false, clazz, criteria, criteriaArgs, null, "1");
        return !objects.isEmpty()
                ? objects.get(0)
                : null;
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz    the class (type) to search.
     * @param criteria the criteria to search against.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            Class<T> clazz,
            String criteria)
    {
        return SyncObject.findByCriteria(false, clazz, criteria, null, null, null);
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz    the class (type) to search.
     * @param criteria the criteria to search against.
     * @param orderBy  the order by clause to sort the results by.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            Class<T> clazz,
            String criteria,
            String orderBy)
    {
        return SyncObject.findByCriteria(false, clazz, criteria, null, orderBy, null);
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz            the class (type) to search.
     * @param criteria         the criteria to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            Class<T> clazz,
            String criteria,
            String[] criteriaArgs)
    {
        return SyncObject.findByCriteria(false, clazz, criteria, criteriaArgs, null, null);
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz            the class (type) to search.
     * @param criteria         the criteria to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @param orderBy          the order by clause to sort the results by.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            Class<T> clazz,
            String criteria,
            String[] criteriaArgs,
            String orderBy)
    {
        return SyncObject.findByCriteria(false, clazz, criteria, criteriaArgs, orderBy, null);
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz The Class<T> to search.
     * @param field the field to search against
     * @param values The criteria arguments to use in a search.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            Class<T> clazz,
            String field,
            List<String> values)
    {
        if(values != null && values.isEmpty())
        {
            // no value can match
            return new ArrayList<T>();
        }
        StringBuilder strBuilder = new StringBuilder();
        if(values != null && !values.isEmpty())
        {
            strBuilder.append(field);
            strBuilder.append(" in (");
            for(int i=0; i < values.size(); i++)
            {
                strBuilder.append("?,");
            }
            strBuilder.deleteCharAt(strBuilder.length() - 1);
            strBuilder.append(")");
        }
        String[] criteriaArgs = null;
        if(values != null)
        {
            criteriaArgs = new String[values.size()];
        }

        String criteria = strBuilder.toString();
        criteria = StringUtility.isNullOrEmpty(criteria)
                ? null
                : criteria;

        return SyncObject.findByCriteria(false, clazz, criteria, criteriaArgs != null ? values.toArray(criteriaArgs) : null, null, null);
    }

    /**
     * Find all items matching the criteria. The criteria is converted to a SQL expression.
     *
     * @param clazz The Class<T> to search
     * @param distinct Boolean dictating whether to return distinct results or not.
     * @param criteria The criteria to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @param orderBy          the order by clause to sort the results by.
     * @param limit The result limit to place on the search.
     * @return the list of objects matching the criteria.
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            boolean distinct,
            Class<T> clazz,
            String criteria,
            String[] criteriaArgs,
            String orderBy,
            String limit)
    {
        return SyncObject.findByCriteria(
                distinct,
                clazz,
                null,
                criteria,
                criteriaArgs,
                orderBy,
                limit);
    }

    /**
     * Note that any searches using a string filter should use parameters to prevent SQL injection.
     *
     * @param distinct     Boolean dictating whether to return distinct results or not.
     * @param clazz    the class (type) to search.
     * @param dbContext an instance of the DBContext object which represent the db to be used.
     * @param criteria     the criteria to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @param orderBy      the order by clause to sort the results by.
     * @param limit        The result limit to place on the search.
     * @return List<T> a list of SyncObjects of the type T that is extended from SyncObject
     */
    public static <T extends SyncObject> List<T> findByCriteria(
            boolean distinct,
            Class<T> clazz,
            com.pelnenix.bearing.client.util.db.DBContext dbContext,
            String criteria,
            String[] criteriaArgs,
            String orderBy,
            String limit)
    {
        DBContextType dbContextType = SyncObject.getDBContextTypeForClass(clazz);

        try
        {
            if (dbContext instanceof EventDb)
            {
                checkDBAvailability(dbContext);
            }
            else
            {
                checkDBAvailability(dbContextType);
            }
        }
        catch (DatabaseException e)
        {
            if (e.isDbAssert())
            {
                CCLogger.error(TAG, "findByCriteria", e.getMessage(), e, false);
            }
            else
            {
                CCLogger.error(TAG, "findByCriteria", String.format("error = %s, distinct = %s, clazz = %s, criteria = %s, criteriaArgs = %s, orderBy = %s, limit = %s",
                        e.getMessage(),
                        distinct,
                        clazz,
                        criteria,
                        java.util.Arrays.toString(criteriaArgs),
                        orderBy,
                        limit),
                        e,
                        false);
            }
            return java.util.Collections.emptyList();
        }

        String tableName = EntityMetadata.tableNameForClass(clazz);

        if (null == tableName)
        {
            return java.util.Collections.emptyList();
        }

        List<T> arrayList = null;
        Cursor cursor = null;
        try
        {
            if (dbContext instanceof EventDb)
            {
                cursor = StorageManager.getInstance().getDatabaseQueryHelper().query(dbContext, distinct, tableName, null, criteria, criteriaArgs, null, null, orderBy, limit);
            }
            else
            {
                cursor = StorageManager.getInstance().getDatabaseQueryHelper().query(dbContextType, distinct, tableName, null, criteria, criteriaArgs, null, null, orderBy, limit);
            }
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    arrayList = new ArrayList<>();

                    do
                    {
                        arrayList.add(newItem(clazz, cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (DatabaseException de)
        {
            CCLogger.error(TAG, "findByCriteria", String.format(
                            "SyncObject encountered error : %s for parameters - distinct = %s, clazz = %s, criteria = %s, criteriaArgs = %s, orderBy = %s, limit = %s",
                            de.getLocalizedMessage(),
                            distinct,
                            clazz,
                            criteria,
                            java.util.Arrays.toString(criteriaArgs),
                            orderBy,
                            limit),
                    de);
        }
        finally
        {
            if (null != cursor)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    CCLogger.error(TAG, "findByCriteria", "SyncObject encountered error on close", e);
                }
            }
        }

        // return a non-null list
        return (null != arrayList) ? arrayList : Collections.<T>emptyList();
    }

    /**
     * @param clazz       the class (type) to search
     * @param query       raw query string.
     * @param queryParams The criteria arguments to use in a search.
     * @return All objects of Class<T> for this output
     */
    public static <T extends SyncObject> List<T> findByRawQuery(
            Class<T> clazz,
            String query,
            String... queryParams)
    {
        DBContextType dbContextType = SyncObject.getDBContextTypeForClass(clazz);

        try
        {
            checkDBAvailability(dbContextType);
        }
        catch (DatabaseException de)
        {
            CCLogger.error(TAG, "findByRawQuery", String.format("Error - unable to perform query without a selected event. clazz = %s, query = %s",
                    clazz, query), de);
            return java.util.Collections.emptyList();
        }

        //-- Handle table name missing from class --

        String tableName = EntityMetadata.tableNameForClass(clazz);

        if (null == tableName)
        {
            return java.util.Collections.emptyList();
        }

        //-- Prepare temporary storage for resulting objects --

        List<T> arrayList = null;

        //-- Perform the query --

        Cursor cursor = null;
        try
        {
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery(query, queryParams, dbContextType);
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    arrayList = new ArrayList<>();

                    do
                    {
                        arrayList.add(newItem(clazz, cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (DatabaseException de)
        {
            CCLogger.error(TAG, "findByRawQuery", String.format("SyncObject encountered error : %s for parameters - clazz = %s, query = %s",
                    de.getLocalizedMessage(), clazz, query),
                    de);
        }
        finally
        {
            if (null != cursor)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    CCLogger.error(TAG, "findByRawQuery", String.format("SyncObject encountered error : %s for parameters - clazz = %s, query = %s",
                            e.getLocalizedMessage(), clazz, query),
                            e);
                }
            }
        }

        // return a non-null list
        return (null != arrayList) ? arrayList : Collections.<T>emptyList();
    }

    /**
     * Retrieve all the {@link SyncObject}-inheriting class objects of a given type.
     *
     * @param clazz     the class (type) to search.
     * @param dbContext an instance of the DBContext object which represent the db to be used.
     * @return list of objects contained in the db for the target type.
     */
    public static <T extends SyncObject> List<T> allObjectsOfClass(Class<T> clazz, com.pelnenix.bearing.client.util.db.DBContext dbContext)
    {
        return findByCriteria(false, clazz, dbContext, null, null, null, null);
    }

    /**
     * Retrieve all the {@link SyncObject}-inheriting class objects of a given type.
     *
     * @param clazz the class (type) to search.
     * @return list of objects contained in the db for the target type.
     */
    public static <T extends SyncObject> List<T> allObjectsOfClass(Class<T> clazz)
    {
        return findByCriteria(clazz,null);
    }

    /**
     * Create a new {@link SyncObject}-inheriting Object from the current row of a cursor.
     *
     * @param clazz  the class (type) to instantiate.
     * @param cursor the cursor to use in the instantiation.
     * @return new item instantiated and initialized with given data.
     */
    public static <T extends SyncObject> T newItem(Class<T> clazz, Cursor cursor)
    {
        ContentValues data = new ContentValues();
        DatabaseQueryHelper.cursorRowToContentValues(cursor, data);

        return newItem(clazz, data);
    }

    /**
     * Create a new {@link SyncObject}-inheriting Object using a key-to-value data map.
     *
     * @param clazz the class (type) to instantiate.
     * @param data  the keyed data for the object.
     * @return new item instantiated and initialized with given data.
     */
    private static <T extends SyncObject> T newItem(Class<T> clazz, ContentValues data)
    {
        T item = null;
        try
        {
            item = clazz.newInstance();
            item.initialize(data);
        }
        catch (IllegalAccessException e)
        {
            CCLogger.error(TAG, "newItem", "the default constructor is not visible", e);
        }
        catch (InstantiationException e)
        {
            CCLogger.error(TAG, "newItem", "the instance can not be created", e);
        }

        return item;
    }

    /**
     * Get the count of the records contained in a table for the given class.
     *
     * Locates the tableName from the passed in Class and the corresponding
     * db. If the tablename is found, it queries for <b>count(*)</b> and
     * returns the long value as the first row first column.
     *
     * @param clazz the class (type) to search.
     * @return the total count of objects for this class.
     */
    public static <T extends SyncObject> long getCount(Class<T> clazz)
    {
        return getCount(clazz, null);
    }

    /**
     * Get the count of the records contained in a table for the given class.
     *
     * Locates the tableName from the passed in Class and the corresponding
     * db. If the tablename is found, it queries for <b>count(*)</b> and
     * returns the long value as the first row first column.
     *
     * @param clazz        the class (type) to search.
     * @param criteria     the criteria argument to search against.
     * @param criteriaArgs The criteria arguments to use in a search.
     * @return the total count of objects for this class.
     */
    public static <T extends SyncObject> long getCount(Class<T> clazz, String criteria, String... criteriaArgs)
    {
        long count = 0;
        if (clazz == null)
        {
            return count;
        }

        String tableName = EntityMetadata.tableNameForClass(clazz);

        String countQuery = "select count(*) as row_count from " + tableName;
        if (!TextUtils.isEmpty(criteria))
        {
            countQuery += " where " + criteria;
        }

        List<ContentValues> rows = getStorageManager().getDatabaseQueryHelper().resultsForQuery(countQuery, criteriaArgs, getDBContextTypeForClass(clazz));
        if (rows.size() > 0)
        {
            count = rows.get(0).getAsLong("row_count");
        }

        return count;
    }

    /**
     * Given a DBContext, throw a runtime exception if there is not event oid present (meaning there
     * is no currently selected event object).
     * @param dbContext The DBContext to assess
     */
    private static void checkDBAvailability(
            com.pelnenix.bearing.client.util.db.DBContext dbContext)
    {
         if (null != dbContext && (null == dbContext.getEventOid()))
         {
             throw new DatabaseException("Unable to perform query without a selected event");
         }
    }

    /**
     * Given a DBContextType, throw a DatabaseException if the DBContextType is equal to
     * DBContextType.EVENT and the currently selected event is not found.
     * @param dbContextType The DBContextType to asses
     */
    private static void checkDBAvailability(
            DBContextType dbContextType) throws DatabaseException
    {
        if (DBContextType.EVENT == dbContextType)
        {
            if (null == Event.getSelectedEventJSON())
            {
                DatabaseException de = new DatabaseException("Unable to perform query without a selected event");
                de.setDbAssert(true);
                throw de;
            }
        }
    }

    /**
     * Return a list of all the fields that should not be serialized to json.
     *
     * @return a list of the field names
     */
    protected static List<String> jsonFieldsToExcludeOnSerialize()
    {
        List<String> fieldsToExcludeOnSerialize = new ArrayList<>();
        fieldsToExcludeOnSerialize.add("oid");
        fieldsToExcludeOnSerialize.add("pk");
        fieldsToExcludeOnSerialize.add("created_at");
        fieldsToExcludeOnSerialize.add("updated_at");
        fieldsToExcludeOnSerialize.add("updated_by");

        return fieldsToExcludeOnSerialize;
    }

    //-- Primary Operations --

    /**
     * Save this SyncObject with the current date as update date.
     *
     * @return the result of the save
     * @see #saveWithUpdatedAt
     */
    public long save()
    {
        return saveWithUpdatedAt(new Date());
    }

    /**
     * Save this SyncObject using the given update date.
     *
     * @param updatedDate the update date to use.
     * @return the result of the save
     */
    public long saveWithUpdatedAt(Date updatedDate)
    {
        if ("C".equals(getUpdatedBy()) || null == getUpdatedAt())
        {
            setUpdatedAt(updatedDate);
        }

        //First ensure _pk is set correctly, if _oid is available
        if (0 >= getId() && null != getOid())
        {
            long pk = localPkForOid(getClass(), getOid());
            if (-1 != pk)
            {
                setId(pk);
            }
        }

        //then ensure _oid is set correctly, if _pk is available
        if (0 < getId() && null == getOid())
        {
            setOid(localOidForPk(getClass(), getId()));
        }

        //but still set _oid if it's not available using the _pk
        if (null == getOid())
        {
            setOid(OidGenerator.generateOidString());
        }

        //attempt to update to db
        long result = update();

        if (0 == result)
        {
            //updates did not happen, attempt to insert to db
            if (null == getCreatedAt())
            {
                setCreatedAt(updatedDate);
            }

            //--Insert new object to database--
            result = insert();
        }

        return result;
    }

    /**
     * Persist the object to the device.
     */
    public long insert()
    {
        long retVal = -1;
        try
        {
            retVal = getStorageManager().getDatabaseQueryHelper().insertOrThrow(getDBContextType(),
                    EntityMetadata.tableNameForClass(this.getClass()), "last_sync", _contentValues);
        }
        catch (Exception e)
        {
            CCLogger.error(TAG, "insert", String.format("insert failed. Exception = %s for class = %s",
                    e.getLocalizedMessage(), this.getClass()),
                    e);
        }

        return retVal;
    }


    /**
     * Delete the active object.
     *
     * @return the result id of the delete
     */
    public long delete()
    {
        String oid = getOid();
        if (null != oid)
        {
            return getStorageManager().getDatabaseQueryHelper().delete(
                    getDBContextType(),
                    EntityMetadata.tableNameForClass(getClass()),
                    "oid = ?",
                    new String[]{oid});
        }

        return -1;
    }

    /**
     * Delete list of active objects based on oids.
     *
     * @return the number of objects deleted, -1 on failure.
     */
    public static <T extends SyncObject> long delete(Class<T> clazz, String[] oids)
    {
        DBContextType dbContextType = getDBContext(clazz);
        if (null == dbContextType)
        {
            return -1;
        }

        String tableName = EntityMetadata.tableNameForClass(clazz);
        if (null == tableName)
        {
            return -1;
        }

        String whereClause = null;
        if (null != oids && oids.length > 0)
        {
            StringBuilder whereBuilder = new StringBuilder();
            for (int i = 0; i < oids.length; i++)
            {
                if (i == 0)
                {
                    whereBuilder.append("?");
                }
                else
                {
                    whereBuilder.append(", ?");
                }
            }

            whereClause = String.format("oid in (%s)", whereBuilder.toString());
        }

        return getStorageManager().getDatabaseQueryHelper().delete(dbContextType, tableName, whereClause, oids);
    }

    /**
     * Get the DBContext type using a class.
     *
     * @param clazz the class (type) to get context for.
     * @return the DBContext for the object type, null if event context and no event selected.
     * @see com.pelnenix.bearing.client.util.db.DBContext
     */
    protected static <T extends SyncObject> DBContextType getDBContext(Class<T> clazz)
    {
        DBContextType dbContextType = SyncObject.getDBContextTypeForClass(clazz);
        if (DBContextType.EVENT == dbContextType && null == Event.getSelectedEvent())
        {
            CCLogger.error(TAG, "getDBContext", "unable to get context without a selected event.");
            dbContextType = null;
        }

        return dbContextType;
    }

    /**
     * Update the active object.  The values set in this object will be persisted in the database.
     *
     * @return the {@link SyncObject}-specific result for the update operation.
     */
    public long update()
    {
        long retVal = -1;
        String oid = getOid();
        if (null != oid)
        {
            retVal = getStorageManager().getDatabaseQueryHelper().update(getDBContextType(),
                    EntityMetadata.tableNameForClass(getClass()), _contentValues, "oid = ?", new String[]{oid});
        }

        return retVal;
    }

    /**
     * Update the active object.  The values set in this object will be persisted in the database.
     * Additionally, the oid will be also be updated in the database.
     *
     * @param newOid the new object id.
     * @return the result id of the update
     */
    public long updateWithNewOid(String newOid)
    {
        long retVal = -1;
        String oid = getOid();

        if (null != newOid)
        {
            _contentValues.put("oid", newOid);
        }

        if (null != oid)
        {
            //It should not be possible to actually update an object which does not have
            //an object id, since that is the means for referencing the object in the persistent
            //record.
            retVal = getStorageManager().getDatabaseQueryHelper().update(getDBContextType(),
                    EntityMetadata.tableNameForClass(getClass()), _contentValues, String.format("%s = ?", "oid"), new String[]{oid});
        }

        return retVal;
    }

    /**
     * Determines the local pk ID for the target oid.
     *
     * @param clazz the class (type) to search.
     * @param oid   the object id to match.
     * @return the pk of the first item matching the type and oid, -1 if none found.
     */
    public static long localPkForOid(Class<? extends SyncObject> clazz, String oid)
    {
        SyncObject obj = findFirstByOid(clazz, oid);

        return (null != obj) ? obj.getId() : -1;
    }

    /**
     * Determines the local oid for the target pk.
     *
     * @param clazz the class (type) to search.
     * @param pk    the object pk to match.
     * @return the oid of the first item matching the type and pk, null if none found.
     */
    public static String localOidForPk(Class<? extends SyncObject> clazz, long pk)
    {
        SyncObject obj = findFirstByCriteria(clazz, " pk = " + pk);

        return (null != obj) ? obj.getOid() : null;
    }

    /**
     * Retrieves a specific field by key name.
     *
     * @param key the key name.
     * @return the object value.
     */
    public Object get(String key)
    {
        return _contentValues.get(key);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a List<String>.
     *
     * @param key the key name.
     * @return the List value or an empty list if none found.
     */
    public List<String> getAsList(String key)
    {
        Object data = _contentValues.get(key);
        if (null != data)
        {
            try
            {
                return (List<String>) ObjectJSONSerializer.deserializeJSONObject(new JSONArray((String) data));
            }
            catch (InstantiationException | IllegalAccessException | JSONException e)
            {
                CCLogger.error(TAG, "deserializeJSONObject", "no value in JSONArray at index", e);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Retrieves a specific field by key name and returns the value as a Boolean.
     *
     * @param key the key name.
     * @return the boolean value or false if none found.
     */
    public Boolean getAsBoolean(String key)
    {
        Boolean result = false;
        if (_contentValues.get(key) != null)
        {
            //if the value stored is a single character
            if (_contentValues.get(key).toString().length() == 1)
            {
                //support for 0,1,t,T
                result = _contentValues.getAsString(key) != null && (_contentValues.getAsString(key).equals("1") || _contentValues.getAsString(key).equalsIgnoreCase("t"));
            }
            else
            {
                //do what content values do
                result = _contentValues.getAsBoolean(key);
            }
        }
        return result;
    }

    /**
     * Retrieves a specific field by key name and returns the value as a Double.
     *
     * @param key the key name.
     * @return the Double value or null if none found.
     */
    public Double getAsDouble(String key)
    {
        return _contentValues.getAsDouble(key);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a Integer.
     *
     * @param key the key name.
     * @return the Integer value or null if none found.
     */
    public Integer getAsInteger(String key)
    {
        return _contentValues.getAsInteger(key);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a primitive int.
     *
     * @param key the key name.
     * @return the int value or 0 if none found.
     */
    public int getAsIntPrimitive(String key)
    {
        Integer value = _contentValues.getAsInteger(key);
        //noinspection unboxing.
        return value == null
                ? 0
                : value;
    }

    /**
     * Retrieves a specific field by key name and returns the value as a Long.
     *
     * @param key the key name.
     * @return the Long value or null if none found.
     */
    public Long getAsLong(String key)
    {
        return _contentValues.getAsLong(key);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a primitive long.
     *
     * @param key the key name.
     * @return the long value or 0 if none found.
     */
    public long getAsLongPrimitive(String key)
    {
        Long value = _contentValues.getAsLong(key);
        //noinspection unboxing.
        return value == null
                ? 0L
                : value;
    }

    /**
     * Retrieves a specific field by key name and returns the value as a String.
     *
     * @param key the key name.
     * @return the String value or null if none found.
     */
    public String getAsString(String key)
    {
        return _contentValues.getAsString(key);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a UTC date.
     *
     * @param key the key name.
     * @return the UTC Date value or null if none found.
     */
    public Date getAsUTCDate(String key)
    {
        return getDate(key, DateFormatterConstants.UTC_TZ);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a date in the currently
     * selected event's timezone.
     *
     * @param key the key name.
     * @return the Date value or null if none found.
     */
    public Date getAsEventDate(String key)
    {
        return getDate(key, Event.getSelectedEventTimeZone());
    }

    /**
     * Retrieves a specific field by key name and returns the value as a date in the timezone
     * specified.
     *
     * @param key the key name.
     * @param tz  timezone to convert to (if it can)
     * @return the Date value or null if none found.
     */
    public Date getDateForTimezone(String key, TimeZone tz)
    {
        return getDate(key, tz);
    }

    /**
     * Retrieves a specific field by key name and returns the value as a URL.
     *
     * @param key the key name.
     * @return the url value or null if none found.
     */
    protected String getAsUrl(String key)
    {
        return getAsString(key);
    }

    /**
     * Helper method to convert a database stored Date from string form to native Java Date.
     *
     * @param key      the key of the column value to retrieve.
     * @param timeZone convert to the given timezone.
     * @return the Date representation of the object value.
     */
    protected Date getDate(String key, TimeZone timeZone)
    {
        return SyncDateHelper.getDate(getAsString(key), timeZone);
    }


    //-- Value modifiers --

    /**
     * Stores a specific field by key name with a Boolean value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, Boolean value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, value);
        }
    }

    /**
     * Stores a specific field by key name with a Double value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, Double value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, value);
        }
    }

    /**
     * Stores a specific field by key name with a Integer value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, Integer value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, value);
        }
    }

    /**
     * Stores a specific field by key name with a Long value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, Long value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, value);
        }
    }

    /**
     * Stores a specific field by key name with a String value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, String value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, value);
        }
    }

    /**
     * Stores a specific field by key name with a Date value using UTC timezone.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void putUTC(String key, Date value)
    {
        put(key, value, DateFormatterConstants.UTC_TZ);
    }

    /**
     * Stores a specific field by key name with a Date value using the timezone for the current
     * event.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void putEventTimeZone(String key, Date value)
    {
        put(key, value, Event.getSelectedEventTimeZone());
    }

    /**
     * Stores a specific field by key name with a Date value.
     *
     * @param key   the key name.
     * @param value the value to save.
     */
    public void put(String key, Date value, TimeZone timeZone)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            String dateString = SyncDateHelper.formatForDB(value, timeZone);

            _contentValues.put(key, dateString);
        }
    }

    /**
     * Store a list of String values as its string form.
     *
     * @param key   the key name.
     * @param value a List of String values to persist.
     */
    public void put(String key, List<String> value)
    {
        if (null == value)
        {
            putNull(key);
        }
        else
        {
            _contentValues.put(key, new JSONArray(value).toString());
        }
    }

    /**
     * Stores null for a specific field by key name, if it is a known property.
     *
     * @param key the key name.
     */
    protected void putNull(String key)
    {
        if (this.propertyNames().contains(key))
        {
            _contentValues.putNull(key);
        }
    }

    /**
     * Copies the value from one {@link SyncObject} to another {@link SyncObject}.
     *
     * @param sourceSyncObject source {@link SyncObject} to copy the value from.
     * @param key              key name of the {@link SyncObject}'s value that needs to be copied.
     * @param copyToKey        key name where needs to be copied.
     */
    public void copyDateValueFromSyncObject(SyncObject sourceSyncObject, String key, String copyToKey)
    {
        if (null == sourceSyncObject || null == key || null == copyToKey)
        {
            return;
        }
        Date dateValue = sourceSyncObject.getAsUTCDate(key);

        if (null == dateValue)
        {
            return;
        }

        putUTC(copyToKey, dateValue);
    }

    /**
     * Retrieve a mapping of property names to the corresponding object types (in order starting with
     * "pk" first and <b>does not</b> repeat). This list should also contain inheritors names (and
     * not repeated) since it is used, for example, to know all columns returned in queries of
     * inheriting tables.
     *
     * @return an ordered map (LinkedHashMap) of property names (keys) to the given data type (value).
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> propertyTypesByName = new LinkedHashMap<>();

        propertyTypesByName.put("pk", Integer.class);
        propertyTypesByName.put("oid", String.class);
        propertyTypesByName.put("created_at", Date.class);
        propertyTypesByName.put("updated_at", Date.class);
        propertyTypesByName.put("updated_by", String.class);
        propertyTypesByName.put("last_sync", Date.class);

        return propertyTypesByName;
    }

    public Set<String> propertyNamesForUTCDateColumns()
    {
        Set<String> utcDateColumns = new HashSet<>();
        utcDateColumns.add("created_at");
        utcDateColumns.add("updated_at");
        utcDateColumns.add("last_sync");

        return utcDateColumns;
    }

    //--- Assets ---

    /**
     * Retrieve all the assets belonging to a given type.
     *
     * @return the list of assets for this object.
     */
    public List<Asset> assetsOfType(String assetType)
    {
        String tableName = EntityMetadata.tableNameForClass(this.getClass());

        String whereAssetOscCleanedClause = "";
        List<Asset> assets;

        String whereClause = String.format("%s LIKE ? and %s =? and %s LIKE ?", "entity_table_name",
                "entity_record_oid",
                "asset_type");

        //Sort documents by caption
        if (assetType.equals("DOCUMENT"))
        {
            whereAssetOscCleanedClause = String.format(" ORDER BY %s COLLATE NOCASE ASC", "caption");
        }

        assets = findByCriteria(Asset.class, whereClause + whereAssetOscCleanedClause, new String[]{tableName, getOid(), "%" + assetType + "%"});

        return assets;
    }

    /**
     * Retrieve the first asset found belonging to a given type.
     *
     * @return the asset for this object if found, otherwise null.
     */
    public Asset firstAssetOfType(String assetType)
    {
        String tableName = EntityMetadata.tableNameForClass(getClass());

        String oid = getOid();

        String criteria = " entity_table_name LIKE ? and entity_record_oid = ? and asset_type LIKE ?\t";

        return findFirstByCriteria(Asset.class, criteria, String.valueOf(tableName), String.valueOf(oid), "%" + assetType + "%");
    }

    /**
     * Retrieve the image asset for this object.
     *
     * @return the asset for this object if found, otherwise null.
     */
    public Asset imageMainAsset()
    {
        return firstAssetOfType("IMAGE_MAIN");
    }

    /**
     * Retrieve all of the image detail assets belonging to this object.
     *
     * @return the list of assets for this object.
     */
    public List<Asset> imageDetailAssets()
    {
        return assetsOfType("IMAGE_DETAIL");
    }

    /**
     * Retrieve all of the document assets belonging to this object.
     *
     * @return the list of assets for this object.
     */
    public List<Asset> documentAssets()
    {
        return assetsOfType("DOCUMENT");
    }

    /**
     * Check if the column is a default column that should not be compared
     * @param column The column to query for appropriateness
     * @return Whether the column is ignored in comparisons
     */
    protected boolean isIgnorableColumn(String column)
    {
        return TextUtils.equals(column, "pk")
                || TextUtils.equals(column, "created_at")
                || TextUtils.equals(column, "updated_at")
                || TextUtils.equals(column, "updated_by")
                || TextUtils.equals(column, "last_sync");
    }

    /**
     * Uses the properties associated with this object to determine if an object is equal to
     * another.
     *
     * @param other The object to compare to
     * @return Whether the objects are fundamentally equal or not.
     */
    public boolean sameAs(SyncObject other)
    {
        boolean isEqual = true;
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            isEqual = true;
        }
        else
        {
            //not comparing created or updated dates
            Set<String> propertyNames = propertyNames();

            for (String key : propertyNames)
            {
                // Should not compare these
                if (isIgnorableColumn(key))
                {
                    continue;
                }

                Class<?> valueType = this.propertyType(key);

                //see if attributes match
                if (valueType.equals(Boolean.class))
                {
                    boolean thisBool = this.getAsBoolean(key);
                    boolean otherBool = other.getAsBoolean(key);
                    isEqual = (thisBool == otherBool);
                }
                else
                {
                    String thisString = this.getAsString(key);
                    String otherString = other.getAsString(key);

                    isEqual = !(
                            ((thisString == null) && (otherString != null)) ||
                                    ((thisString != null) && (otherString == null)) ||
                                    ((thisString != null) & (otherString != null)) &&
                                            (otherString.compareTo(thisString) != 0)
                    );
                }

                //if properties don't match, immediately drop out of loop and return false
                if (!isEqual)
                {
                    break;
                }
            }
        }

        return isEqual;
    }

    /**
     * Compare this object to the one contained in the Db to see if there are changes in it.
     *
     * @return whether this object has changed or not
     */
    public boolean hasChanged()
    {
        SyncObject dbVersion = findFirstByOid(this.getClass(), this.getOid());

        return (dbVersion == null) || !this.sameAs(dbVersion);
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(_contentValues, 0);
    }

    //-- Utilities/Misc methods --

    /**
     * Return the formatted key-value pair
     *
     * @param key the key to lookup in the data
     * @return the value found
     */
    protected String getFormattedValue(String key)
    {
        return String.format("%s : %s", key, get(key));
    }

    /**
     * Return the formatted key-value pairs
     *
     * @param keys the keys to lookup in the data
     * @return comma-separated version of the values found
     */
    protected String getFormattedValues(String... keys)
    {
        StringBuilder sb = new StringBuilder();

        for (String key : keys)
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(getFormattedValue(key));
        }

        return sb.toString();
    }

    //-- Conformation methods --

    /**
     * Returns a hash code value of the object to be used by hash based data structures, based on
     * the oid and the context type.
     *
     * @return hash code for the object.
     */
    @Override
    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        result = prime * result + ((getOid() == null) ? 0 : getOid().hashCode());
        result = prime * result + ((_dbContextType == null) ? 0 : _dbContextType.hashCode());

        return result;
    }

    /**
     * Returns the result of comparing the current object with the specified object.
     *
     * @return true if the current object is the same as the object to compare, otherwise false.
     * @see Object#equals
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        boolean retVal = false;
        if (getOid() == null)
        {
            return retVal;
        }

        SyncObject other = (SyncObject) obj;
        retVal = true;

        if (!getOid().equals(other.getOid()))
        {
            retVal = false;
        }
        if (_dbContextType != other._dbContextType)
        {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Collect the parcelables that are instances of the given class.
     *
     * @param parcelables the parcelables to filter
     * @param klass       the class to keep
     * @param <T>         the type of the kept objects
     * @return the list of matching objects
     */
    public static <T> List<T> restoreObjectFromParcelableArray(Parcelable[] parcelables, Class<T> klass)
    {
        List<T> objectList = new ArrayList<>(parcelables.length);

        for (Parcelable p : parcelables)
        {
            if (klass.isInstance(p))
            {
                objectList.add((T) p);
            }
        }

        return objectList;
    }

}
