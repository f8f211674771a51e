/*
 * Wraps one private SharedPreferences file with typed getters and setters, one key per value.
 * Every setter stores with apply, and every getter has a default that stands for "not stored yet":
 * null, 0 or true. The rate getters and setters are package-private, so only the rate classes use
 * them, while the data and menu caches are public.
 */
package com.free.radiofm.live.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the station data version, the cached config and category menu, and
 * the rate prompt's dates.
 */
public final class PreferenceHelper {

    /**
     * The tests open this file by name and write the install key directly, so renaming it or its
     * keys breaks them.
     */
    private static final String PREF_FILE_NAME = "radio_pref_file";
    private static final String PREF_KEY_INSTALL_DATE = "rate_install_date";
    private static final String PREF_KEY_REMIND_INTERVAL = "rate_remind_interval";
    private static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "rate_is_agree_show_dialog";
    private static final String PREF_KEY_LIST_MENU = "list_menu_data";
    private static final String PREF_KEY_VERSION = "version_data";
    private static final String PREF_KEY_DATA_FIREBASE = "data_firebase";

    private PreferenceHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setListMenuData(Context context, String json) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPreferences(context).edit().putString(PREF_KEY_LIST_MENU, json).apply();
    }

    public static String getListMenuData(Context context) {
        // null means no menu has been cached.
        return getPreferences(context).getString(PREF_KEY_LIST_MENU, null);
    }

    public static void setVesionData(Context context, int version) {
        getPreferences(context).edit().putInt(PREF_KEY_VERSION, version).apply();
    }

    public static int getVesionData(Context context) {
        // 0 means no data version has been stored.
        return getPreferences(context).getInt(PREF_KEY_VERSION, 0);
    }

    public static void setDataFireBase(Context context, String json) {
        getPreferences(context).edit().putString(PREF_KEY_DATA_FIREBASE, json).apply();
    }

    public static String getDataFireBase(Context context) {
        return getPreferences(context).getString(PREF_KEY_DATA_FIREBASE, null);
    }

    static void setInstallDate(Context context) {
        // Stores the current time in milliseconds, which AppRate compares with the clock.
        getPreferences(context).edit().putLong(PREF_KEY_INSTALL_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * 0 until monitor records the first launch.
     */
    static long getInstallDate(Context context) {
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0);
    }

    /**
     * Records when the user chose "later"; the prompt waits a remind interval from then.
     */
    static void setRemindInterval(Context context) {
        getPreferences(context).edit().putLong(PREF_KEY_REMIND_INTERVAL, System.currentTimeMillis()).apply();
    }

    static long getRemindInterval(Context context) {
        // 0 means "later" was never chosen, so the remind check passes at once.
        return getPreferences(context).getLong(PREF_KEY_REMIND_INTERVAL, 0);
    }

    static void setAgreeShowDialog(Context context, boolean isAgree) {
        getPreferences(context).edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, isAgree).apply();
    }

    static boolean getIsAgreeShowDialog(Context context) {
        // Defaults to true: the prompt is allowed until something stores false.
        return getPreferences(context).getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true);
    }
}
