/*
 * Wraps an RSA key pair held in the Android Keystore under a caller-chosen alias and uses it to
 * encrypt and decrypt strings. The constructor loads the keystore into a field that every method
 * then uses. createKey must run for an alias before encryptData or decryptData. Encryption uses
 * the certificate's public key with PKCS#1 padding and returns Base64 text; decryption
 * Base64-decodes and uses the private key. Failures are logged and come back as false or null
 * rather than as exceptions.
 */
package com.pelnenix.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    private KeyStore keyStore;

    public KeyStoreHelper() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded before any alias lookup; it takes a null
            // parameter since it has no file or password.
            keyStore.load(null);
        } catch (final Exception e) {
            CCLogger.error(TAG, "KeyStoreHelper", "failed to load AndroidKeyStore", e);
        }
    }

    public boolean isKeyExisting(final String alias) {
        boolean existing = false;
        try {
            // A KeyStoreException is logged and reported as "not existing".
            existing = keyStore.containsAlias(alias);
        } catch (final KeyStoreException e) {
            CCLogger.error(TAG, "isKeyExisting", "failed to check key entry", e);
        }
        return existing;
    }

    public boolean createKey(final String alias) {
        try {
            // An existing alias returns true without regenerating, so repeated calls never replace
            // a key.
            if (!isKeyExisting(alias)) {

                final Calendar start = Calendar.getInstance();
                final Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid for 30 years from now.
                end.add(Calendar.YEAR, 30);
                // Allows both encrypt and decrypt; the PKCS#1 padding set here has to match the
                // RSA/ECB/PKCS1Padding transformation used below.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setCertificateNotBefore(start.getTime())
                        .setCertificateNotAfter(end.getTime())
                        .setCertificateSubject(new X500Principal("CN=" + alias))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build();

                // Using the AndroidKeyStore provider stores the generated pair under the alias,
                // which is why the returned pair is discarded.
                final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
            return true;
        } catch (final Exception e) {
            CCLogger.error(TAG, "createKey", "failed to generate key pair in AndroidKeyStore", e);
        }
        return false;
    }

    public void deleteKey(final String alias) {
        // Deleting an absent alias does nothing.
        if (isKeyExisting(alias)) {
            try {
                keyStore.deleteEntry(alias);
            } catch (final KeyStoreException e) {
                CCLogger.error(TAG, "deleteKey", "failed to delete key entry in AndroidKeyStore", e);
            }
        }
    }

    private byte[] encryptData(final String alias, final byte[] data) {
        byte[] encryptedData = null;
        try {
                // An unknown alias gives a null certificate; the resulting exception is caught
                // below and the method returns null.
                final PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                cipherOutputStream.write(data);
                // Closing the cipher stream runs the final cipher step, so the output buffer is
                // only complete after close.
                cipherOutputStream.close();

                encryptedData = outputStream.toByteArray();

        } catch (final Exception e) {
            CCLogger.error(TAG, "encryptData", "failed to encrypt data", e);
        }
        return encryptedData;
    }

    public String encryptData(final String alias, final String text) {
        String enc = null;
        try {
            // A null text or any exception while encoding is logged and returns null; DEFAULT
            // Base64 may insert line breaks, which the DEFAULT decode below accepts.
            enc = Base64.encodeToString(encryptData(alias, text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (final Exception e) {
            CCLogger.error(TAG, "encryptData", "failed to encrypt data", e);
        }
        return enc;
    }

    private byte[] decryptData(final String alias, final byte[] encryptedData) {
        byte[] decryptedData = null;
        try {
                // Keystore keys are fetched without a password.
                final PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
                final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(encryptedData);
                final CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                final ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                // Reads the plaintext one byte at a time into a boxed list, then copies it into a
                // primitive array of the same length.
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte)nextByte);
                }

                decryptedData = new byte[values.size()];
                for(int i = 0; i < decryptedData.length; i++) {
                    decryptedData[i] = values.get(i);
                }

        } catch (final Exception e) {
            CCLogger.error(TAG, "decryptData", "failed to decrypt data", e);
        }
        return decryptedData;
    }

    public String decryptData(final String alias, final String encryptedText) {
        String dec = null;
        final byte[] decryptedData = decryptData(alias, Base64.decode(encryptedText, Base64.DEFAULT));
        // A failed decryption gives null instead of a string.
        if (decryptedData != null) {
            dec = new String(decryptedData, 0, decryptedData.length, StandardCharsets.UTF_8);
        }
        return dec;
    }
}
