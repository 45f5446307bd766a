/*
 * Saves user-owned rows from the app or event database to a temp file and later writes them back.
 * saveUserData picks a table list for the context type and keeps only tables that exist. It maps
 * each table to a model class, loads every object and turns each kept object into a JSON string.
 * It then replaces the file with the whole string list, written by Java serialization.
 * restoreUserData reads that list back, rebuilds and saves each object, reports progress from 50
 * percent upward, and deletes the file. Both sides find the file through userDataFile(), so they
 * share one cached path.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.IUserSettingable;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Constants;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMigrationManager {
  private static final String TAG = DataMigrationManager.class.getSimpleName();

  //singleton
  private static volatile DataMigrationManager _instance;

  /**
   * Public and not final, but userDataFile() copies it into the instance cache on first use, so
   * changing it afterwards no longer moves the file.
   */
  public static String USER_DATA_FILENAME = "userDataRestore.tmp";
  protected String         userDataFile;
  /**
   * The order here sets the order of entries in the saved list, and so the order in which objects
   * are saved back on restore.
   */
  protected static final String[] DATA_TABLES_EVENT_DEFAULT_LIST = new String[] {
      "event_settings",
      "themes",
      "bookmarks",
      "compass_items",
      "ratings",
      "contacts",
      "reminders",
      "schedule_items",
      "schedule_item_invitees",
      "notifications",
      "deleted_items"
  };

  protected static final String[] DATA_TABLES_APP_DEFAULT_LIST = new String[] {
      "app_settings",
      "events",
      "users"
  };
  
  // singleton methods
  private DataMigrationManager() {
  }
  
  /**
   * Builds the instance on the first call that finds none and returns the stored one after that.
   */
  public static DataMigrationManager getInstance() {
    if (_instance == null) {
      _instance = new DataMigrationManager();
    }
    return _instance;
  }

  // ---------------------------------------------------------------------------------------------
  // persistence methods
  public String userDataFile() {
    // The temp directory path and the file name are joined as-is, with no separator added between
    // them.
    if (userDataFile == null) {
      userDataFile = FileManager.getTempAbsolutePath() + USER_DATA_FILENAME;
    }
    return userDataFile;
  }

  public String[] userDataTablesForType(DBContextType contextType) {
    // Any context other than APP, null included, gets the event table list.
    return DBContextType.APP == contextType ? DATA_TABLES_APP_DEFAULT_LIST : DATA_TABLES_EVENT_DEFAULT_LIST;
  }

  public boolean databaseRecopyNeeded() {
    // True only while the stored app database version is below 1188.
    return 1188 > PreferencesHelper.getAppDbVersion();
  }
  
  @SuppressWarnings("unchecked")
  public boolean saveUserData(DBContextType contextType) {
    boolean success = false;
    String tableName;
    ArrayList<String> userData = new ArrayList<String>();

    String tables[] = userDataTablesForType(contextType);

    for (int i = 0; i < tables.length; i++) {
      tableName = tables[i];
      // Tables missing from the database are skipped. In the APP context an unlisted name hits
      // continue. In the EVENT context a table with no model class is dropped by the null check
      // below.
      if (tableExists(tableName, contextType)) {
        List<SyncObject> objects = null;
        Class modelClass = null;

        if (DBContextType.EVENT == contextType) {
          modelClass = EntityMetadata.modelClassForTableName(tableName);
        } else {
          if (tableName.equals("app_settings")) {
            modelClass = Constants.CLASS_APP_SETTINGS;
          } else if (tableName.equals("events")) {
            modelClass = Constants.CLASS_EVENTS;
          } else if (tableName.equals("users")) {
            modelClass = Constants.CLASS_USER_PROFILES;
          } else {
            continue;
          }
        }

        if (modelClass != null) {
          objects = SyncObject.allObjectsOfClass(modelClass);

          if (objects != null) {
            synchronized (this) {
              for (SyncObject object : objects) {
                // Only settings whose flag is explicitly false are left out; a null flag counts as
                // a user setting and is kept.
                if (object instanceof AppSetting || object instanceof EventSetting) {
                  Boolean isUserSetting = ((IUserSettingable)object).getIsUserSetting();
                  if (isUserSetting != null && !isUserSetting) {
                    continue;
                  }
                }
                String jsonValue = null;
                try {
                  /* Events need the isDownloaded flag set manually before they are serialized. */
                  if (object instanceof Event) {
                    //TODO: Might be better to move this to the Event class
                    ((Event)object).setIsDownloaded(DatabaseHelper.databaseFileExists(object.getOid()));
                    JSONObject jsonVal = new JSONObject();
                    jsonVal.put(ObjectJSONSerializer.getJSONElementNameForClass(object.getClass()),
                                ((Event)object).toJSON());
                    
                    jsonValue = !(jsonVal instanceof JSONObject) ? jsonVal.toString() : JSONObjectInstrumentation.toString((JSONObject)jsonVal);
                    
                  } else {
                    jsonValue = ObjectJSONSerializer.serializeJSONObject(object, true);
                  }
                  userData.add(jsonValue);
                } catch (JSONException e) {
                  // A failed object is dropped and the rest are still saved; jsonValue is still
                  // null here if the failure came before it was assigned.
                  CCLogger.warn(TAG, "saveUserData", "Error serializing jsonValue: " + jsonValue);
                }
              }
            }
          }
        }
      }
    }
    
    // Any old file is removed even when nothing new will be written. So an empty result leaves no
    // file and returns false, and a later restore then finds nothing to do.
    if (FilesystemUtil.fileExists(userDataFile())) {
      if (!new File(userDataFile()).delete()) {
        CCLogger.error(TAG, "saveUserData", "failed to delete user data file");
      }
    }

    if (!userData.isEmpty()) {
      success = writeUserDataToFile(userData);
    }

    return success;
  }
  
  private boolean tableExists(String tableName, DBContextType contextType) {
    boolean result = false;
    // Asks SQLite's schema table for a table of that name; one or more result rows means it
    // exists.
    String query = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
    List<ContentValues> results = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query, contextType);
    if (results != null && results.size() > 0) {
      result = true;
    }
    return result;
  }

  public void restoreUserData() {
    restoreUserData(null);
  }

  public boolean restoreUserData(ILongRunningProcessDelegate delegate) {
    boolean success = false;
    if (new File(userDataFile()).exists()) {
      ArrayList<String> userData = readUserDataFromFile();
      // A read failure returns false and leaves the file in place for another try.
      if (userData == null) {
        return success;
      }
      JSONObject jsonObj;
      // Restore fills the second half of the progress range. For example, 10 entries give a step
      // of 5, so reports run 50, 55, … 95. An empty list gives an infinite step, but the loop body
      // never runs.
      float percentIncrNum = 50/(float)userData.size();
      for(int i = 0; i < userData.size(); i++) {
        String json = userData.get(i);
        try {
          jsonObj = new JSONObject(json);
          SyncObject userObject = (SyncObject) ObjectJSONSerializer.deserializeJSONObject(jsonObj);
          synchronized (this) {
            /*If this is an Event, we need to set the isDownloaded flag if necessary*/
            if (userObject instanceof Event) {
              //TODO: Might be better to move this to the Event class
              ((Event)userObject).setIsDownloaded(DatabaseHelper.databaseFileExists(userObject.getOid()));
            }
            userObject.save();
          }
        } catch (JSONException | IllegalAccessException | InstantiationException e) {
          CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't create JSON from " + json);
        } catch (Exception e) {
          CCLogger.warn(TAG, "restoreUserData", "restoreUserData: Couldn't save object from " + json);
        }
        if (null != delegate) {
          delegate.processDidUpdateToPercentComplete((int)(percentIncrNum * i) + 50);
      }
      }

      // The file is deleted and true is returned even when some entries failed to restore.
      File tempFile = new File(userDataFile());
      if (!tempFile.delete()) {
        CCLogger.error(TAG, "restoreUserData", "failed to delete file " + tempFile.toString());
      }
      success = true;
    }
    return success;
  }
  
  protected boolean writeUserDataToFile(ArrayList<String> userData) {
    boolean success = true;
    
    ObjectOutputStream out          = null;
    OutputStream fos          = null;
    try {
      String path = userDataFile();
      File userDataFile = new File(path);
      // mkdirs() also returns false when the directory already exists, so this message can appear
      // while writing still goes ahead.
      if (!userDataFile.getParentFile().mkdirs()) {
        CCLogger.error(TAG, "writeUserDataToFile", "DataMigrationManager failed to create temp file");
      }
      fos  = new FileOutputStream(userDataFile);
      out = new ObjectOutputStream (fos);
      // The whole list is one serialized object, matching the single readObject call in
      // readUserDataFromFile.
      out.writeObject(userData);
      out.close();
    } catch (IOException e) {
      CCLogger.error(TAG, "writeUserDataToFile", String.format("Error writing user data to file. userData size = %s. Error message = %s", userData != null ? userData.size() : "NULL", e.getLocalizedMessage()), e);
      success = false;
    } finally {
      // Closing again here covers the path where an exception skipped the close inside try; close
      // errors are ignored.
      if(out != null) {
        try {
          out.close();
        }
        catch (Exception ex){}
      }

      if(fos != null) {
        try {
          fos.close();
        }
        catch (Exception ex){}
      }
    }
    return success;
  }
  
  @SuppressWarnings("unchecked")
  protected static <T> T readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    return (T)in.readObject();
  }

  @SuppressWarnings("unchecked")
  protected ArrayList<String> readUserDataFromFile() {
    ObjectInputStream in   = null;
    FileInputStream   fis = null;
    ArrayList<String> userData = null;
    try {
      fis = new FileInputStream(userDataFile());
      in  = new ObjectInputStream(fis);

      userData = (ArrayList<String>)readObject(in);
      in.close();
      fis.close();
    }catch (IOException | ClassNotFoundException e)
    {
      // Any read or class-loading failure yields null, which restoreUserData treats as a failed
      // restore.
      CCLogger.error(TAG, "readUserDataFromFile", String.format("Error reading file. Error message = %s", e.getLocalizedMessage()), e);
      userData = null;
    }
    finally
    {
      if(in != null){
        try{
          in.close();
        }
        catch(Exception ex){}
      }
      if(fis != null){
        try{
          fis.close();
        }
        catch(Exception ex){}
      }
    }
    return userData;
  }
}
