/*
 * Reads the photo sort choice kept under one key in the default shared preferences.
 */
package com.velnenor.partyshare.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's saved settings, in its default SharedPreferences
 */
public class Setting {

    public static final String KEY_SORT_ORDER_PHOTO = "sort_order_photo";

    /**
     * 0 newest shared, 1 oldest shared, 2 newest taken, 3 oldest taken; 0 when nothing is saved.
     */
    public static int getSortOrderPhoto(Context context) {
        // The stored int is returned as is, with no range check, so a saved 7 comes back as 7.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_SORT_ORDER_PHOTO, 0);
    }
}
