package com.TalviMex.android.examprep.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's single preferences file. Missing values read as "" (String), 0
 * (int and long) and false (boolean). Every call looks the file up through the context it is
 * given, so no context is kept between calls.
 */
public class SharedPrefManager {

    /**
     * Name of the one preferences file that every key of the app lives in.
     */
    public static final String PREF_FILE = "examprep_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        try {
            String value = prefs(context).getString(key, "");
            return value == null ? "" : value;
        } catch (ClassCastException e) {
            // The key holds another type; its text form is returned.
            Object value = prefs(context).getAll().get(key);
            return value == null ? "" : String.valueOf(value);
        }
    }

    public static void setPrefVal(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the text form of value; null is stored as "".
     */
    public static void setPrefVal(Context context, String key, Object value) {
        setPrefVal(context, key, value == null ? "" : String.valueOf(value));
    }

    public static int getIntPrefVal(Context context, String key) {
        try {
            return prefs(context).getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPrefVal(Context context, String key) {
        try {
            return prefs(context).getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void setBooleanPrefVal(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static Long getLongPrefVal(Context context, String key) {
        try {
            return prefs(context).getLong(key, 0L);
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    public static void setLongPrefVal(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean containkey(Context context, String key) {
        return prefs(context).contains(key);
    }
}
