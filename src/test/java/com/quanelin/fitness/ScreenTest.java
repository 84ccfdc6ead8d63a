package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;

import com.quanelin.fitness.activities.LoginActivity;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.https.SoapData;

import gymserver.GymServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the gym stand-in for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected GymServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and pointAt can only follow start because the
        // URL exists only afterwards.
        server = GymServer.start(0);
        AppStart.pointAt(server.url());
        // LoginActivity.URL_back is static; clearing it makes loginScreen wait for this test's
        // facility list, not a value left by an earlier test.
        LoginActivity.URL_back = null;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Replies still on their way (a reload a step started) are handled in this test, not
        // posted into the next one's start.
        for (int round = 0; round < 5; round++) {
            boolean waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof SoapData) {
                    // Each join is bounded at 20 s, so a hung call cannot stall the run forever.
                    thread.join(20000);
                    waited = true;
                }
            }
            // Replies posted by the threads just joined run here, inside this test.
            shadowOf(Looper.getMainLooper()).idle();
            if (!waited) {
                break;
            }
        }
        // Stopped only after the calls have drained, so none of them meets a closed port.
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive on SoapData's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // 200 rounds of a 25 ms sleep give the call threads at least 5 s of real time. idleFor
        // also moves the looper's clock by 25 ms a round, so delayed posts up to 5 s come due.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep is what lets the network threads progress; idleFor only moves the
                // looper's clock.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending replies arrive and be handled, for checks that nothing more happens. */
    protected static void settle() {
        // No condition here: 20 rounds, about 0.5 s of real time, after which the caller checks
        // that nothing changed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher screen with its facility list loaded. */
    protected static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // URL_back is set once the facility list has loaded; startServer clears it first.
        waitFor(() -> LoginActivity.URL_back != null);
        return login;
    }

    /** Types the member's sign-in and taps Login; returns the screen it opened. */
    protected static Intent signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Peek leaves the intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs Ann in from the launcher and returns the home screen with its tiles loaded. */
    protected static MainActivity home() {
        return home("ann@example.com", "secret1");
    }

    /** Signs the member in from the launcher and returns the home screen with its tiles loaded. */
    protected static MainActivity home(String user, String password) {
        Intent intent = signIn(loginScreen(), user, password);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The grid's adapter is set once the tiles' data has arrived.
        waitFor(() -> ((GridView) main.findViewById(R.id.simpleGridView)).getAdapter() != null);
        return main;
    }

    /** The screen shown in MainActivity's frame_container. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The message of the latest alert. */
    protected static String alert() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** A day from today (0 today, 1 tomorrow) in the given form. */
    protected static String day(int offset, String form) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so offsets across a month boundary give the
        // right day.
        day.add(Calendar.DATE, offset);
        // Locale.US keeps day and month names such as "EE" in English whatever the device locale,
        // matching the texts the tests expect.
        return new SimpleDateFormat(form, Locale.US).format(day.getTime());
    }

    /** The screen's visible texts, a line each. */
    protected static String texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }
}
