/*
 * Translates between database table names, view names, model class names and per-class property
 * schemas, using static caches that every caller shares. The MdEntity rows loaded by
 * initializeClass fill metadataCache under both their class base name and their table name, so
 * class-to-table and table-to-class lookups read the same map. View-to-table mappings come lazily
 * from MdView rows, property maps come from a fresh instance of each model class, and table names
 * for classes come from their DatabaseTable annotation. invalidateCache empties the view mappings
 * and calls initializeClass, which empties the property and annotation caches and reloads the
 * entity cache.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class EntityMetadata {
	private static final String                                                           TAG = EntityMetadata.class.getSimpleName();
	/**
	 * Filled by tableNameForClass from each class's DatabaseTable annotation.
	 */
	private static final HashMap<Class<? extends IJSONSerializable>, String>              tableNamesForClasses             = new HashMap<Class<? extends IJSONSerializable>, String>();
	/**
	 * Caches the property map each model class reports; callers of propertyNamesAndTypesForClass
	 * get copies, so this map is changed only inside this class.
	 */
	private static final LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<?>>> propertyNamesAndTypesForClasses = new LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<?>>>();
	/**
	 * Maps view name to base table name, loaded lazily from MdView rows; an empty table means not
	 * yet loaded.
	 */
	private static final Hashtable<String, String>                                        tableViewMappings                = new Hashtable<String, String>();
    /**
     * Holds each MdEntity twice, keyed by its model class base name and by its DB table name.
     */
    private static final HashMap<String, MdEntity>                                        metadataCache                    = new HashMap<String, MdEntity>();
    /**
     * Fallback table names for class names that have no MdEntity row, consulted before the view
     * mappings.
     */
    private static final HashMap<String, String>                                          classToTableNameMap              = new HashMap<String, String>();

	static {
        classToTableNameMap.put( "Person", "people" );
        classToTableNameMap.put( "Activity", "activities" );
    }

	public static MdEntity metadataForTableName( String tableName ) {
		return metadataCache.get( tableName );
	}

    public static String modelClassNameForTableName( String tableName ) {
        return relativeClassForTableName( tableName, true );
    }

	/**
	 * Returns null when the table has no metadata; tryDeriving only controls whether that miss is
	 * logged. Derivation from the table name happens only when a metadata row exists but has no
	 * base class name.
	 */
	public static String relativeClassForTableName( String tableName, boolean tryDeriving ) {
		String className = null;
		MdEntity metadata = metadataForTableName( tableName );

		if ( metadata != null ) {
			className = metadata.getModelClassBaseName();
			if ( null == className ) {
				className = deriveClassNameFromTableName( tableName );
			}
		} else {
            if ( tryDeriving ) {
                CCLogger.error( "EntityMetadata:relativeClassForTableName failed to get metadata for " +
                        tableName );
            }
        }

		return className;
	}

    public Class<? extends SyncObject> getModelClassForTableName( String tableName ) {
        return modelClassForTableName( tableName );
    }

    public static Class<? extends SyncObject> modelClassForTableName( String tableName ) {
        return modelClassForTableName( tableName, true );
    }

	public static Class<? extends SyncObject> modelClassForTableName( String tableName, boolean tryDeriving ) {
		String className = relativeClassForTableName( tableName, tryDeriving );

        // A table whose class name resolves to "Activity" is loaded as the Session class instead.
        if( !TextUtils.isEmpty( className) && className.equals("Activity")){
            className = Session.class.getSimpleName();
        }

		// A null result from the lookup makes this method return null.
		Class<?> clazz = ClassUtility.classWithRelativeString( className );
		if ( clazz != null ) {
			return (Class<? extends SyncObject>) clazz;
		}

		return null;
	}

	/**
	 * Converts snake_case plural table names to singular CamelCase: "event_settings" becomes
	 * "EventSettings" after the loop, then the trailing s is dropped to give "EventSetting";
	 * "activities" becomes "Activities", then "ies" is replaced to give "Activity". Null or empty
	 * input returns null.
	 */
	public static String deriveClassNameFromTableName( String tableName ) {
        StringBuilder newName = null;
		if (null != tableName && tableName.length() > 0) {
		    newName = new StringBuilder(tableName);
            int count = 0;
            int tableLength = newName.length();

            // first char must be capital letter
            char ch = newName.charAt( count );
            newName.setCharAt( count, Character.toUpperCase( ch ) );


            // Each underscore is removed and the character that slides into its place is
            // upper-cased; tableLength shrinks with the builder so the loop stays within the
            // current length.
            while(count < tableLength ){
                ch = newName.charAt(count);
                if ( ch == '_' ) {
                    newName.deleteCharAt(count);
                    ch = newName.charAt(count);
                    newName.setCharAt(count, Character.toUpperCase(ch));
                    tableLength--;
                }
                count ++;
            }

            // Singularizes by the last three characters: "ies" becomes "y", otherwise a single
            // trailing s is dropped.
            int length = newName.length();
            char[] dst = new char[3];
            newName.getChars(length - 3, length, dst, 0);
            if("ies".equals(new String( dst ))){
                newName.delete(length - 3, length);
                newName.insert(newName.length(),'y');
            } else if(newName.charAt(length -1) == 's'){
                newName.deleteCharAt(length -1);
            }
		}
		return newName != null ? newName.toString() : null;
	}

	public static MdEntity metadataForClassName( String className ) {
		return metadataCache.get( className );
	}

    /**
     * Tries metadata first, then the fixed map (e.g. "Person" gives "people"); otherwise it
     * appends s to the underscored class name and passes that through the view mappings, which
     * return the guess unchanged when no view matches.
     */
    public static String tableNameForClassName( String className ) {
        final MdEntity metadata = metadataForClassName( className );
        String tableName = null;

        if ( null == metadata ) {
            tableName = classToTableNameMap.get( className );
            if ( TextUtils.isEmpty( tableName ) ) {
                tableName = firstTableNameForViewName(
                        JSONStringUtility.underscoreString( className ) + "s"
                );
            }
        } else {
            tableName = metadata.getDbTableName();
        }

        return tableName;
    }

	/**
	 * Reloads all MdEntity rows from the database into metadataCache; the property and annotation
	 * caches are emptied too, so they are rebuilt on next use.
	 */
	protected static void initializeClass() {
		synchronized ( EntityMetadata.class ) {
			propertyNamesAndTypesForClasses.clear();
            tableNamesForClasses.clear();
            metadataCache.clear();

			List<MdEntity> meta = MdEntity.allObjectsOfClass( MdEntity.class );
			if ( !meta.isEmpty() ) {
				synchronized ( EntityMetadata.class ) {
					for ( MdEntity e : meta ) {
                        metadataCache.put( e.getModelClassBaseName(), e );
                        metadataCache.put( e.getDbTableName(), e );
					}
				}
			}
		}
	}

	/**
	 * Get an ordered Map of property names and classes of property types for object
	 * in our data model. Note that the Map returned is a snapshot containing the
	 * contents of the underlying map at the time of the call. Changes made to the
	 * returned Map are not propagated to the underlying map. Insertion order is
	 * preserved, however.
	 * 
	 * @param modelClass
	 *            A Class that implements the IJSONSerializable that we want
	 *            property information for
	 * @return returns Map<String, Class> a Map where keys are property names and Class
	 *         is a class object representing their type. Will return null if class
	 *         does not have properties to enumerate or if an error occurs.
	 */
	public static LinkedHashMap<String, Class<?>> propertyNamesAndTypesForClass( Class<? extends IJSONSerializable> modelClass ) {
		// On a miss, a throwaway instance is built through the class's no-arg constructor and
		// asked for its properties.
		LinkedHashMap<String, Class<?>> ans = propertyNamesAndTypesForClasses.get( modelClass );

		if ( ans == null ) {
			try {
				IJSONSerializable obj = modelClass.newInstance();

				ans = obj.propertyNamesAndTypes();

				try {
					// A null map isn't cached, so a class with no properties is instantiated again
					// on every call.
					if ( ans != null ) {
						propertyNamesAndTypesForClasses.put( modelClass, ans );
					}
				} catch ( ClassCastException e ) {
				}
			} catch ( IllegalAccessException ex ) {
				CCLogger.error( TAG, "propertyNamesAndTypesForClass", "the default constructor is not visible",
				        ex );
			} catch ( InstantiationException ex ) {
				CCLogger.error( TAG, "propertyNamesAndTypesForClass", "the instance can not be created", ex );
			}
		}

		if ( ans == null ) {
			return null;
		} else {
			// Return a copy of the Map to prevent tampering with the underlying
			// one
			return new LinkedHashMap<String, Class<?>>( ans );
		}
	}

	/**
	 * Get the class of an object for the given property in the given object class
	 * 
	 * @param modelClass
	 *            A Class that implements the IJSONSerializable that we want
	 *            property information for
	 * @param propertyName
	 *            Name of property to get class information for
	 * @return Class the class used for this property
	 */
	public static Class<?> propertyTypeForClassWithName( Class<? extends IJSONSerializable> modelClass, String propertyName ) {
		// Null when the class has no property map or can't be instantiated, and also when the
		// property isn't in the map.
		LinkedHashMap<String, Class<?>> propertyTypes = propertyNamesAndTypesForClass( modelClass );

		if ( propertyTypes == null ) {
            return null;
        } else {
            return propertyTypes.get( propertyName );
        }
	}

    public static String tableNameForClass( Class<? extends SyncObject> clazz ) {
        if ( null == clazz ) {
            return null;
        }

		// The annotation's table name is read once per class and reused until initializeClass
		// clears the cache.
		String tableName = tableNamesForClasses.get( clazz );
		if ( tableName == null ) {
            DatabaseTable annotation = clazz.getAnnotation( DatabaseTable.class );
		    tableName = annotation.tableName();

			if ( tableName != null ) {
				tableNamesForClasses.put( clazz, tableName );
			}
		}

        return tableName;
    }

	/**
	 * firstTableNameForViewName already falls back to its input, so this returns null only for
	 * null input.
	 */
	public static String baseTableNameFor( String viewOrTableName ) {
		String baseTable = firstTableNameForViewName( viewOrTableName );
		return ( null != baseTable ) ? baseTable : viewOrTableName;
	}

	public static String singularDisplayNameForTableName( String tableName ) {
		if ( null == tableName ) {
            return null;
        }
		// Views resolve to their base table, so display names come from the entity the view reads;
		// an unknown table yields an empty string rather than null.
		MdEntity md = metadataForTableName( baseTableNameFor( tableName ) );
		return ( null != md ) ? md.getSingularDisplayName() : "";
	}

	public static String pluralDisplayNameForTableName( String tableName ) {
		if ( null == tableName ) {
            return null;
        }
		MdEntity md = metadataForTableName( baseTableNameFor( tableName ) );
		return ( null != md ) ? md.getPluralDisplayName() : "";
	}

	public static Hashtable<String, String> tableViewMappings() {
		// Emptiness is the only not-loaded signal, so with no MdView rows the query repeats on
		// every call. Filling a local map before putAll keeps the shared table empty if reading
		// the views throws part way.
		if ( tableViewMappings.isEmpty() ) {
			Hashtable<String, String> mappings = new Hashtable<String, String>();

			for ( MdView view : SyncObject.allObjectsOfClass( MdView.class ) ) {
				String table = view.getEntityTableName();
				mappings.put( view.getViewName(), table );
			}

			tableViewMappings.putAll( mappings );
		}

		// Callers get a copy, so changes to it don't reach the cache.
		return new Hashtable<String, String>( tableViewMappings );
	}

	public static String firstTableNameForViewName( String viewName ) {
		if ( null == viewName ) {
			return null;
		}
		Hashtable<String,String> mappings = tableViewMappings();
		String tableName = mappings != null ? mappings.get( viewName ) : null;
		// An unmapped name is returned as given, on the assumption that it is already a table
		// name.
		return tableName != null ? tableName : viewName;
	}

	/**
	 * Clears the view mappings, which initializeClass leaves alone, then reloads the entity
	 * metadata.
	 */
	public static void invalidateCache() {
		tableViewMappings.clear();
        metadataCache.clear();
		initializeClass();
	}
}
