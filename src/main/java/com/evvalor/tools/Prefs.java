/*
 * Static access to the default shared preferences through one field.
 */
package com.evvalor.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings over its default shared preferences; init must run first (App.onCreate).
 */
public class Prefs {
    /**
     * Null until init runs, so any getter or setter called earlier throws a NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean containsKey(String key) {
        return prefs.contains(key);
    }

    public static void addIntProperty(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getIntProperty(String key) {
        // A missing key reads as 0, the same as a stored 0; containsKey tells the two apart.
        return prefs.getInt(key, 0);
    }
}
