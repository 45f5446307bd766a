/*
 * Exposes the game tables of GameDatabaseHelper through content URIs: "game/<table>/" for a whole
 * table, "game/<table>/<row>" for one row, and "game/update/<table>/" for the player and player
 * progress tables. Each CRUD method takes the same path. It resolves the table from the URI with
 * getTableName, limits single-row URIs to one rowid with appendIdSelection, and runs the SQL on
 * the writable database. After a change it notifies observers of the URI the caller passed. All of
 * these methods read the static helper set in onCreate, so none can work before onCreate has run.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

/**
 * The matcher codes and helper are static, so every instance of this provider shares the same URI
 * table and database helper.
 */
public class GameContentProvider extends ContentProvider {
    private static final String TAG = GameContentProvider.class.getSimpleName();

    /**
     * Every URI built or matched here uses this authority. A URI with any other authority gets
     * NO_MATCH, and getTableName then throws.
     */
    private static final String AUTHORITY = "com.pelnenix.appEtm9gEc744.game.provider";

    /**
     * Assigned in onCreate and replaced on each call. Every CRUD method dereferences it without a
     * null check.
     */
    private static GameDatabaseHelper database;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static String getBasePath(String tablename) {
        return "game/" + tablename + "/";
    }

    /**
     * In UriMatcher, "#" matches one numeric path segment, so "game/<table>/#" accepts
     * "game/<table>/15" but not a non-numeric id.
     */
    private static String getItemBasePath(String tablename) {
        return getBasePath(tablename) + "#";
    }

    private static String getUpdateBasePath(String tablename) {
        return "game/update/" + tablename + "/";
    }

    /**
     * Collection URI for a table. insert builds its returned row URI by appending the new id to
     * this value.
     */
    public static Uri getUri(String tablename){
        return Uri.parse("content://" + AUTHORITY + "/" + getBasePath(tablename));
    }

    /**
     * Resolves to the same table as getUri, but getType reports a distinct type string for it.
     */
    public static Uri getUpdateUri(String tablename){
        return Uri.parse("content://" + AUTHORITY + "/" + getUpdateBasePath(tablename));
    }

    /**
     * The hundreds digit gives the URI shape (1 for a table, 2 for a single row, 3 for an update
     * path) and the last two digits identify the table.
     */
    private static final int ACHIEVEMENTS = 100;
    private static final int ACHIEVEMENT_ID = 200;

    private static final int CATEGORIES = 101;
    private static final int CATEGORY_ID = 201;

    private static final int GAME_INFO = 102;
    private static final int GAME_INFO_ID = 202;

    private static final int RULE_ACTIONS = 103;
    private static final int RULE_ACTION_ID = 203;

    private static final int PLAYER_PROGRESS = 104;
    private static final int PLAYER_PROGRESS_ID = 204;
    private static final int UPDATE_PLAYER_PROGRESS = 304;

    private static final int PLAYER = 105;
    private static final int PLAYER_ID = 205;
    private static final int UPDATE_PLAYER = 305;

    private static final int PLAYER_ACTIONS = 106;
    private static final int PLAYER_ACTION_ID = 206;

    static {
        // Registers a table path and a row path for every table. Only PLAYER_PROGRESS and PLAYER
        // also get an update path.
        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.ACHIEVEMENTS), ACHIEVEMENTS);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.ACHIEVEMENTS), ACHIEVEMENT_ID);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.CATEGORIES), CATEGORIES);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.CATEGORIES), CATEGORY_ID);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.GAME_INFO), GAME_INFO);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.GAME_INFO), GAME_INFO_ID);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.RULE_ACTIONS), RULE_ACTIONS);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.RULE_ACTIONS), RULE_ACTION_ID);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.PLAYER_PROGRESS), PLAYER_PROGRESS);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.PLAYER_PROGRESS), PLAYER_PROGRESS_ID);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath(GameDatabaseHelper.PLAYER_PROGRESS), UPDATE_PLAYER_PROGRESS);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.PLAYER), PLAYER);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.PLAYER), PLAYER_ID);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath(GameDatabaseHelper.PLAYER), UPDATE_PLAYER);

        uriMatcher.addURI(AUTHORITY, getBasePath(GameDatabaseHelper.PLAYER_ACTIONS), PLAYER_ACTIONS);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GameDatabaseHelper.PLAYER_ACTIONS), PLAYER_ACTION_ID);
    }

    @Override
    public boolean onCreate() {
        // Builds the shared helper from this provider's context. Every later query, insert, update
        // and delete goes through it.
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Runs before any database access, so an unknown URI fails with IllegalArgumentException
        // without opening the database.
        String tablename = getTableName(uri);
        // For a row URI, the rowid condition is prepended to the caller's selection. For table and
        // update URIs, the selection is used unchanged.
        selection = appendIdSelection(uri, selection);

        SQLiteDatabaseHolder db = database.getWritableDatabase();
        Cursor cursor;

        // The cast through Object lets the holder be tested against SQLiteDatabase. When it is
        // one, the call goes through SQLiteInstrumentation; otherwise the holder's own query runs.
        // The other CRUD methods make the same choice.
        if (!((Object) db instanceof SQLiteDatabase)) {
            cursor = db.query(tablename, projection, selection, selectionArgs, null, null, sortOrder);
        }else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, tablename, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Make sure that potential listeners are getting notified
        if (cursor != null) {
            ContentResolver cr = getContentResolver();
            if(cr != null) {
                // Registers the cursor on the request URI, so a later notifyChange on that URI
                // reaches whoever observes the cursor.
                cursor.setNotificationUri(cr, uri);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two update URIs have a type. Table and row URIs that getTableName accepts still
        // get null here.
        switch (uriMatcher.match(uri)){
            case UPDATE_PLAYER : return "playerUpdateType";
            case UPDATE_PLAYER_PROGRESS : return "playerProgressUpdateType";
            default : return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tablename = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        long newID;
        if(!((Object) db instanceof SQLiteDatabase)) {
            newID = db.insert(tablename, null, values);
        }else {
            newID = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tablename, null, values);
        }
        // The insert call gives a negative id on failure. In that case the caller gets Uri.EMPTY
        // and no notification is sent.
        Uri ret = Uri.EMPTY;
        if (newID >= 0) {
            // For newID 42 this is getUri(tablename) with 42 appended as a path segment. The
            // notification, though, goes to the request URI, not to this new row URI.
            ret = ContentUris.withAppendedId(getUri(tablename), newID);
            notifyChange(uri);
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tablename = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        int deleteCount = 0;
        // Unlike update, delete catches any exception from the database call, logs its message,
        // and returns 0 with no notification.
        selection = appendIdSelection(uri, selection);
        try{
            if(!((Object) db instanceof SQLiteDatabase)) {
                deleteCount= db.delete(tablename, selection, selectionArgs);
            }else {
                deleteCount= SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tablename, selection, selectionArgs);
            }
        }catch (Exception e){
            CCLogger.error(TAG, e.getMessage());
        }

        if (deleteCount > 0) {
            notifyChange(uri);
        }
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tablename = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        int updateCount;
        // Exceptions from the update call are not caught and reach the caller.
        selection = appendIdSelection(uri, selection);
        if(!((Object) db instanceof SQLiteDatabase)) {
            updateCount = db.update(tablename, values, selection, selectionArgs);
        }else {
            updateCount = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tablename, values, selection, selectionArgs);
        }

        if (updateCount > 0) {
            notifyChange(uri);
        }
        return updateCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsAdded = 0;
        String tablename = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        // All inserts run in one transaction. insertOrThrow throws on a failed row, which skips
        // setTransactionSuccessful; endTransaction in the finally block then rolls back the whole
        // batch and the exception propagates.
        db.beginTransaction();
        try {
            for (ContentValues map : values) {
                long id;
                if(!((Object) db instanceof SQLiteDatabase)) {
                    id = db.insertOrThrow(tablename, null, map );
                }else{
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tablename, null, map );
                }
                // A negative id stops the loop, and the rows inserted before it are still
                // committed below.
                if (id < 0) {
                    break;
                }
                rowsAdded++;
            }
            if (rowsAdded >= 0) {
                db.setTransactionSuccessful();
                // Observers get one notification per batch rather than one per row.
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return rowsAdded;
    }

    private String getTableName(Uri uri) {
        // Table, row and update codes for the same table all resolve to one table name, so the URI
        // shape only affects the selection and the type.
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS:
                return GameDatabaseHelper.ACHIEVEMENTS;
            case ACHIEVEMENT_ID:
                return GameDatabaseHelper.ACHIEVEMENTS;
            case CATEGORIES:
                return GameDatabaseHelper.CATEGORIES;
            case CATEGORY_ID:
                return GameDatabaseHelper.CATEGORIES;
            case GAME_INFO:
                return GameDatabaseHelper.GAME_INFO;
            case GAME_INFO_ID:
                return GameDatabaseHelper.GAME_INFO;
            case RULE_ACTIONS:
                return GameDatabaseHelper.RULE_ACTIONS;
            case RULE_ACTION_ID:
                return GameDatabaseHelper.RULE_ACTIONS;
            case PLAYER_PROGRESS:
                return GameDatabaseHelper.PLAYER_PROGRESS;
            case PLAYER_PROGRESS_ID:
                return GameDatabaseHelper.PLAYER_PROGRESS;
            case UPDATE_PLAYER_PROGRESS:
                return GameDatabaseHelper.PLAYER_PROGRESS;
            case PLAYER:
                return GameDatabaseHelper.PLAYER;
            case PLAYER_ID:
                return GameDatabaseHelper.PLAYER;
            case UPDATE_PLAYER:
                return GameDatabaseHelper.PLAYER;
            case PLAYER_ACTION_ID:
                return GameDatabaseHelper.PLAYER_ACTIONS;
            case PLAYER_ACTIONS :
                return GameDatabaseHelper.PLAYER_ACTIONS;
            default:
                // Thrown for any URI not registered in the static block, including one from a
                // different authority.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * For "game/<table>/7" with selection "score > 3", this returns "rowid=7 AND (score > 3)". The
     * parentheses keep an OR in the caller's selection from widening the match beyond row 7. A
     * null or empty selection gives just "rowid=7".
     */
    private String appendIdSelection(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENT_ID:
            case CATEGORY_ID:
            case GAME_INFO_ID:
            case RULE_ACTION_ID:
            case PLAYER_PROGRESS_ID:
            case PLAYER_ID:
            case PLAYER_ACTION_ID:
                String idSelection = "rowid=" + ContentUris.parseId(uri);
                return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
            default:
                return selection;
        }
    }

    private ContentResolver getContentResolver() {
        // getContext is null until the provider is attached. Both query and notifyChange then skip
        // notification instead of failing.
        if (getContext() == null) {
            return null;
        }
        return getContext().getContentResolver();
    }

    private void notifyChange(Uri uri) {
        ContentResolver cr = getContentResolver();
        if (cr != null) {
            try {
                // A ConcurrentModificationException from notifying is swallowed, so a write that
                // already succeeded still returns its result to the caller.
                cr.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                //no-op
            }
        }
    }
}
