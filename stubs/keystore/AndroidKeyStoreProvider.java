/*
 * Stand-in for the device's key store (the "AndroidKeyStore" provider of Android, backed by the phone's secure
 * hardware, and the "AndroidOpenSSL" cipher provider), which the JVM that Robolectric runs on does not have. It
 * keeps the RSA key pairs that KeyStoreHelper creates in memory, under their aliases, for the life of the process,
 * and ciphers with the JDK's own RSA. Whatever hosts the app (the tests, the start) installs it with install().
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;

public final class AndroidKeyStoreProvider extends Provider {

    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider(String name) {
        super(name, "1.0", "stand-in for the device's " + name);
    }

    /** Makes the providers available to the app's code, as a device has them, with no key yet (a fresh install). */
    public static synchronized void install() {
        KEYS.clear();
        if (Security.getProvider("AndroidKeyStore") == null) {
            AndroidKeyStoreProvider keyStore = new AndroidKeyStoreProvider("AndroidKeyStore");
            keyStore.put("KeyStore.AndroidKeyStore", Store.class.getName());
            keyStore.put("KeyPairGenerator.RSA", Generator.class.getName());
            Security.addProvider(keyStore);
            AndroidKeyStoreProvider openSsl = new AndroidKeyStoreProvider("AndroidOpenSSL");
            openSsl.put("Cipher.RSA/ECB/PKCS1Padding", Rsa.class.getName());
            Security.addProvider(openSsl);
        }
    }

    /** Generates an RSA key pair and keeps it under the alias of its KeyGenParameterSpec. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private final KeyPairGenerator rsa;

        public Generator() throws Exception {
            rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            rsa.initialize(2048);
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            }
            // Only the alias is taken from the spec, so its key size, purposes and other settings
            // are ignored and the key stays 2048-bit, unlike the Android key store, which
            // generates the key the spec describes.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            rsa.initialize(keysize, random);
        }

        @Override
        public KeyPair generateKeyPair() {
            KeyPair pair = rsa.generateKeyPair();
            KEYS.put(alias, pair);
            return pair;
        }
    }

    /** The key store: the kept pairs, each private key with a certificate that holds its public key. */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair != null ? pair.getPrivate() : null;
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate != null ? new Certificate[]{certificate} : null;
        }

        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair != null ? new KeyCertificate(pair.getPublic()) : null;
        }

        @Override public Date engineGetCreationDate(String alias) {
            // Gives the time of the call rather than when the pair was made, unlike the Android
            // key store, which returns the entry's creation date.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override public int engineSize() {
            return KEYS.size();
        }

        @Override public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> entry : KEYS.entrySet()) {
                if (entry.getValue().getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override public void engineStore(OutputStream stream, char[] password) {
        }

        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** A certificate that only carries its public key, as KeyStoreHelper reads it. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        /**
         * Returns the encoded public key, not an encoded certificate as the Android key store's
         * X.509 certificates give.
         */
        @Override public byte[] getEncoded() {
            return key.getEncoded();
        }

        /**
         * Checks nothing and never throws, unlike an X.509 certificate, whose verify checks its
         * signature against the given key.
         */
        @Override public void verify(PublicKey key) {
        }

        @Override public void verify(PublicKey key, String sigProvider) {
        }

        @Override public String toString() {
            return "certificate of " + key;
        }

        @Override public PublicKey getPublicKey() {
            return key;
        }
    }

    /** RSA/ECB/PKCS1Padding by the JDK's cipher. */
    public static final class Rsa extends CipherSpi {
        private final Cipher cipher;

        public Rsa() throws Exception {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        /** The cipher streams hand no input as null. */
        private static byte[] bytes(byte[] input) {
            return input != null ? input : new byte[0];
        }

        @Override protected void engineSetMode(String mode) {
        }

        @Override protected void engineSetPadding(String padding) {
        }

        @Override protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(bytes(input), inputOffset, inputLen);
        }

        @Override protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(bytes(input), inputOffset, inputLen, output, outputOffset);
        }

        @Override protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(bytes(input), inputOffset, inputLen);
        }

        @Override protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return cipher.doFinal(bytes(input), inputOffset, inputLen, output, outputOffset);
        }
    }
}
