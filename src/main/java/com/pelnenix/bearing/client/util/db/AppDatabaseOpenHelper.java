/*
 * Gives the app database a fixed name and context type, and keeps its password in the preferences
 * only as text encrypted with a KeyStore key under a fixed alias. Storing the password creates
 * that key, encrypts, then saves; reading needs both the saved text and the key.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.util.KeyStoreHelper;

/**
 * Opens the application database (tumbleweed.sqlite3), copied from the bundled asset on first use.
 * Its password is kept KeyStore-wrapped in the preferences, as the event databases' are.
 */
@Deprecated
public class AppDatabaseOpenHelper extends DatabaseHelper {

    private static final String DB_NAME = "tumbleweed.sqlite3";
    private static final String PASSWORD_ALIAS = "app-db-encrypted-password";

    public AppDatabaseOpenHelper(final Context context) {
        super(context, DB_NAME);
    }

    @Override
    public DBContextType getDBContextType() {
        return DBContextType.APP;
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    protected boolean setDatabasePassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
            // Encryption runs only after the key under the alias is created; if creation fails,
            // nothing is saved.
            if (keyStoreHelper.createKey(PASSWORD_ALIAS)) {
                String encrypted = keyStoreHelper.encryptData(PASSWORD_ALIAS, password);
                // An empty or null encryption result leaves the preferences as they were.
                if (!TextUtils.isEmpty(encrypted)) {
                    PreferencesHelper.setAppDbEncryptedPassword(encrypted);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getDatabasePassword() {
        String encryptedPwd = PreferencesHelper.getAppDbEncryptedPassword();
        if (!TextUtils.isEmpty(encryptedPwd)) {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
            // Without the key the saved text cannot be decrypted, so null is returned.
            if (keyStoreHelper.isKeyExisting(PASSWORD_ALIAS)) {
                return keyStoreHelper.decryptData(PASSWORD_ALIAS, encryptedPwd);
            }
        }
        // Null also when no encrypted password was saved.
        return null;
    }
}
