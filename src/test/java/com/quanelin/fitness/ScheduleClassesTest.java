/*
 * Drives the schedule, classes and check-in screens of MainActivity under Robolectric against the
 * GymServer that ScreenTest starts for each test, and checks the rows, buttons, toasts and forms
 * they show. Each test signs in through home(), opens a tile's fragment with open(), then reads
 * its RecyclerView as text through rows() or buttons(). Replies arrive on SoapData threads, so
 * every check after a tap runs inside waitFor or follows settle(). Expected dates are built with
 * day(), so the strings hold on whatever day the tests run. Forms started by a tap are built by
 * hand from the intent the shadow recorded, since Robolectric only records started activities.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.activities.ClassesActivityNew;
import com.quanelin.fitness.activities.JoinWaitingActivityNew;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.fragments.PurchaseServiceFragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 My schedule, J10 classes, J11 check-ins; the data's classes are kept by days from today. */
public class ScheduleClassesTest extends ScreenTest {


    /** Opens a home tile's screen and returns its list. */
    private static RecyclerView open(MainActivity main, int tile, int list) {
        // The tile is a child of the home grid and exists only once the grid has laid out its
        // items, so the click waits for it.
        waitFor(() -> main.findViewById(tile) != null);
        main.findViewById(tile).performClick();
        // A one-element array lets the lambda keep the fragment it found, since a captured local
        // must be effectively final.
        Fragment[] screen = new Fragment[1];
        // Fragment commits run later on the main looper, so the fragment, its view and the list
        // can each still be missing right after the click.
        waitFor(() -> (screen[0] = main.getSupportFragmentManager().findFragmentById(R.id.frame_container)) != null
                && screen[0].getView() != null && screen[0].getView().findViewById(list) != null);
        return (RecyclerView) screen[0].getView().findViewById(list);
    }

    /** The shown rows, a line each, their texts separated by " | ". */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // getChildCount covers only the rows laid out on screen, not every adapter item, so this
        // reports what the user would see.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Newlines between a row's texts become " | ", so a row reading "12:15 PM", a date and
            // "SPIN" comes out as "12:15 PM | date | SPIN".
            rows.append(AppStart.texts(list.getChildAt(i)).trim().replace("\n", " | ")).append('\n');
        }
        // A hidden list gives "" even while it still holds an old day's children, which is how an
        // empty day compares equal to "".
        return list.isShown() ? rows.toString() : "";
    }

    /**
     * Presses the positive button of the latest dialog, so a click that shows an AlertDialog must
     * come first.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Row i of the list, scrolled into view (again, if a reload's new adapter took the list back to the top). */
    private static View row(RecyclerView list, int i) {
        // The scroll is repeated on every round because a reload installs a new adapter and
        // returns the list to the top.
        waitFor(() -> {
            list.scrollToPosition(i);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        // Reached only once waitFor saw a holder; otherwise waitFor has already failed with "timed
        // out".
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The button of each class row: its word, or "-" where it is hidden. */
    private static String buttons(RecyclerView classes) {
        StringBuilder words = new StringBuilder();
        // Walks the adapter's items rather than the laid-out children, so rows below the screen
        // are scrolled into view by row().
        for (int i = 0; i < classes.getAdapter().getItemCount(); i++) {
            TextView button = (TextView) row(classes, i).findViewById(R.id.register);
            // A hidden button yields "-", so six rows whose last button is hidden end in ", -".
            words.append(i > 0 ? ", " : "").append(button.getVisibility() == View.VISIBLE ? button.getText() : "-");
        }
        return words.toString();
    }

    /**
     * Waits for exactly this many items and a shown list; any other count times out.
     */
    private static RecyclerView classes(MainActivity main, int rows) {
        RecyclerView classes = open(main, R.id.classes, R.id.recyclerView_class);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == rows && classes.isShown());
        return classes;
    }

    @Test
    public void myScheduleShowsADayStepsThroughDaysAndUnregisters() {
        MainActivity main = home();
        RecyclerView list = open(main, R.id.view_schedule, R.id.recyclerView);
        View screen = (View) list.getParent();
        TextView date = (TextView) screen.findViewById(R.id.date);
        // The date header uses the long "EE MMM dd, yyyy" form while the rows use "MM/dd/yyyy".
        assertEquals(day(0, "EE MMM dd, yyyy"), date.getText().toString());
        String today = day(0, "MM/dd/yyyy");
        String spin = "12:15 PM | " + today + " | SPIN | 45 minutes of indoor cycling | Leo Park | On the waiting list | Leave waiting list\n";
        // The registered class's live link is built from server.url(), so it matches the running
        // server's address.
        waitFor(() -> rows(list).equals(spin + "06:00 PM | " + today + " | HIIT | Interval training, also streamed live | Sam Reid"
                + " | Registered | " + server.url() + "/live/hiit | Unregister\n"));

        screen.findViewById(R.id.decrement_date).performClick();
        assertEquals(day(-1, "EE MMM dd, yyyy"), date.getText().toString());
        // The previous day holds one attended class, with no action word on the row.
        waitFor(() -> rows(list).equals("07:30 AM | " + day(-1, "MM/dd/yyyy") + " | YOGA | Gentle flow for all levels | Maya Ortiz | Attended\n"));
        screen.findViewById(R.id.increment_date).performClick();
        waitFor(() -> rows(list).startsWith(spin));
        screen.findViewById(R.id.increment_date).performClick();
        assertEquals(day(1, "EE MMM dd, yyyy"), date.getText().toString());
        // settle rather than waitFor, because the expected result is no rows: rows() already gives
        // "" while the list is hidden, before the next day's reply has come.
        settle();
        assertEquals("", rows(list));

        screen.findViewById(R.id.decrement_date).performClick();
        waitFor(() -> rows(list).startsWith(spin));
        // Row 1 is the registered evening class; its unregister button asks first, hence
        // confirm().
        row(list, 1).findViewById(R.id.unregister).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("You are unregistered from Evening HIIT."));
        waitFor(() -> rows(list).equals(spin));
        // After the reload the waiting-list row is the only one left, at index 0; its button
        // leaves the waiting list.
        row(list, 0).findViewById(R.id.unregister).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("You have left the waiting list for Lunch Spin."));
        waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void myScheduleShowsOneDaysRowsWholeAfterTwoQuickTaps() {
        RecyclerView list = open(home(), R.id.view_schedule, R.id.recyclerView);
        View screen = (View) list.getParent();
        waitFor(() -> rows(list).startsWith("12:15 PM"));
        screen.findViewById(R.id.decrement_date).performClick();
        screen.findViewById(R.id.increment_date).performClick();
        // Waiting for the list and then settling lets both days' replies arrive before the rows
        // are read.
        waitFor(list::isShown);
        settle();
        // The two days' replies may come in either order: the list shows one day's rows, unmixed.
        String[] shown = rows(list).split("\n");
        // One row means the previous day won, two means today; a mix of the days fails, with the
        // shown rows as the message.
        assertTrue(rows(list), shown.length == 1 ? shown[0].startsWith("07:30 AM")
                : shown.length == 2 && shown[0].startsWith("12:15 PM") && shown[1].startsWith("06:00 PM"));
    }

    @Test
    public void classesRegisterThroughTheFormAndShowInMySchedule() {
        MainActivity main = home();
        RecyclerView classes = classes(main, 6);
        // The first class shows its free places and a length derived from its time range: 07:30 to
        // 08:30 reads "(60 Min)".
        assertEquals("Morning Yoga | Gentle flow for all levels | 12 of 12 places left | 07:30 AM - 08:30 AM (60 Min) | Maya Ortiz | REGISTER",
                rows(classes).split("\n")[0]);
        row(classes, 0).findViewById(R.id.register).performClick();
        // Register starts ClassesActivityNew; the form is built from that recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ClassesActivityNew form = Robolectric.buildActivity(ClassesActivityNew.class, intent).setup().get();
        Spinner packages = (Spinner) form.findViewById(R.id.service_package_appointment);
        Spinner sessions = (Spinner) form.findViewById(R.id.session_type);
        // Two session types means the form's default package has loaded.
        waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 2);
        assertTrue(texts(form), texts(form).contains("Morning Yoga\nDate\n" + day(0, "MM/dd/yyyy")
                + "\nTime\n07:30 am\nTrainer\nMaya Ortiz\nService package\nUnlimited Monthly\nSession type\nGroup Class\n"));
        // Choosing the second package reloads the session types, which drop to one.
        packages.setSelection(1);
        waitFor(() -> sessions.getAdapter().getCount() == 1);
        ((EditText) form.findViewById(R.id.special_instruction)).setText("Mat by the window");
        form.findViewById(R.id.add_appointment_class).performClick();
        // The toast names the chosen package and session type and repeats the note typed on the
        // form.
        waitFor(() -> ShadowToast.showedToast("You are registered for Morning Yoga on " + day(0, "MM/dd/yyyy")
                + " at 07:30 AM (Yoga 10-Class Pass, Group Class). Your note: Mat by the window"));
        assertTrue(form.isFinishing());
        // The classes list behind the form reloads: the places text becomes "You are registered".
        waitFor(() -> rows(classes).startsWith("Morning Yoga | Gentle flow for all levels | You are registered |"));

        // Back leaves the classes screen so the schedule tile can be opened; the new class sorts
        // first at 07:30.
        main.onBackPressed();
        RecyclerView schedule = open(main, R.id.view_schedule, R.id.recyclerView);
        waitFor(() -> rows(schedule).startsWith("07:30 AM | " + day(0, "MM/dd/yyyy") + " | YOGA | Gentle flow for all levels | Maya Ortiz | Registered | Unregister\n"));
    }

    @Test
    public void classRowActionDecidesRegisterWaitingListUnregisterBuyOrNone() {
        MainActivity main = home();
        RecyclerView classes = classes(main, 6);
        // One word per row: register for an open class, unregister for a booked or waiting-list
        // place, buy a service, join a full class's waiting list, or hidden.
        assertEquals("REGISTER, UNREGISTER, BUY A SERVICE, UNREGISTER, JOIN WAITING LIST, -", buttons(classes));
        ((View) classes.getParent()).findViewById(R.id.decrement_date).performClick();
        waitFor(() -> classes.isShown() && classes.getAdapter().getItemCount() == 2);
        // Both of the previous day's classes have their buttons hidden.
        assertEquals("-, -", buttons(classes));
        ((View) classes.getParent()).findViewById(R.id.increment_date).performClick();
        waitFor(() -> classes.isShown() && classes.getAdapter().getItemCount() == 6);
        // Settling before the tap keeps a pending reload from replacing the adapter under row().
        settle();
        row(classes, 3).findViewById(R.id.register).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("You are unregistered from Evening HIIT."));
        // Once unregistered, row 3 offers REGISTER; the other rows keep their words.
        waitFor(() -> buttons(classes).equals("REGISTER, UNREGISTER, BUY A SERVICE, REGISTER, JOIN WAITING LIST, -"));
        settle();
        row(classes, 1).findViewById(R.id.register).performClick();
        confirm();
        waitFor(() -> ShadowToast.showedToast("You have left the waiting list for Lunch Spin."));
        // Leaving the waiting list turns row 1 into JOIN WAITING LIST, not REGISTER.
        waitFor(() -> buttons(classes).equals("REGISTER, JOIN WAITING LIST, BUY A SERVICE, REGISTER, JOIN WAITING LIST, -"));

        // BUY A SERVICE puts PurchaseServiceFragment in frame_container rather than opening a
        // form.
        row(classes, 2).findViewById(R.id.register).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PurchaseServiceFragment);
    }

    @Test
    public void joinTheWaitingListWithSpecialInstructions() {
        MainActivity main = home();
        RecyclerView classes = classes(main, 6);
        // Row 4 is the full class, so its button starts JoinWaitingActivityNew.
        row(classes, 4).findViewById(R.id.register).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JoinWaitingActivityNew.class.getName(), intent.getComponent().getClassName());
        JoinWaitingActivityNew form = Robolectric.buildActivity(JoinWaitingActivityNew.class, intent).setup().get();
        Spinner sessions = (Spinner) form.findViewById(R.id.session_type);
        waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 2);
        ((EditText) form.findViewById(R.id.special_instruction)).setText("Front row please");
        form.findViewById(R.id.join_appointment_class).performClick();
        waitFor(() -> ShadowToast.showedToast("You are on the waiting list for Zumba Party on " + day(0, "MM/dd/yyyy")
                + " at 07:00 PM (Unlimited Monthly, Group Class). Your note: Front row please"));
        assertTrue(form.isFinishing());
        // After joining, the row's status line reads the waiting list and its button becomes
        // UNREGISTER.
        waitFor(() -> AppStart.texts(row(classes, 4)).startsWith("Zumba Party\nDance workout\nYou are on the waiting list\n"));
        assertEquals("UNREGISTER", ((TextView) row(classes, 4).findViewById(R.id.register)).getText().toString());
    }

    @Test
    public void classesTellWhenTheServerFails() {
        MainActivity main = home();
        RecyclerView classes = classes(main, 6);
        // The first day has loaded; with the server gone, the next day's request fails and its
        // error shows as a toast.
        server.stop();
        ((View) classes.getParent()).findViewById(R.id.increment_date).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
    }

    @Test
    public void checkInsListTheMembersVisits() {
        RecyclerView list = open(home(), R.id.check_in, R.id.rv_check_in);
        // Check-ins come newest first, one line each as "date , time".
        waitFor(() -> rows(list).equals("03/16/2026 , 06:45 AM\n03/14/2026 , 05:30 PM\n03/12/2026 , 07:10 AM\n"));
    }
}
