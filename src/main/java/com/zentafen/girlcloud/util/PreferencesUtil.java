/*
 * Reads and writes a few boolean and string settings in one private SharedPreferences file named
 * "user_info", using the key constants declared here. The string settings fall back to fixed
 * defaults when nothing has been stored.
 */
package com.zentafen.girlcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static final String PrintLog = "PrintLog";
    public static final String UserAgree = "user_agree";
    public static final String ShowBarrage = "show_barrage";

    /**
     * SettingSearchTitle and SettingSearchTags are values kept under SearchKey, not keys.
     */
    public static final String SearchKey = "search_key";
    public static final String SettingSearchTitle = "title";
    public static final String SettingSearchTags = "tags";

    /**
     * The three SettingLookStyle constants are values kept under LookStyle.
     */
    public static final String LookStyle = "look_style";
    public static final String SettingLookStyleAll = "all";
    public static final String SettingLookStyleGroup = "group";
    public static final String SettingLookStyleSingle = "single";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply() commits in memory at once and writes to disk in the background.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getUserInfoBoolean(Context context, String key) {
        // A key never stored reads false, so isUserAgree is false until setUserAgree runs.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setUserAgree(Context context) {
        saveBoolean(context, UserAgree, true);
    }

    public static boolean isUserAgree(Context context) {
        return getUserInfoBoolean(context, UserAgree);
    }

    public static String getSearchKey(Context context) {
        // Falls back to SettingSearchTitle until setSearchKey stores a value; getLookStyle
        // likewise falls back to SettingLookStyleAll.
        return getPreferences(context).getString(SearchKey, SettingSearchTitle);
    }

    public static void setSearchKey(Context context, String key) {
        getPreferences(context).edit().putString(SearchKey, key).apply();
    }

    public static String getLookStyle(Context context) {
        return getPreferences(context).getString(LookStyle, SettingLookStyleAll);
    }

    public static void setLookStyle(Context context, String style) {
        getPreferences(context).edit().putString(LookStyle, style).apply();
    }
}
