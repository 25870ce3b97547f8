/*
 * Wraps one private SharedPreferences file in a lazily created singleton, with typed getters and
 * setters that commit each write synchronously. Serializable objects are stored by
 * Java-serializing them and saving the Base64 text as a string entry. PrefsChangeListener lets
 * callers register for change callbacks on this file through the wrapper.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yr.gamesdk.utils.ContextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPrefs {
    private SharedPreferences preferences;
    public final static String PREFS_NAME = "YOURUI_GAME";
    public static volatile SharedPrefs instance;

    private SharedPrefs() {
        preferences = ContextUtil.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * commit() writes to disk before returning, so it blocks the calling thread; its boolean
     * result is ignored here and in the other setters.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }



    /**
     * When the key is absent, the empty default decodes to zero bytes and the ObjectInputStream
     * constructor throws while reading its header, so null is returned. Any other decode or class
     * failure also yields null.
     */
    public Object getObject(String key) {
        Object obj = null;
        try {
            byte[] bytes = Base64.decode(SharedPrefs.getInstance().getString(key, ""), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * An object that is not Serializable makes writeObject throw NotSerializableException, an
     * IOException, so the catch runs and nothing is stored.
     */
    public void putObject(String key, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String str = new String(android.util.Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            SharedPrefs.getInstance().putString(key, str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void registerListener(PrefsChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(PrefsChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Empty subinterface, so callers depend on this wrapper's type; any instance is still a plain
     * SharedPreferences change listener.
     */
    public static interface PrefsChangeListener extends SharedPreferences.OnSharedPreferenceChangeListener {

    }


}
