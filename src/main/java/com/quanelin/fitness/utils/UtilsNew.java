package com.quanelin.fitness.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

/**
 * The member's stored session (one preferences file for the whole app), and the toast and
 * no-network alert of the home screens.
 */
public class UtilsNew {
    /**
     * Every stored key lives in this one file; renaming it loses the member's stored session.
     */
    private static final String PREFERENCES = "fitness";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPreferenceString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key was never stored.
        return preferences(context).getString(key, defaultValue);
    }

    /** Stores the value and returns it. */
    public static String addPreferenceString(Context context, String key, String value) {
        // apply writes to disk later, but the next read already sees the value.
        preferences(context).edit().putString(key, value).apply();
        return value;
    }

    public static void addPreferenceBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Same as Utils.show_Toast.
     */
    public static void showToast(final Context context, final String message) {
        Utils.runOnMain(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Tells the member there is no network, and offers the system's network settings. */
    public static void showNetworkSettingAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Please check your network settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system's wireless settings; Cancel only closes the alert.
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
