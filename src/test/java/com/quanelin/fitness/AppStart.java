package com.quanelin.fitness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.https.Constants;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: runs the manifest's launcher activity under Robolectric (the app's host on
 * this machine), pointed at the gym server given by -Dgym.server, then prints the screen's visible
 * texts and saves it as target/start.png. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Points every server address of the app at the given server (scheme, host and port). */
    static void pointAt(String server) {
        Constants.COMMON_URL = server;
        Constants.BASE_URL1 = server + Constants.BASE_URL;
        Constants.BASE_URL3 = server + Constants.BASE_URL;
        Constants.TRAINER_URL = server + "/externalapp/TrainerInterface.asmx";
    }

    @Test
    public void start() throws Exception {
        // This must run before the activity is built so that its first requests use this server.
        // Without -Dgym.server, the local port 8080 is used.
        pointAt(System.getProperty("gym.server", "http://127.0.0.1:8080"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        String shown = "";
        // The loop ends after 10 unchanged rounds in a row (about 1 s of quiet) or after 100
        // rounds (about 10 s), whichever comes first. Each round sleeps in real time so background
        // work can answer, then runs the main looper's posted work.
        for (int quiet = 0, waited = 0; quiet < 10 && waited < 100; waited++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            String now = texts(root);
            // Any change in the visible text restarts the quiet count.
            quiet = now.equals(shown) ? quiet + 1 : 0;
            shown = now;
        }
        System.out.println(launcher.getSimpleName() + ":\n" + shown);
        // The decor view has its size from setup() above; the bitmap takes the full window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a member sees on the view tree, a line each; an empty field shows its hint. */
    static String texts(View view) {
        // A hidden view and everything under it adds no text.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an empty EditText shows its hint, in brackets. An empty plain TextView adds
            // nothing, not even a blank line.
            boolean hint = text instanceof EditText && text.getText().length() == 0;
            CharSequence shown = hint ? text.getHint() : text.getText();
            return shown == null || shown.length() == 0 ? "" : (hint ? "[" + shown + "]" : shown) + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
