/*
 * Drives the personal training, station matrix and trainer availability screens under Robolectric
 * against the GymServer, checking list rows, booking pages, dialogs and toasts. Each test signs in
 * through ScreenTest, opens a fragment in MainActivity's frame_container and reads its list with
 * rows(); spinners are set with choose(), which settles so that any load the selection starts
 * finishes first. Booking and cancel pages started by a tap are built from the intent the shadow
 * recorded, and after they finish the list underneath is checked again for its reloaded row. The
 * station test holds its own ActivityController so that it can pause and resume the main screen
 * around the booking page.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.activities.CancelScheduleActivity;
import com.quanelin.fitness.activities.FullDetailPageActivity;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.activities.StationMatrixAppointmentDetails;
import com.quanelin.fitness.fragments.SchedulePTFragment;
import com.quanelin.fitness.fragments.ScheduleStationMatrix;
import com.quanelin.fitness.fragments.ViewAvailability;


import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 personal training, J13 station matrix, J14 trainer availability; on a tall screen so that lists show whole. */
@Config(qualifiers = "h800dp")
public class TrainingStationTest extends ScreenTest {


    /** The visible texts of a list, a line a row, the row's texts joined by '|'. */
    private static String rows(ViewGroup list) {
        // Unlike the schedule tests, the row's texts are joined by a bare '|', with no spaces.
        StringBuilder rows = new StringBuilder();
        // Any ViewGroup is read, including the availability list; it has no isShown check, so a
        // hidden list still yields its last children.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(AppStart.texts(list.getChildAt(i)).trim().replace('\n', '|')).append('\n');
        }
        return rows.toString();
    }


    private static void choose(Spinner spinner, String item) {
        // Items are matched by toString, and the first match is selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                // Settling after the selection lets a reload started by its listener finish before
                // the caller reads anything.
                settle();
                return;
            }
        }
        // The failure names the item that the adapter did not offer.
        throw new AssertionError(item + " not offered");
    }


    /** The detail page the last reserve tap opened, its three lists loaded. */
    private static FullDetailPageActivity detailPage(MainActivity main) {
        // Each call takes the next recorded intent, so two calls build pages in the order the taps
        // started them.
        FullDetailPageActivity detail = Robolectric.buildActivity(FullDetailPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits only for the session type spinner's adapter to be set.
        waitFor(() -> ((Spinner) detail.findViewById(R.id.session_type_new)).getAdapter() != null);
        return detail;
    }

    /** Personal training from its tile, showing today's slots of the first trainer. */
    private static View personalTraining(MainActivity main) {
        main.findViewById(R.id.register_for_pt).performClick();
        waitFor(() -> shown(main) instanceof SchedulePTFragment);
        View pt = shown(main).getView();
        // Five rows is today's slot count for the first trainer.
        waitFor(() -> ((RecyclerView) pt.findViewById(R.id.rv_find_mycar)).getChildCount() == 5);
        return pt;
    }

    @Test
    public void personalTrainingReservesThroughTheDetailPageAndCancels() {
        MainActivity main = home();
        View pt = personalTraining(main);
        RecyclerView slots = (RecyclerView) pt.findViewById(R.id.rv_find_mycar);
        pt.findViewById(R.id.increment_date).performClick();
        // The next day shows the member's free slots, a slot booked by someone else, and one
        // blocked by a staff meeting.
        waitFor(() -> rows(slots).equals("07:00 am|RESERVE NOW\n09:00 am|RESERVED\n12:00 pm|Staff meeting\n"
                + "01:00 pm|RESERVE NOW\n05:30 pm|RESERVE NOW\n"));
        // Settling leaves no reload in flight that could replace the row about to be tapped.
        settle();

        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        FullDetailPageActivity detail = Robolectric.buildActivity(FullDetailPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner sessionTypes = (Spinner) detail.findViewById(R.id.session_type_new);
        waitFor(() -> sessionTypes.getAdapter() != null);
        // The page header lists the date, the slot time and the trainer's code.
        assertTrue(texts(detail), texts(detail).startsWith(day(1, "MM/dd/yyyy") + "\n07:00 am\nDKIM\n"));
        // Package first, since the lengths offered depend on the package.
        choose((Spinner) detail.findViewById(R.id.service_package), "Single Session");
        choose((Spinner) detail.findViewById(R.id.lengthh), "60 minutes");
        choose(sessionTypes, "Mobility");
        ((EditText) detail.findViewById(R.id.note_app)).setText("knee care");
        detail.findViewById(R.id.add_appointment).performClick();
        waitFor(detail::isFinishing);
        // The booked slot now shows package, length and session type, the note in brackets, and
        // CANCEL.
        waitFor(() -> rows(slots).startsWith("07:00 am|Single Session, 60 minutes, Mobility (knee care)|CANCEL\n"));

        // Tapping the member's own booking opens CancelScheduleActivity instead of a new booking
        // page.
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        CancelScheduleActivity cancel = Robolectric.buildActivity(CancelScheduleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(texts(cancel).startsWith(day(1, "MM/dd/yyyy") + "\n07:00 am\nDKIM\n"));
        cancel.findViewById(R.id.cancel_appointment).performClick();
        waitFor(cancel::isFinishing);
        // After the cancel the slot reads RESERVE NOW again, and the other booking is untouched.
        waitFor(() -> rows(slots).startsWith("07:00 am|RESERVE NOW\n09:00 am|RESERVED\n"));
    }

    @Test
    public void personalTrainingDetailPageShowsNoonAndTheChosenPackagesLengths() {
        MainActivity main = home();
        View pt = personalTraining(main);
        RecyclerView slots = (RecyclerView) pt.findViewById(R.id.rv_find_mycar);
        choose((Spinner) pt.findViewById(R.id.spinner_trainer), "Lena Gray");
        // This trainer's only slot today is 12:15, which must read pm.
        waitFor(() -> rows(slots).equals("12:15 pm|RESERVE NOW\n"));
        settle();
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        FullDetailPageActivity detail = detailPage(main);
        assertTrue(texts(detail), texts(detail).startsWith(day(0, "MM/dd/yyyy") + "\n12:15 pm\nLGRAY\n"));

        // Lena's lengths differ by package: those of the package shown, then of the one chosen.
        Spinner lengths = (Spinner) detail.findViewById(R.id.lengthh);
        assertEquals("Single Session", ((Spinner) detail.findViewById(R.id.service_package)).getSelectedItem());
        // Before any choice the lengths are those of the package shown, with 30 minutes first.
        assertEquals("30 minutes", lengths.getAdapter().getItem(0));
        choose((Spinner) detail.findViewById(R.id.service_package), "Duo Session");
        // Choosing the other package reloads the lengths; 90 minutes then leads.
        waitFor(() -> lengths.getAdapter().getItem(0).equals("90 minutes"));
        settle();
        detail.findViewById(R.id.add_appointment).performClick();
        waitFor(detail::isFinishing);
        // With no session type chosen, the spinner's first entry, Strength, goes into the booking.
        waitFor(() -> rows(slots).equals("12:15 pm|Duo Session, 90 minutes, Strength|CANCEL\n"));
    }

    @Test
    public void personalTrainingDetailPageShowsTheServersRefusal() {
        MainActivity main = home();
        View pt = personalTraining(main);
        RecyclerView slots = (RecyclerView) pt.findViewById(R.id.rv_find_mycar);
        settle();
        // Reserve tapped twice: two pages for the one slot; the second booking is refused.
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        // first holds the page from the first tap, second the one from the second tap.
        FullDetailPageActivity first = detailPage(main);
        FullDetailPageActivity second = detailPage(main);
        first.findViewById(R.id.add_appointment).performClick();
        waitFor(first::isFinishing);
        second.findViewById(R.id.add_appointment).performClick();
        // The second page's booking is turned down with the server's message as a toast.
        waitFor(() -> ShadowToast.showedToast("This time is already reserved."));
    }

    @Test
    public void personalTrainingDetailPageLetsTheUserGoWhenAListIsEmptyOrTheServerFails() {
        MainActivity main = home();
        View pt = personalTraining(main);
        RecyclerView slots = (RecyclerView) pt.findViewById(R.id.rv_find_mycar);
        // Ann has no package with Omar.
        choose((Spinner) pt.findViewById(R.id.spinner_trainer), "Omar Haddad");
        waitFor(() -> rows(slots).equals("06:00 am|RESERVE NOW\n"));
        settle();
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        Robolectric.buildActivity(FullDetailPageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The page's latest dialog must close even though a list came back empty, instead of
        // blocking the page.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The empty list is reported with the same "No data found" toast as a failed call.
        assertTrue(ShadowToast.showedToast("No data found"));

        // With the server gone, the dialog of the newly built page must close as well.
        server.stop();
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        Robolectric.buildActivity(FullDetailPageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personalTrainingRefusesThePastAndASecondSessionADay() {
        MainActivity main = home();
        View pt = personalTraining(main);
        TextView date = (TextView) pt.findViewById(R.id.date);
        // This screen's date reads "MM/dd/yyyy", not the long form used elsewhere.
        assertEquals(day(0, "MM/dd/yyyy"), date.getText().toString());
        pt.findViewById(R.id.decrement_date).performClick();
        // Going before today is refused with a toast, and the date stays on today.
        assertTrue(ShadowToast.showedToast("You can go to past date"));
        assertEquals(day(0, "MM/dd/yyyy"), date.getText().toString());
        pt.findViewById(R.id.increment_date).performClick();
        assertEquals(day(1, "MM/dd/yyyy"), date.getText().toString());
        RecyclerView slots = (RecyclerView) pt.findViewById(R.id.rv_find_mycar);
        // The next day has a slot booked by someone else; the day after has none.
        waitFor(() -> rows(slots).contains("09:00 am|RESERVED"));
        pt.findViewById(R.id.increment_date).performClick();
        waitFor(() -> slots.isShown() && !rows(slots).contains("RESERVED"));

        // Marco: Ann's own session that day reads CANCEL, the others RESERVE NOW but are refused.
        choose((Spinner) pt.findViewById(R.id.spinner_trainer), "Marco Ruiz");
        waitFor(() -> rows(slots).equals("08:00 am|RESERVE NOW\n10:00 am|Five Sessions, 45 minutes, Boxing (Bring gloves)|CANCEL\n"
                + "06:00 pm|RESERVE NOW\n"));
        settle();
        // A free slot on a day the member already has a session shows an alert and starts no page.
        slots.getChildAt(0).findViewById(R.id.reserve_now).performClick();
        assertEquals("You already have a personal training session on this day.", alert());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void stationMatrixSearchesBooksComesBackAndUnregisters() {
        // Built through its controller, not home(), so the main screen can be paused and resumed
        // around the booking page.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                signIn(loginScreen(), "ann@example.com", "secret1")).setup();
        MainActivity main = app.get();
        waitFor(() -> ((GridView) main.findViewById(R.id.simpleGridView)).getAdapter() != null);
        main.findViewById(R.id.stationMatrix).performClick();
        waitFor(() -> shown(main) instanceof ScheduleStationMatrix);
        View matrix = shown(main).getView();
        Spinner stations = (Spinner) matrix.findViewById(R.id.country_Name2);
        RecyclerView slots = (RecyclerView) matrix.findViewById(R.id.recyclerView);
        // Four stations in the spinner means the station list has loaded.
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 4);
        choose((Spinner) matrix.findViewById(R.id.country_Name), "Cardio");
        choose(stations, "Treadmill 1");
        matrix.findViewById(R.id.btn_srch).performClick();
        // The search lists the chosen station's slots for today, each 30 minutes long.
        waitFor(() -> rows(slots).equals("Treadmill 1|06:00 am|30 minutes|Register\nTreadmill 1|06:30 am|30 minutes|Register\n"
                + "Treadmill 1|06:00 pm|30 minutes|Register\n"));
        matrix.findViewById(R.id.increment_date).performClick();
        assertEquals(day(1, "EE MMM dd, yyyy"), ((TextView) matrix.findViewById(R.id.date)).getText().toString());
        // The next day has a full slot at 06:30.
        waitFor(() -> rows(slots).contains("06:30 am|30 minutes|Full"));

        slots.getChildAt(0).findViewById(R.id.ll).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Pausing mirrors the main screen going behind the booking page; resume later starts its
        // reload.
        app.pause();
        StationMatrixAppointmentDetails book = Robolectric.buildActivity(StationMatrixAppointmentDetails.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner sessionTypes = (Spinner) book.findViewById(R.id.session_type);
        waitFor(() -> sessionTypes.getAdapter() != null);
        // The booking header shows the time as "06:00", without am or pm.
        assertTrue(texts(book), texts(book).contains("Treadmill 1\nDate\n" + day(1, "MM/dd/yyyy") + "\nTime\n06:00\nTrainer\nCJONES\n"));
        // The default package offers two session types.
        assertEquals(2, sessionTypes.getAdapter().getCount());
        // A package with no session types leaves none of the last package's.
        choose((Spinner) book.findViewById(R.id.service_package_appointment), "Cardio Trial///SP-CT");
        waitFor(() -> sessionTypes.getAdapter().getCount() == 0);
        choose((Spinner) book.findViewById(R.id.service_package_appointment), "Open Gym 10 Visits///SP-OG10");
        waitFor(() -> sessionTypes.getAdapter().getCount() == 1);
        ((EditText) book.findViewById(R.id.special_instruction)).setText("Warm-up only");
        book.findViewById(R.id.add_appointment_class).performClick();
        // Success is an alert, and only its positive button finishes the page.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && alert().equals("Appointment Added Successfully."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(book::isFinishing);

        // Back on the matrix: it reloads, and a new search still reads the spinners.
        app.resume();
        // The resumed matrix reloads, and the booked slot now reads Unregister.
        waitFor(() -> rows(slots).startsWith("Treadmill 1|06:00 am|30 minutes|Unregister\n"));
        matrix.findViewById(R.id.btn_srch).performClick();
        settle();
        // A fresh search must still use the chosen category and station, and so shows the same
        // row.
        assertTrue(rows(slots), rows(slots).startsWith("Treadmill 1|06:00 am|30 minutes|Unregister\n"));
        slots.getChildAt(0).findViewById(R.id.ll).performClick();
        // Tapping a booked slot asks before unregistering.
        assertEquals("Do you want to Unregister?", alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(slots).startsWith("Treadmill 1|06:00 am|30 minutes|Register\n"));
        assertTrue(ShadowToast.showedToast("Unregistered Successfully."));

        // The server gone: the tap's "Please Wait..." closes with the error.
        server.stop();
        slots.getChildAt(0).findViewById(R.id.ll).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        // The tap's wait dialog must be closed once the error has shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stationMatrixAsksForCategoryAndStationAndShowsTheServersRefusal() {
        MainActivity main = home();
        main.findViewById(R.id.ll_stationMatrix).performClick();
        waitFor(() -> shown(main) instanceof ScheduleStationMatrix);
        View matrix = shown(main).getView();
        Spinner categories = (Spinner) matrix.findViewById(R.id.country_Name);
        Spinner stations = (Spinner) matrix.findViewById(R.id.country_Name2);
        RecyclerView slots = (RecyclerView) matrix.findViewById(R.id.recyclerView);
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 4);
        matrix.findViewById(R.id.btn_srch).performClick();
        // A search with nothing chosen asks for the category first.
        assertTrue(ShadowToast.showedToast("Select Any Station Category "));

        choose(categories, "Cardio");
        matrix.findViewById(R.id.btn_srch).performClick();
        // With a category but no station, it asks for the station.
        assertTrue(ShadowToast.showedToast("Select Any Station Id "));

        choose(stations, "Treadmill 1");
        matrix.findViewById(R.id.increment_date).performClick();
        waitFor(() -> slots.isShown() && rows(slots).contains("06:30 am|30 minutes|Full"));
        // Row 1 is the full slot; tapping it shows the server's refusal and starts no page.
        slots.getChildAt(1).findViewById(R.id.ll).performClick();
        waitFor(() -> ShadowToast.showedToast("This station is already booked at that time."));
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(categories, "Strength");
        matrix.findViewById(R.id.btn_srch).performClick();
        // A category with no slots shows the no_data view and hides the list.
        waitFor(() -> matrix.findViewById(R.id.no_data).isShown() && !slots.isShown());
    }

    @Test
    public void availabilityPresetsCustomQueryAndRemovingADate() {
        MainActivity main = home();
        // The fragment is put straight into frame_container and onto the back stack, without a
        // tile.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new ViewAvailability(),
                ViewAvailability.class.getName()).addToBackStack(ViewAvailability.class.getName()).commit();
        waitFor(() -> shown(main) instanceof ViewAvailability);
        View availability = shown(main).getView();
        ViewGroup list = (ViewGroup) availability.findViewById(R.id.availability_list_view);
        Spinner query = (Spinner) availability.findViewById(R.id.spinner1);
        String today = "Date/Day: " + day(0, "MM/dd/yyyy,EEE") + "|Availability: 04:00 PM - 08:00 PM\n";
        String third = "Date/Day: " + day(3, "MM/dd/yyyy,EEE") + "|Availability: 10:00 AM - 02:00 PM\n";
        String later = "Date/Day: " + day(45, "MM/dd/yyyy,EEE") + "|Availability: All day\n";
        // The default list holds today, the next day, three days on and 45 days on.
        waitFor(() -> rows(list).equals(today + "Date/Day: " + day(1, "MM/dd/yyyy,EEE") + "|Availability: 06:00 AM - 12:00 PM\n"
                + third + later));
        // The Today preset keeps only today's row.
        choose(query, "Today");
        waitFor(() -> rows(list).equals(today));

        // The custom query waits for its date, then runs with the operator shown ("=").
        choose(query, "CUSTOM QUERY...");
        // Picking the custom query shows no dialog until its date is tapped.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        availability.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 3);
        // The date three days on is set in the picker and taken with its positive button.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).equals(third));
        // The date field shows the chosen day with dashes, as "MM-dd-yyyy".
        assertEquals(day(3, "MM-dd-yyyy"), ((TextView) availability.findViewById(R.id.date)).getText().toString());
        choose((Spinner) availability.findViewById(R.id.spinner2), ">=");
        // Switching the operator to ">=" reruns the query, adding the later row.
        waitFor(() -> rows(list).equals(third + later));

        list.getChildAt(0).findViewById(R.id.linear).performClick();
        // Tapping a row expands it with its notes and a Remove button.
        assertTrue(rows(list), rows(list).startsWith(third.trim() + "|Notes: Front desk cover|Remove\n"));
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        assertEquals("You want to delete this Availability?", alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rows(list).equals(later));
        assertTrue(ShadowToast.showedToast("Removed availability on " + day(3, "MM/dd/yyyy") + "."));
        // The confirmation dialog is closed after the removal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
