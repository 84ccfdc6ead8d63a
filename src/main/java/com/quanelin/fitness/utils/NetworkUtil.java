/*
 * Reports whether a connected network exists, by delegating to Utils.isNetWorking.
 */
package com.quanelin.fitness.utils;

import android.content.Context;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return Utils.isNetWorking(context);
    }
}
