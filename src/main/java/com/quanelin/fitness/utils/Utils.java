package com.quanelin.fitness.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quanelin.fitness.R;

/**
 * Dialogs, toasts and checks shared by the screens that talk to the server.
 */
public class Utils {

    /**
     * A message dialog with an OK button that closes it. It is returned unshown: the caller
     * shows it.
     */
    public static Dialog getAlertDialog(Context context, String message, Handler handler) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
    }

    /** Shows a message dialog with an OK button. */
    public static void getAlertDialog(Context context, String message) {
        getAlertDialog(context, message, new Handler()).show();
    }

    /** Shows and returns a "please wait" dialog for a server call. */
    public static Dialog showDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        // Back cannot close it; the caller must call dismissDialog when the call ends.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Closes a dialog from showDialog; takes null, and may be called from any thread. */
    public static void dismissDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        runOnMain(new Runnable() {
            public void run() {
                // The check makes a second dismiss of the same dialog do nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Shows a toast; may be called from any thread. */
    public static void show_Toast(final Context context, final String message) {
        runOnMain(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNetWorking(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The slide used when a screen opens the next one. */
    public static void animationForward(Activity activity) {
        // Takes effect only right after startActivity or finish, so call it there.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it there; UtilsNew uses it too.
     */
    static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
