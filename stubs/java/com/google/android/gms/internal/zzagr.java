/*
 * Stand-in for the play-services internal helper the app calls (play-services is not served here):
 * runOnUiThread posts the task to the main looper.
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzagr {
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
