/*
 * Process-wide wrapper over one private preferences file named "renthouse". init must run before
 * getInstance, which returns null until then; a second init replaces the instance.
 */
package com.alrozo.renthouse.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取，由 BaseApplication 启动时 init
 */
public class SharedPreferencesAccess {

    private static SharedPreferencesAccess instance;
    private final SharedPreferences preferences;

    private SharedPreferencesAccess(Context context) {
        preferences = context.getSharedPreferences("renthouse", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        instance = new SharedPreferencesAccess(context.getApplicationContext());
    }

    public static SharedPreferencesAccess getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; the new value is readable at once through
        // getString.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
