/*
 * Keeps the signed-in user's ids, session ids, advertising id, order data and a dialog height in
 * the SharedPrefs singleton through static getter and setter pairs. Most string entries are stored
 * under a hash of their key name from keyHash, while the dialog height and replacement order
 * number use plain keys, so readers must go through the same accessor as writers. clearUserData
 * resets the user fields but leaves the advertising id and dialog height as they are.
 */
package storage;

import android.view.ViewGroup;

import com.yr.gamesdk.utils.Utility;

public class UserPrefs {

    private final static String KEY_USER_ID = "user_id";
    private final static String KEY_USER_NAME = "user_name";
    private final static String KEY_USER_SID = "user_sid";
    private final static String KEY_ADVERTISING_ID = "advertisingId";
    private final static String KEY_FB_USER_SID = "fb_user_sid";
    private final static String KEY_FB_USER_ID = "fb_user_id";

    private final static String KEY_ORDER_DATA = "orderData";
    /**
     * The stored key string must stay exactly as written, since changing it would lose values
     * already saved under it.
     */
    private final static String KEY_REPLACEMENT_ORDER_NUM = "replacementOrderMum";
    private final static String KEY_DIALOG_HEIGHT = "dialog_height";

    /**
     * Falls back to the WRAP_CONTENT layout constant rather than a pixel count when no height has
     * been saved.
     */
    public static int getDialogHeight() {
        return SharedPrefs.getInstance().getInt(KEY_DIALOG_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void setDialogHeight(int dialogHeight) {
        SharedPrefs.getInstance().putInt(KEY_DIALOG_HEIGHT, dialogHeight);
    }

    public static void setOrderData(String orderData) {
        SharedPrefs.getInstance().putString(keyHash(KEY_ORDER_DATA), orderData);
    }

    public static void setReplacementOrderNum(int replacementOrderNum) {
        SharedPrefs.getInstance().putInt(KEY_REPLACEMENT_ORDER_NUM, replacementOrderNum);
    }


    /**
     * Returns an empty string when nothing was saved, so an unset value looks the same as one
     * cleared by clearUserData.
     */
    public static String getOrderData() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_ORDER_DATA), "");
    }

    public static int getReplacementOrderNum() {
        return SharedPrefs.getInstance().getInt(KEY_REPLACEMENT_ORDER_NUM, 0);
    }


    public static void setAdvertisingId(String advertisingId) {
        SharedPrefs.getInstance().putString(keyHash(KEY_ADVERTISING_ID), advertisingId);
    }

    public static String getAdvertisingId() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_ADVERTISING_ID), "");
    }

    public static void setFbUserSid(String fb_user_sid) {
        SharedPrefs.getInstance().putString(keyHash(KEY_FB_USER_SID), fb_user_sid);
    }

    public static String getFbUserSid() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_FB_USER_SID), "");
    }


    public static void setUserSid(String user_sid) {
        SharedPrefs.getInstance().putString(keyHash(KEY_USER_SID), user_sid);
    }

    public static String getUserSid() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_USER_SID), "");
    }


    public static void setFbUserId(String fb_user_id) {
        SharedPrefs.getInstance().putString(keyHash(KEY_FB_USER_ID), fb_user_id);
    }

    public static String getFbUserId() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_FB_USER_ID), "");
    }


    public static void setUserId(String user_id) {
        SharedPrefs.getInstance().putString(keyHash(KEY_USER_ID), user_id);
    }

    public static String getUserId() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_USER_ID), "");
    }

    public static void setUserName(String user_Name) {
        SharedPrefs.getInstance().putString(keyHash(KEY_USER_NAME), user_Name);
    }

    public static String getUserName() {
        return SharedPrefs.getInstance().getString(keyHash(KEY_USER_NAME), "");
    }

    /**
     * Only the key name is hashed and the value is stored as given, so any accessor that writes a
     * hashed key must read it back through this same method.
     */
    public static String keyHash(String key) {
        return Utility.md5hash(key);
    }

    /**
     * Writes empty strings and 0 instead of removing entries, so each getter then returns its
     * default.
     */
    public static void clearUserData() {
        UserPrefs.setUserName("");
        UserPrefs.setUserId("");
        UserPrefs.setUserSid("");
        UserPrefs.setOrderData("");
        UserPrefs.setFbUserSid("");
        UserPrefs.setFbUserId("");
        UserPrefs.setReplacementOrderNum(0);
    }
}
