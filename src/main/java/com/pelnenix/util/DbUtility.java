package com.pelnenix.util;

import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.exception.DatabaseException;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encryption of the app-level databases (those not of an event) kept in the app's database folder.
 */
public final class DbUtility {

    private static final String TAG = DbUtility.class.getSimpleName();

    /**
     * The first bytes of a plain SQLite file.
     */
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

    /**
     * Key store alias of the app database's password (see AppDatabaseOpenHelper).
     */
    private static final String APP_PASSWORD_ALIAS = "app-db-encrypted-password";

    private DbUtility() {
    }

    /**
     * @return the password of the app's databases: the app database's own, or the legacy one if it has none yet
     */
    public static String getAppLevelDatabasePassword() {
        // The legacy password is used when no encrypted password is stored, when its key store key
        // is missing, or when decryption yields an empty result.
        String encryptedPwd = PreferencesHelper.getAppDbEncryptedPassword();
        if (!TextUtils.isEmpty(encryptedPwd)) {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
            if (keyStoreHelper.isKeyExisting(APP_PASSWORD_ALIAS)) {
                String password = keyStoreHelper.decryptData(APP_PASSWORD_ALIAS, encryptedPwd);
                if (!TextUtils.isEmpty(password)) {
                    return password;
                }
            }
        }
        return DatabaseHelper.getLegacyDatabasePassword();
    }

    private static File getDatabaseFile(String dbName) {
        return ApplicationDelegate.getContext().getDatabasePath(dbName);
    }

    /**
     * @return true if the database file exists and is not a plain SQLite file
     */
    public static boolean isDatabaseEncrypted(String dbName) {
        File file = getDatabaseFile(dbName);
        // A missing file, or one shorter than the 16-byte header, counts as not encrypted.
        if (!file.exists() || file.length() < SQLITE_HEADER.length) {
            return false;
        }
        byte[] header = new byte[SQLITE_HEADER.length];
        try (FileInputStream in = new FileInputStream(file)) {
            // A short read is treated as not encrypted and is not retried.
            if (in.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            CCLogger.warn(TAG, "isDatabaseEncrypted", "cannot read " + file + ": " + e.getMessage());
            return false;
        }
        // Any 16-byte start other than the plain header counts as encrypted, so a file holding
        // other data also returns true.
        return !Arrays.equals(header, SQLITE_HEADER);
    }

    /**
     * Rewrites a plain database file as one encrypted with the app-level password. Does nothing if
     * there is no such file.
     *
     * @throws DatabaseException if the database could not be encrypted (the plain file is then kept)
     */
    public static void encryptDatabase(String dbName) throws DatabaseException {
        File file = getDatabaseFile(dbName);
        if (!file.exists()) {
            return;
        }
        // The copy is written in the same folder as the original, so the final rename stays within
        // one folder.
        File encrypted = new File(file.getParentFile(), dbName + ".encrypted");
        // A leftover copy from an earlier failed run is removed first, so the export does not
        // write into an existing database.
        if (encrypted.exists() && !encrypted.delete()) {
            throw new DatabaseException("cannot remove the old " + encrypted);
        }

        SQLiteDatabase plain = null;
        try {
            plain = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null);
            // Single quotes are doubled so that a quote in the password or the path cannot end the
            // SQL string literal.
            String password = getAppLevelDatabasePassword().replace("'", "''");
            plain.execSQL("ATTACH DATABASE '" + encrypted.getPath().replace("'", "''") + "' AS encrypted KEY '" + password + "'");
            // sqlcipher_export copies the schema and data of the open database into the attached
            // one, which is keyed with the attached password.
            plain.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            plain.execSQL("DETACH DATABASE encrypted");
        } catch (RuntimeException e) {
            // A failed export deletes the partial copy and leaves the plain file untouched.
            encrypted.delete();
            throw new DatabaseException("cannot encrypt database " + dbName, e);
        } finally {
            if (plain != null) {
                plain.close();
            }
        }

        // The plain file is replaced only after the export has succeeded and the database has been
        // closed.
        if (!encrypted.renameTo(file)) {
            throw new DatabaseException("cannot replace " + file + " with its encrypted copy");
        }
    }
}
