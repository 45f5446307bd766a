package com.pelnenix.bearing.client.util;

import android.content.ContentValues;
import android.util.Base64;

import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data with an AES key per identifier. By default the keys are kept in the event database,
 * in the table {@link #getTableName()} (columns key_name and key, Base64); subclasses may keep them
 * elsewhere by overriding {@link #generateKey(String)}.
 */
public abstract class SecureKey {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    protected StorageManager storageManager;

    /**
     * @return the table the keys are kept in
     */
    protected abstract String getTableName();

    /**
     * @return the key of the identifier, made and kept the first time it is asked for
     */
    protected byte[] generateKey(String uniqueIdentifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (storageManager == null) {
            storageManager = StorageManager.getInstance();
        }
        DatabaseQueryHelper qh = storageManager.getDatabaseQueryHelper();
        String keyName = uniqueIdentifier.replace("'", "''");

        List<ContentValues> rows = qh.resultsForQuery("SELECT key FROM " + getTableName()
                + " WHERE key_name = '" + keyName + "'");
        if (rows != null && !rows.isEmpty() && rows.get(0).getAsString("key") != null) {
            return Base64.decode(rows.get(0).getAsString("key"), Base64.NO_WRAP);
        }

        byte[] key = getEncodedKey(uniqueIdentifier);
        qh.execSQL("INSERT INTO " + getTableName() + " (key_name, key) VALUES ('" + keyName + "', '"
                + Base64.encodeToString(key, Base64.NO_WRAP) + "')");
        return key;
    }

    /**
     * @return a new random 128-bit key, mixed with the identifier
     */
    protected byte[] getEncodedKey(String uniqueIdentifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(random);
        digest.update(uniqueIdentifier.getBytes("UTF-8"));
        return Arrays.copyOf(digest.digest(), 16);
    }

    /**
     * @param mode {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
     * @return a cipher with the identifier's key, or null if there is no key
     */
    protected Cipher getCipher(int mode, String uniqueIdentifier)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException {
        byte[] key = generateKey(uniqueIdentifier);
        if (key == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
