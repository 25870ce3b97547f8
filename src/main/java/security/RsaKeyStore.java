/*
 * Holds one RSA key pair for the app as Base64 strings in a private SharedPreferences file and
 * uses it to turn text into Base64 ciphertext and back. encrypt and decrypt read the stored keys
 * on every call, so initKeys must have stored a pair first. Without stored keys, both fall into
 * their catch and return null. MemberStore and OrderStore send their file contents through this
 * singleton.
 */
package security;

import android.content.Context;
import android.content.SharedPreferences;

import app.codec.Base64Util;
import app.crypto.RsaCrypto;

import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.security.KeyPair;

/**
 * RSA密钥存储
 */
public class RsaKeyStore {
    /**
     * Opened once in the constructor from the application context, so ContextUtil must already
     * hold a context when getInstance is first called.
     */
    private SharedPreferences preferences;
    public final static String PREFS_NAME = "r_info";
    public static volatile RsaKeyStore instance;
    private final static String PUBLIC_KEY_ALIAS = "public_key";
    private final static String PRIVATE_KEY_ALIAS = "private_key";

    private RsaKeyStore() {
        preferences = ContextUtil.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads from both constructing
     * one.
     */
    public static RsaKeyStore getInstance() {
        if (instance == null) {
            synchronized (RsaKeyStore.class) {
                if (instance == null) {
                    instance = new RsaKeyStore();
                }
            }
        }
        return instance;
    }


    /*读取公钥*/
    private String getPublicKey() {
        return preferences.getString(publicKeyPrefName(), null);
    }

    /*读取私钥*/
    private String getPrivateKey() {
        return preferences.getString(privateKeyPrefName(), null);
    }

    /*保存公钥*/
    private void savePublicKey(String pKey) {
        SharedPreferences.Editor pEditor = preferences.edit();
        pEditor.putString(publicKeyPrefName(), pKey);
        boolean status = pEditor.commit();
        SDKLoggerUtil.getLogger().i("Add a new public key commit status:" + status);
    }

    /*保存私钥*/
    private void savePrivateKey(String sKey) {
        SharedPreferences.Editor sEditor = preferences.edit();
        sEditor.putString(privateKeyPrefName(), sKey);
        boolean status = sEditor.commit();
        SDKLoggerUtil.getLogger().i("Add a new secret order commit status:" + status);
    }

    /**
     * Entry names are recomputed through Utility.md5hash of the fixed aliases on each call; the
     * save and get methods share these helpers so they address the same entries.
     */
    private String publicKeyPrefName() {
        return Utility.md5hash(PUBLIC_KEY_ALIAS);
    }

    private String privateKeyPrefName() {
        return Utility.md5hash(PRIVATE_KEY_ALIAS);
    }


    /**
     * Encrypts the platform-default bytes of src in chunks with the stored public key and returns
     * Base64; any exception, including a missing key, yields null.
     */
    public String encrypt(String src) {
        try {

            String publicKey = getPublicKey();
            byte[] output = RsaCrypto.encryptLongWithPublicKey(src.getBytes(), Base64Util.decode(publicKey));
            return Base64Util.encode(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse of encrypt: Base64-decodes src, decrypts it with the stored private key and builds
     * the string with the platform default charset, returning null on any exception.
     */
    public String decrypt(String src) {
        try {
            String privateKey = getPrivateKey();
            byte[] input = RsaCrypto.decryptLongWithPrivateKey(Base64Util.decode(src), Base64Util.decode(privateKey));
            return new String(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void initKeys() {
        String privateKey = getPrivateKey();
        String publicKey = getPublicKey();

        // A new 2048-bit pair is generated on every call, but it is stored only when either stored
        // key is missing or empty; existing keys are kept so data encrypted earlier can still be
        // decrypted.
        KeyPair keyPair = RsaCrypto.generateKeyPair(2048);

        if (Utility.isNullOrEmpty(privateKey) || Utility.isNullOrEmpty(publicKey)) {
            byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();
            if (privateKeyBytes != null && privateKeyBytes.length > 0) {
                savePrivateKey(Base64Util.encode(privateKeyBytes));
            }
            byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
            if (publicKeyBytes != null && publicKeyBytes.length > 0) {
                savePublicKey(Base64Util.encode(publicKeyBytes));
            }
        } else {
            SDKLoggerUtil.getLogger().i("Public and private keys already exist and need not be added");
        }
    }
}
