/*
 * Reads and writes one boolean flag in SharedPreferences under the key flag_Installed.
 */
package com.dravovia.liangjiaju.client.util;

import android.content.SharedPreferences;

/**
 * Utility methods for accessing persisted application preferences
 */
public class Preferences {

    // Constant preferences names
    private static final String PREFERENCE_ALREADY_INSTALLED = "flag_Installed";

    public static boolean setAlreadyRunning(SharedPreferences.Editor edit, Boolean flag_already_installed) {
        // The Boolean is unboxed for putBoolean, so a null flag throws NullPointerException;
        // commit writes synchronously and reports success.
        edit.putBoolean(PREFERENCE_ALREADY_INSTALLED, flag_already_installed);
        return edit.commit();
    }
    public static boolean getAlreadyRunning(SharedPreferences pref) {
        // Returns false until the flag has first been written.
        return pref.getBoolean(PREFERENCE_ALREADY_INSTALLED, false);
    }
}
