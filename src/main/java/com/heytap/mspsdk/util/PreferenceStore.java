/*
 * Opens the named preferences file once and keeps a single Editor, so put and remove calls chain
 * and collect in that editor until apply writes them asynchronously. getInt reads the preferences
 * directly, so it doesn't see changes that are still waiting for apply.
 */
package com.heytap.mspsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chained writes to one preferences file, kept until apply().
 */
public class PreferenceStore {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public PreferenceStore put(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public PreferenceStore put(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public PreferenceStore remove(String key) {
        editor.remove(key);
        return this;
    }

    public void apply() {
        editor.apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }
}
