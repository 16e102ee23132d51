package com.branovan.airfaceclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the "user_info" preferences, the same file the activities write the account,
 * token and user id to.
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "user_info";

    /**
     * The stored string for any key, for example "accessToken", "userId" or
     * "account". A missing key gives "".
     */
    public static String getString(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return spf.getString(key, "");
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences spf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return spf.getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
