/*
 * Singleton that stores and reads strings in a private preferences file named after the app_name
 * string resource.
 */
package com.zennotec.callernameannoucer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennotec.callernameannoucer.R;

public class SharedPrefs {
    public static String prefName;
    private static SharedPrefs instance;
    private static Context context;

    /**
     * Each call overwrites the shared static context and file name, even when the instance already
     * exists, so the latest call decides which context the methods use.
     */
    public static SharedPrefs getInstance(Context con) {
        context = con;
        prefName = context.getString(R.string.app_name);
        if (instance == null)
            instance = new SharedPrefs();
        return instance;
    }


    public void putString(String key, String val) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }


    /**
     * A missing key, or no context yet, yields the empty string.
     */
    public String getString(String key) {
        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            String result = shared.getString(key, "");
            return result;
        }

        return "";
    }
}
