/*
 * Loads a server JSON array into one SQLite table; each array element wraps one record as
 * {"<class-name>": {...fields...}}. deserializeAndSaveObjects parses the text twice. The first
 * pass (oidsAffected, then getExistingOids) looks up the local pk already stored for each oid. The
 * second pass hands one parser to successive ObjectDBTransaction batches, which write rows with
 * replace-on-conflict. buildObject keeps only fields that are table columns, so
 * initWithDatabaseTable or the String constructor must run first. affectedRows and exception are
 * shared between the outer object and its batches.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.ContentValuesRecycler;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamingJsonDeserializer {
	
	private final static String TAG = StreamingJsonDeserializer.class.getSimpleName();
	
	String tableName;
	
	/**
	 * buildObject obtains one ContentValues per record from this pool; callers recycle it once its
	 * values have been read or saved.
	 */
	private ContentValuesRecycler recycler;
	
	/**
	 * Stays null until initWithDatabaseTable runs, and buildObject returns null while it is null,
	 * so nothing gets parsed or saved.
	 */
	private List<String> columns;
	
	private JsonFactory jfactory = new JsonFactory();

	private DatabaseQueryHelper databaseQueryHelper;

	/**
	 * Reset at the start of each deserializeAndSaveObjects call; ObjectDBTransaction adds one for
	 * each save that returns a positive result.
	 */
	protected long affectedRows;

	/**
	 * Cleared by every ObjectDBTransaction constructor, so a failure from an earlier batch is not
	 * rethrown for a later one.
	 */
	protected Exception exception;


	public StreamingJsonDeserializer() {
		super();
	}
	
	/**
	 * called at class-instantiation-time.
	 */
	public StreamingJsonDeserializer(String tableName) {
        this.tableName = tableName;
		initWithDatabaseTable(tableName);
	}
	
	public DatabaseQueryHelper getDatabaseQueryHelper() {
		if (databaseQueryHelper == null) {
			databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
		}
		
		return databaseQueryHelper;
	}
	
	public ContentValuesRecycler getContentValuesRecycler() {
		if (recycler == null) {
			recycler = new ContentValuesRecycler();
		}
		
		return recycler;
	}

	/**
	 * Sets the table name and loads the column names of that table.
	 */
	public void initWithDatabaseTable(String tableName) {
		this.tableName = tableName;
		

		columns = columnsForTable(tableName);
	}
	
	/**
	 * Column names come from the cursor of a one-row query, so the table needs no rows. A null
	 * name, a null cursor or a DatabaseException all give an empty list, and with that list
	 * buildObject keeps only "oid".
	 */
	List<String> columnsForTable(String tableName) {
		if (tableName == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
		try {
			cursor = databaseQueryHelper.cursorForRawQuery(String.format("SELECT * FROM %s LIMIT 1", tableName));
			if (cursor == null) {
				return Collections.emptyList();
			}
			return Arrays.asList(cursor.getColumnNames());
		} catch (DatabaseException e) {
			return Collections.emptyList();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads each wrapped record with buildObject and keeps only its oid string. Returns an empty
	 * list if the text is not an array; after an IOException it logs and returns the oids
	 * collected before the error.
	 */
	protected List<String> oidsAffected(String rawJson) {
		
		JsonParser jParser = null;
		List<String> oids = null;
		try {
		    jParser = jfactory.createParser(rawJson);
			
			// check for array
			if (jParser.nextToken() == JsonToken.START_ARRAY) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
						// Steps onto the wrapper's field name, so buildObject's own nextToken
						// lands on the record's opening brace.
						jParser.nextToken();
						ContentValues oidPair = buildObject(jParser, "oid");

						if (oidPair != null) {
							if (oids == null) {
								oids = new ArrayList<String>();
							}
							oids.add(oidPair.getAsString("oid"));
							
							getContentValuesRecycler().recycle(oidPair);
						}
					}
					// skip to end of object
					jParser.nextToken();
				} // end-while

			}
		} catch (IOException e) {
			CCLogger.error(TAG, "oidsAffected: ", "encountered error " + e.getMessage());
		} finally {
			if (jParser != null) {
				try {
					jParser.close();
				} catch (IOException e) {
					// tried the best
				}
			}
		}
		return oids != null ? oids : Collections.<String>emptyList();
	}
	
	/**
	 * Each loop pass runs one ObjectDBTransaction on the same parser, which resumes where the
	 * previous batch stopped. The loop ends once a batch leaves the parser on END_ARRAY. A
	 * SyncException from a batch reaches the caller; an IOException is printed, and the count so
	 * far is returned.
	 */
	public long deserializeAndSaveObjects(String rawJson) throws SyncException,
			DatabaseException
	{
		Map<String, String> oidsToPks = getExistingOids(rawJson);
		affectedRows = 0L;
		JsonParser jParser = null;

		try {
			jParser = jfactory.createParser(rawJson);

			// check for array
			if (jParser.nextToken() == JsonToken.START_ARRAY) {
		        // we want to iterate while not the end array.
		        while (jParser.getCurrentToken() != null && jParser.getCurrentToken() != JsonToken.END_ARRAY) {
		            // A false result means the batch did not complete; the exception field set in
		            // runWithDb tells which failure occurred.
		            if (!getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new ObjectDBTransaction(jParser, oidsToPks))) {
		            	//make sure not a database exception
		            	if(exception != null && exception instanceof SyncException){
		            		throw (SyncException) exception;
		            	}
		            	if (exception instanceof IOException) {
		            		throw (IOException) exception;
		            	}
		            }
				} // end-while

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (jParser != null) {
				try {
					jParser.close();
				} catch (IOException e) {
					// tried the best
				}
			}
		}

		return affectedRows;
	}
	
	/**
	 * Up to 500 oids are looked up in one IN query; longer lists are split into slices of 499.
	 * Example: 1200 oids give ceil(1200/499) = 3 slices, [0,499), [499,998) and [998,1200), with
	 * the last end clamped to the list size. A null cursor returns an empty map, and a
	 * DatabaseException clears what was collected.
	 */
	private Map<String, String> getExistingOids(String rawJson) {
		
		List<String> oids = oidsAffected(rawJson);
		String whereClause = buildWhereClause(oids.size());
		Cursor cursor = null;
		Map<String, String> oidPkMap = null;
		
		try {
			//If less than or equal 500, query the database directly.
			if (oids.size()<=500) {
				cursor = getDatabaseQueryHelper().cursorForQuery(tableName, 
						new String[] { "oid", "pk" }, 
						whereClause, oids
								.toArray(new String[oids.size()]), null, null,
						null, DBContext.DBContextType.EVENT);
				
				if (cursor == null) {
					return Collections.emptyMap();
				}
				
				while (cursor.moveToNext()) {
					if (oidPkMap == null) {
						oidPkMap = new HashMap<String, String>();
					}
					
					String pk = cursor.getString(cursor.getColumnIndex("pk"));
					String oid = cursor.getString(cursor.getColumnIndex("oid"));
					oidPkMap.put(oid, pk);
				}
			} else {
				//If bigger than 500, separate the items to make sure the query wont crash
				String [] oidArray = oids.toArray(new String[oids.size()]);
				
				//The query only takes 499 parameters
				int dumpLength= (int) Math.ceil((float)oids.size()/(float)499);
				
				int startFrom = 0;
				int endAt = 499;
				whereClause = buildWhereClause(499);
				for(int i = 0; i<dumpLength;i++){
					
					if(endAt>oids.size()){
						endAt = oids.size();
					}
	
					try{
						cursor = getDatabaseQueryHelper().cursorForQuery(tableName, 
								new String[] { "oid", "pk" }, 
								whereClause, Arrays.copyOfRange(oidArray, startFrom, endAt),
								null, null,
								null, DBContext.DBContextType.EVENT);
						
						if (cursor == null) {
							return Collections.emptyMap();
						}
						while (cursor.moveToNext()) {
							if (oidPkMap == null) {
								oidPkMap = new HashMap<String, String>();
							}
							
							String pk = cursor.getString(cursor.getColumnIndex("pk"));
							String oid = cursor.getString(cursor.getColumnIndex("oid"));
							oidPkMap.put(oid, pk);
						}
						startFrom += 499;
						endAt += 499;
					}catch(DatabaseException e){
						if (oidPkMap != null) {
							oidPkMap.clear();
						}
					}finally{
						if(cursor!= null){
							cursor.close();
						}
					}
				}
				

			}
		}catch(DatabaseException e){
			if (oidPkMap != null) {
				oidPkMap.clear();
			}
		} finally {
			if(cursor!= null){
				cursor.close();
			}
		}
		return oidPkMap != null ? oidPkMap : Collections.<String, String>emptyMap();
	}
	
	/**
	 * Builds one placeholder per value, so 3 gives "oid IN (?,?,?)"; 0 gives an empty string.
	 */
	String buildWhereClause(int numParams) {
		if (numParams == 0) {
			return "";
		}
		
		StringBuilder whereBuilder = new StringBuilder("oid IN (");
		for (int i = 0; i<numParams; i++) {
			whereBuilder.append("?,");
		}
		// replace last comma with close paren
		return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 1) + ")";
	}
	
	/**
	 * Reads up to 200 wrapped records inside one database transaction. hasVerifiedTableName
	 * belongs to each instance, so the wrapper name of every batch's first record is checked
	 * against tableName.
	 */
	class ObjectDBTransaction extends DBTransaction {
		
		JsonParser jParser;
		Map<String, String> oidPkMap;
		boolean hasVerifiedTableName = false;

		ObjectDBTransaction(JsonParser jParser,  Map<String, String> oidPkMap) {
			this.jParser = jParser;
			this.oidPkMap = oidPkMap;
			exception = null;
		}
		
		/**
		 * Returns true when the loop finishes or the array ends. Returns false after storing an
		 * IOException or SyncException in exception.
		 */
		@Override
		public boolean runWithDb(SQLiteDatabaseHolder db) {
			// max batch size is 200
			final int MAX_BATCH_SIZE = 200;

			try {
				for (int i = 0; i  < MAX_BATCH_SIZE; i++) {
					// END_ARRAY stays the current token, which stops the outer loop in
					// deserializeAndSaveObjects.
					if (jParser.nextToken() == JsonToken.END_ARRAY) {
						return true;
					}
					
					// Every loop pass uses one of the 200 slots, whether or not it reads a record.
					if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
						jParser.nextToken();
						
						if (!hasVerifiedTableName) {
							// A mismatch throws SyncException, failing the whole batch.
							tableNameMatches(jParser.getCurrentName());
							hasVerifiedTableName = true;
						}

						// get the object
						ContentValues keys = buildObject(jParser, "oid");
						
						if (keys != null) {

							// A record whose oid already exists locally gets that row's pk before
							// the replace-on-conflict insert.
							insertMatchingPk(oidPkMap, keys);

							keys.put("updated_by", "S");
							// save the object
							if (saveObject(keys) > 0L) {
								affectedRows += 1L;
							}
							getContentValuesRecycler().recycle(keys);
						
							// skip to end of object
							jParser.nextToken();
						}
					} else {
						// pull the array tokens one by one
						jParser.nextToken();
					}
				} // end-for

			} catch (IOException|SyncException e) {
				e.printStackTrace();
				exception = e;
				return false;
			}

			return true;
		}


	}

	/**
	 * The dashed wrapper name is converted to camel case and mapped to a table name; any name
	 * passes while tableName is null.
	 */
	protected void tableNameMatches(String className) throws SyncException {
		// transform className (dashed to camel)
		className = StringUtility.toCamelCase(className, false);
		// Set the correct table mapped value for the class name.
		String correctTableName = EntityMetadata.tableNameForClassName(className);
		if (tableName != null && !correctTableName.equals(tableName))
		{
			throw new SyncException(String.format("unexpected table name %s found where %s was expected.  Class name: %s",
						correctTableName, tableName, className));
		}
	}

	private void insertMatchingPk(Map<String, String> existingOids, ContentValues values) {
		if (existingOids.containsKey(values.getAsString("oid"))) {
			String matchingPk = existingOids.get(values.getAsString("oid"));
			values.put("pk", matchingPk);
		}
	}

	public long saveObject(ContentValues contentValues) {
		// use insertWithOnConflict method, so that if we get a conflict we replace the existing item.  Always use the
		// updates from the server
		return getDatabaseQueryHelper().insertWithOnConflict(DBContext.DBContextType.EVENT, tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Reads the object that starts at the parser's next token and leaves the parser on its
	 * END_OBJECT. Fields named in anyValue are stored as text whatever their JSON type. Column
	 * fields are stored as null, string, boolean, long or double, following the token type. A
	 * non-column field's scalar value is read and ignored on the next pass, and nested objects or
	 * arrays are passed over with skipChildren. Returns null if columns is null or the next token
	 * is not '{'.
	 */
	private ContentValues buildObject(JsonParser jParser, String... anyValue) throws IOException {
		
		JsonToken initialToken;
		ContentValues cv = null;
		JsonToken expectedEnd;
		
		if (columns == null) {
			return null;
		}
		
		// check for open curly
		if (jParser.nextToken() != JsonToken.START_OBJECT) {
			CCLogger.warn(TAG,  "buildObject: ", "unexpected location = " + jParser.getCurrentToken());
			return null;
		}
		
		cv = getContentValuesRecycler().obtain();
		
		List<String> anyValues = null;
		
		if (anyValue != null) {
			anyValues = Arrays.asList(anyValue);
		}

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			initialToken = jParser.getCurrentToken();
			if (initialToken == JsonToken.FIELD_NAME) {
				String fieldName = jParser.getCurrentName();
				if (anyValues != null && anyValues.contains(fieldName)) {
					jParser.nextToken();
					cv.put(fieldName, jParser.getValueAsString());
				} else if (columns.contains(fieldName)) {
					jParser.nextToken();
					if (jParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						cv.putNull(fieldName);
					} else if (jParser.getCurrentToken() == JsonToken.VALUE_STRING) {
						cv.put(fieldName, jParser.getValueAsString());
					} else if (jParser.getCurrentToken() == JsonToken.VALUE_FALSE ||
							jParser.getCurrentToken() == JsonToken.VALUE_TRUE) {
						cv.put(fieldName, jParser.getValueAsBoolean());
					} else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
						cv.put(fieldName, jParser.getValueAsLong());
					} else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT) {
						cv.put(fieldName, jParser.getValueAsDouble());
					}
				}
			} else {
				if (initialToken == JsonToken.START_ARRAY) {
					expectedEnd = JsonToken.END_ARRAY;
				} else if (initialToken == JsonToken.START_OBJECT) {
					expectedEnd = JsonToken.END_OBJECT;
				} else {
					expectedEnd = null;
				}
				// skip objects and arrays
				if (expectedEnd != null) {
					jParser.skipChildren();
				}
			}
		}
		return cv;
	}

}
