/*
 * Robolectric tests that drive the app's video, fitness assessment, contest and month/year picker
 * screens against the test server from ScreenTest, then read results back from the rendered views.
 * Most tests start from home(), open a screen by clicking a home tile through open(), and poll
 * with waitFor, because the screens fill in only after the server's replies arrive. The rows,
 * items and videos helpers flatten lists and spinners into strings, so a whole screen can be
 * compared in one assertion. Some tests stop the shared server to reach failure paths, and one
 * restarts it on the same port on each pass, while the picker test builds its activity directly
 * instead of going through home.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.BarChart;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.activities.Rough;
import com.quanelin.fitness.activities.VideoPlayer;
import com.quanelin.fitness.fragments.HomeFragmentNew;

import gymserver.GymServer;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 videos, J22 fitness assessment, J23 contest, J24 month and year picker. */
public class MediaTest extends ScreenTest {

    /** Taps a home tile and returns the screen it opened. */
    private static View open(MainActivity main, int tile) {
        // The tile view may not exist until the home screen has laid itself out, so the click
        // first waits for it.
        waitFor(() -> main.findViewById(tile) != null);
        main.findViewById(tile).performClick();
        // A tile click replaces the home fragment in frame_container; waiting for that swap makes
        // the returned view belong to the newly opened screen rather than to home.
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragmentNew));
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /**
     * Presses the positive button of the most recent dialog, which is how the picker dialogs of
     * the last test confirm a choice.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button's handler posted, so the chosen value is
        // written to its TextView before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the given view in each row of a list, a line each. */
    private static String rows(ViewGroup list, int... ids) {
        // Only children that are currently attached are read, so for a RecyclerView or GridView
        // the result covers the laid-out rows and not necessarily every adapter item.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                // Values in a row are joined by a space, and the row ends with a newline once the
                // last requested id is reached: ids (a, b) over two rows give "A1 B1\nA2 B2\n".
                // Each id must name a TextView in every row.
                rows.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : " ");
            }
        }
        // An empty list gives the empty string, which the tests use to mean that no rows are
        // shown.
        return rows.toString();
    }

    /**
     * Joins the adapter items with ", " using their toString form; while the adapter is still null
     * or empty the result is the empty string, so waitFor conditions can poll it before the
     * spinner is filled.
     */
    private static String items(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        StringBuilder items = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.append(adapter.getItem(i)).append(i < adapter.getCount() - 1 ? ", " : "");
        }
        return items.toString();
    }

    /**
     * Titles of the rows on a video screen, one per line.
     */
    private static String videos(View screen) {
        return rows((RecyclerView) screen.findViewById(R.id.recyclerView1), R.id.video_title);
    }

    @Test
    public void videosOfEachTileFilteredByCategoryAndPlayed() {
        // The first two tiles must each list only their own videos; the third tile is then used
        // for the category filter and for playback.
        MainActivity main = home();
        View screen = open(main, R.id.video2);
        waitFor(() -> videos(screen).equals("Sun Salutation\nPower Yoga\n"));
        // Back returns to the home screen, so the next tile can be found and clicked.
        main.onBackPressed();
        View dance = open(main, R.id.video3);
        waitFor(() -> videos(dance).equals("Salsa Workout\nZumba Basics\n"));
        main.onBackPressed();

        View workout = open(main, R.id.video);
        waitFor(() -> videos(workout).equals("Full Body Strength\nMorning Cardio\nCore Basics\n"));
        Spinner category = (Spinner) workout.findViewById(R.id.search);
        waitFor(() -> items(category).equals("ALL, Strength, Cardio, Stretching"));
        // Position 1 of the category list picks the first real category after ALL, and the list is
        // refreshed only when search_bt is clicked.
        category.setSelection(1);
        workout.findViewById(R.id.search_bt).performClick();
        waitFor(() -> videos(workout).equals("Full Body Strength\nCore Basics\n"));
        // Position 3 matches no video, so the screen hides recyclerView1 instead of showing an
        // empty list.
        category.setSelection(3);
        workout.findViewById(R.id.search_bt).performClick();
        waitFor(() -> !workout.findViewById(R.id.recyclerView1).isShown());
        // Searching again with a matching category must bring the hidden list back.
        category.setSelection(1);
        workout.findViewById(R.id.search_bt).performClick();
        waitFor(() -> workout.findViewById(R.id.recyclerView1).isShown());

        ((RecyclerView) workout.findViewById(R.id.recyclerView1)).getChildAt(1).performClick();
        // A row click starts the player through an intent; the filtered list's second row is the
        // one whose file is checked below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        // The intent carries the full video URL, built on the server's base url under the videos
        // path.
        assertEquals(server.url() + "/videos/103.mp4", play.getStringExtra("videoURL"));
        // The player is built from the captured intent, so it receives the same extras the app
        // sent.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(server.url() + "/videos/103.mp4", shadowOf(video).getVideoURIString());
        // Playback must already have started on creation, without any further action.
        assertTrue(video.isPlaying());
    }

    @Test
    public void customQueryByIntensityAndDurationRowsAndAFailedViewRecord() {
        MainActivity main = home();
        View screen = open(main, R.id.video3);
        Spinner intensity = (Spinner) screen.findViewById(R.id.intesity_spinner);
        Spinner duration = (Spinner) screen.findViewById(R.id.dur_spinner);
        // Both spinners are filled from server replies, so the wait covers the duration adapter as
        // well as the list.
        waitFor(() -> duration.getAdapter() != null && videos(screen).equals("Salsa Workout\nZumba Basics\n"));
        assertEquals("Select Intensity, Low, Medium, High", items(intensity));
        assertEquals("Select Duration, 5 - 10 minutes, 15 - 20 minutes, 25 - 30 minutes, > 30 minutes", items(duration));
        // The custom-query fields stay hidden while search1 is at its default.
        assertFalse(intensity.isShown());

        ((Spinner) screen.findViewById(R.id.search1)).setSelection(2);
        // Position 2 of search1 reveals the intensity spinner and the author field once the
        // selection has settled.
        settle();
        assertTrue(intensity.isShown() && screen.findViewById(R.id.author).isShown());
        // Position 0 of each spinner is a Select prompt, so positions 2 and 3 are the second and
        // third real options; together they match one video.
        intensity.setSelection(2);
        duration.setSelection(3);
        screen.findViewById(R.id.search_bt).performClick();
        waitFor(() -> videos(screen).equals("Salsa Workout\n"));
        // Resetting both spinners to their prompts leaves the title text as the only criterion.
        intensity.setSelection(0);
        duration.setSelection(0);
        ((EditText) screen.findViewById(R.id.title)).setText("rumba");
        screen.findViewById(R.id.search_bt).performClick();
        // A title that matches nothing hides the list.
        waitFor(() -> !screen.findViewById(R.id.recyclerView1).isShown());
        ((EditText) screen.findViewById(R.id.title)).setText("zumba");
        screen.findViewById(R.id.search_bt).performClick();
        // The lowercase title still matches a video whose title is capitalised.
        waitFor(() -> videos(screen).equals("Zumba Basics\n"));

        ((Spinner) screen.findViewById(R.id.search1)).setSelection(0);
        settle();
        // Returning search1 to position 0 hides the custom-query fields again.
        assertFalse(intensity.isShown() || screen.findViewById(R.id.author).isShown());

        // With the server stopped, a row click cannot record the view, so the app shows a toast
        // and must not open the player.
        server.stop();
        ((RecyclerView) screen.findViewById(R.id.recyclerView1)).getChildAt(0).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void videoScreensStopTheirBarAndSearchWhileTheServerIsDownEmptiesTheList() throws Exception {
        MainActivity main = home();
        // The port is kept so the server can be restarted where it was; the greedy pattern drops
        // everything through the last colon, so a url ending in ":4321" leaves "4321".
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        // The same sequence runs for both tiles, and each pass starts with a running server.
        for (int tile : new int[] {R.id.video2, R.id.video3}) {
            View screen = open(main, tile);
            // The screen is ready once both spinners have adapters and the list has rows; the
            // progress bar must then be hidden.
            waitFor(() -> ((Spinner) screen.findViewById(R.id.dur_spinner)).getAdapter() != null
                    && ((Spinner) screen.findViewById(R.id.search)).getAdapter() != null && !videos(screen).isEmpty());
            waitFor(() -> !screen.findViewById(R.id.pocketProgressBar).isShown());

            // Stopping the server makes the next search fail, and the list must end up empty
            // rather than keep the old rows.
            server.stop();
            screen.findViewById(R.id.search_bt).performClick();
            waitFor(() -> videos(screen).isEmpty());
            main.onBackPressed();
            // Opened while the server is down: no intensity or duration options to search with.
            View down = open(main, tile);
            // settle() lets the failed loads finish before searching; with no spinner options, the
            // search must still leave the list empty.
            settle();
            down.findViewById(R.id.search_bt).performClick();
            settle();
            assertEquals("", videos(down));
            main.onBackPressed();
            // Starting on the saved port and reassigning server means the next pass, and any later
            // use of server, sees a live server at the same url.
            server = GymServer.start(port);
        }
    }

    @Test
    public void assessmentGraphsOfEachGroupAndDatedImages() {
        MainActivity main = home();
        // The assessment views are looked up on the activity, so open's return value is not needed
        // here.
        open(main, R.id.view_fitness_ass);
        Spinner group = (Spinner) main.findViewById(R.id.spinnergraph);
        RecyclerView graphs = (RecyclerView) main.findViewById(R.id.recyclerView_graph);
        // The group spinner and the first group's graphs both come from server replies.
        waitFor(() -> items(group).equals("Body Composition, Endurance, Flexibility") && graphs.getChildCount() > 0);
        settle();
        assertEquals("Weight (kg)\nBody Fat (%)\n", rows(graphs, R.id.name_of_graph));
        // The adapter count is checked as well, because rows() only sees attached children.
        assertEquals(2, graphs.getAdapter().getItemCount());

        // The second group has a single graph, whose bar chart data is checked directly.
        group.setSelection(1);
        waitFor(() -> graphs.getAdapter().getItemCount() == 1);
        assertEquals("Resting Heart Rate (bpm)\n", rows(graphs, R.id.name_of_graph));
        BarChart chart = (BarChart) graphs.getChildAt(0).findViewById(R.id.chart);
        // Two months of data give two x labels, and the second entry's value belongs to the later
        // month.
        assertEquals("[Jan, Mar]", chart.getData().xVals.toString());
        assertEquals(66f, chart.getData().dataSet.entries.get(1).value, 0f);
        settle();
        // The third group has no data, so a toast is shown and the graph list is hidden.
        group.setSelection(2);
        waitFor(() -> ShadowToast.showedToast("No Data Found."));
        assertFalse(graphs.isShown());

        // The tab layout's first child holds the tab views, so its second child is the Images tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Images", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        GridView images = (GridView) main.findViewById(R.id.gridView);
        // Waiting for a BitmapDrawable on the second cell makes sure its image has loaded, not
        // only that the cell exists.
        waitFor(() -> images.getChildCount() == 2
                && ((ImageView) images.getChildAt(1).findViewById(R.id.img_android)).getDrawable() instanceof BitmapDrawable);
        assertTrue(images.isShown());
        // Each image cell shows its date as month, day and year separated by slashes.
        assertEquals("01/15/2026\n03/15/2026\n", rows(images, R.id.tv_android));
    }

    @Test
    public void contestRankAndLeaderboardAndAContestWithoutResults() {
        MainActivity main = home();
        View screen = open(main, R.id.contest);
        // The default contest shows the member's rank and time, plus a leaderboard of three rows.
        TextView rank = (TextView) screen.findViewById(R.id.user_rank);
        RecyclerView board = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> rank.getText().toString().equals("Your rank: 3") && board.getChildCount() == 3);
        assertEquals("Your time: 00:26:45", ((TextView) screen.findViewById(R.id.user_time)).getText().toString());
        // Each board row joins rank, name, distance and time, in that order.
        assertEquals("1 Cleo Park 5 km 00:22:30\n2 Bob Stone 5 km 00:24:10\n3 Ann Lee 5 km 00:26:45\n",
                rows(board, R.id.hash_id, R.id.name_of_contest, R.id.distance, R.id.time));

        Spinner contests = (Spinner) screen.findViewById(R.id.contest_spinner);
        assertEquals("Spring 5K Run, Summer Cycling 20K", items(contests));
        // The second contest has no results, so it must show the no_data text, replace the rank
        // text with a message and hide the board.
        contests.setSelection(1);
        TextView none = (TextView) screen.findViewById(R.id.no_data);
        waitFor(() -> none.isShown() && rank.getText().toString().equals("You have no result in this contest yet."));
        assertEquals("No results yet", none.getText().toString());
        assertFalse(board.isShown());
    }

    @Test
    public void monthAndYearPickersWriteTheChoice() {
        // Rough is built directly from an explicit intent rather than reached through home.
        Rough rough = Robolectric.buildActivity(Rough.class,
                new Intent(RuntimeEnvironment.getApplication(), Rough.class)).setup().get();
        rough.findViewById(R.id.choose_month).performClick();
        NumberPicker month = picker((AlertDialog) ShadowDialog.getLatestDialog());
        // The written month is one more than the wheel value: setting 10 writes 11.
        assertEquals(5, month.getValue());
        month.setValue(10);
        ok();
        assertEquals("11", ((TextView) rough.findViewById(R.id.month)).getText().toString());

        rough.findViewById(R.id.choose_year).performClick();
        NumberPicker year = picker((AlertDialog) ShadowDialog.getLatestDialog());
        // The year wheel opens at the current calendar year, within its fixed range.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + " 2000-2099", year.getValue() + " " + year.getMinValue() + "-" + year.getMaxValue());
        year.setValue(2031);
        ok();
        assertEquals("2031", ((TextView) rough.findViewById(R.id.year)).getText().toString());
        // Reopening the year dialog must start at the year chosen last, not at the current year.
        rough.findViewById(R.id.choose_year).performClick();
        assertEquals(2031, picker((AlertDialog) ShadowDialog.getLatestDialog()).getValue());
    }

    /** The shown wheel of a picker dialog. */
    private static NumberPicker picker(AlertDialog dialog) {
        // The whole window is searched and pickers that are not VISIBLE are skipped, so a dialog
        // that also holds a hidden wheel yields the shown one.
        return shownPicker(dialog.getWindow().getDecorView());
    }

    private static NumberPicker shownPicker(View view) {
        // A NumberPicker ends the search on this branch: it is returned when VISIBLE and gives
        // null otherwise, and its own children are never searched.
        if (view instanceof NumberPicker) {
            return view.getVisibility() == View.VISIBLE ? (NumberPicker) view : null;
        }
        // Depth-first over the children in order, returning the first visible picker found; a leaf
        // view, or a tree without one, gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = shownPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
