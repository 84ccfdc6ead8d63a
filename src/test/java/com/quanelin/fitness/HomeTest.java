/*
 * Checks the home screen, the language picker and logout on a signed-in MainActivity obtained from
 * home(). tile() finds a grid tile by its label so that a test can tap it. Fragment changes are
 * read from frame_container once the wait sees them. Logout is checked through the stored
 * preferences and the next started activity.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.activities.LoginActivity;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.fragments.HomeFragmentNew;
import com.quanelin.fitness.fragments.ReferalFragment;
import com.quanelin.fitness.utils.UtilsNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 home, J5 language picker, J6 logout. */
public class HomeTest extends ScreenTest {

    /**
     * Searches only the children the grid has laid out, so a tile scrolled out of view is not
     * found and null is returned. A caller that clicks the result then fails.
     */
    private static View tile(MainActivity main, String label) {
        GridView grid = (GridView) main.findViewById(R.id.simpleGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.tv);
            if (text.getText().toString().equals(label)) {
                return grid.getChildAt(i).findViewById(R.id.iv);
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheMemberTheCodeAndTheTabsAndOpensATile() {
        MainActivity main = home();
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.name_of_person)).getText().toString());
        // The tiles' names, scrolled out of sight or not; the strip shows some of the same words.
        GridView grid = (GridView) main.findViewById(R.id.simpleGridView);
        // Views are built from the adapter rather than read from the grid, so tiles scrolled out
        // of sight are included. A name whose TextView is not VISIBLE is left out, which is how a
        // hidden tile such as Dance Videos stays off the list.
        String shown = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv);
            shown += name.getVisibility() == View.VISIBLE ? name.getText() + "\n" : "";
        }
        // The collected names serve as the assertion message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("Refer a Friend") && shown.contains("Station Matrix"));
        assertFalse(shown, shown.contains("Dance Videos"));
        ImageView qr = (ImageView) main.findViewById(R.id.qr_code);
        // The QR code is set after the screen opens, hence the wait before checking that it holds
        // a bitmap.
        waitFor(() -> qr.getDrawable() != null);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);

        tile(main, "Refer a Friend").performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ReferalFragment);
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragmentNew);

        main.findViewById(R.id.fitness_data).performClick();
        // This toast is checked right after the tap, with no wait.
        assertTrue(ShadowToast.showedToast("Coming Soon"));
    }

    @Test
    public void languagePickerListsAndUpdatesTheLanguage() {
        MainActivity main = home();
        main.findViewById(R.id.list_language).performClick();
        RecyclerView languages = (RecyclerView) main.findViewById(R.id.rl_language_change);
        // Three languages are expected, with Spanish second. The update toast comes after the tap,
        // hence the wait.
        waitFor(() -> languages.getAdapter() != null && languages.getChildCount() == 3);
        TextView spanish = (TextView) languages.getChildAt(1).findViewById(R.id.tv_1);
        assertEquals("Spanish", spanish.getText().toString());
        spanish.performClick();
        waitFor(() -> ShadowToast.showedToast("Preferred language updated."));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        MainActivity main = home();
        main.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // With "x" as the fallback, an empty result shows that the stored value was set to empty.
        assertEquals("", UtilsNew.getPreferenceString(main, "UserId", "x"));
        assertEquals("", UtilsNew.getPreferenceString(main, "url", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
