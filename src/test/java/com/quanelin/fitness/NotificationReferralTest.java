/*
 * Robolectric tests for the notification list and the referral form, each starting from home() and
 * waiting on screens filled by the server. rows() turns the notification list into text and marks
 * bold names as unread, so ordering, read state and deletions can be compared as strings.
 * openNotifications() clicks the notofication view and waits for a given row count. The referral
 * test walks the form's checks field by field, then submits a duplicate referral and finally an
 * accepted one.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.fragments.HomeFragmentNew;
import com.quanelin.fitness.fragments.NotificationFragment;
import com.quanelin.fitness.fragments.ReferalFragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 notifications, J8 referral. */
public class NotificationReferralTest extends ScreenTest {


    /**
     * A row counts as unread only when its name's typeface style equals BOLD; a null typeface, or
     * any other style, is treated as read.
     */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.notofication_name);
            boolean bold = name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD;
            // Each row is the name text, then " (unread)" when the name is bold, then a newline.
            rows.append(name.getText()).append(bold ? " (unread)" : "").append('\n');
        }
        return rows.toString();
    }

    /**
     * Waits both for the fragment swap and for the expected number of attached rows, because the
     * list fills only after the reply arrives.
     */
    private static RecyclerView openNotifications(MainActivity main, int expected) {
        main.findViewById(R.id.notofication).performClick();
        waitFor(() -> shown(main) instanceof NotificationFragment);
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == expected);
        return list;
    }

    @Test
    public void notificationsNewestFirstMarkReadAndDelete() {
        MainActivity main = home();
        // Opening, leaving and reopening must still give three rows, not a repeated list.
        openNotifications(main, 3);
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof HomeFragmentNew);
        RecyclerView list = openNotifications(main, 3);
        // settle() lets the row styles be applied before the bold check.
        settle();
        assertEquals("Your trainer moved Tuesday's session to 6 PM (unread)\n"
                + "New yoga class starts next week (unread)\n"
                + "Pool closed for cleaning on Saturday\n", rows(list));

        // Marking a row read shows up as a new adapter, so the old reference tells when the list
        // has been rebuilt.
        RecyclerView.Adapter before = list.getAdapter();
        list.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == 3);
        // The clicked first row keeps its place at the top but is no longer bold; the full rows
        // text is the failure message.
        assertTrue(rows(list), rows(list).startsWith("Your trainer moved Tuesday's session to 6 PM\n"));

        // Deleting the oldest row leaves the other two in order, and the second row stays unread.
        list.getChildAt(2).findViewById(R.id.delete_now).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Your trainer moved Tuesday's session to 6 PM\n"
                + "New yoga class starts next week (unread)\n", rows(list));

        list.getChildAt(1).findViewById(R.id.delete_now).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Deleting the last row shows a toast and removes every notification text from the screen.
        list.getChildAt(0).findViewById(R.id.delete_now).performClick();
        waitFor(() -> ShadowToast.showedToast("No Notifications"));
        assertFalse(texts(main), texts(main).contains("Your trainer"));
    }

    @Test
    public void notificationsNewestFirstOnADeviceInAnotherLanguage() {
        MainActivity main = home();
        // The same order and read state are expected under a Chinese default locale; the previous
        // default is restored in finally so later tests keep it.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals("Your trainer moved Tuesday's session to 6 PM (unread)\n"
                    + "New yoga class starts next week (unread)\n"
                    + "Pool closed for cleaning on Saturday\n", rows(openNotifications(main, 3)));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void referralShowsTheNoteChecksTheFormAndAddsTheReferral() {
        MainActivity main = home();
        main.findViewById(R.id.referals).performClick();
        waitFor(() -> shown(main) instanceof ReferalFragment);
        ReferalFragment referral = (ReferalFragment) shown(main);
        TextView note = (TextView) referral.getView().findViewById(R.id.tv_text);
        // The note text comes from the server, so the test waits for its opening words.
        waitFor(() -> note.getText().toString().startsWith("Refer a friend and you both get"));

        String[] ids = {"First Name", "Last Name", "Email", "Phone Number"};
        int[] fields = {R.id.first_name_bill_acc, R.id.last_name_bill_acc, R.id.email_bill_acc, R.id.phone_bill_acc};
        String[] values = {"Dee", "Park", "carl@example.com", "5550102"};
        // Each pass submits with field i still empty, expects the alert that names that field,
        // then fills it, so the fields are checked in this order.
        for (int i = 0; i < fields.length; i++) {
            referral.getView().findViewById(R.id.submit).performClick();
            assertEquals("Please enter a valid " + ids[i] + ".",
                    alert());
            ((EditText) referral.getView().findViewById(fields[i])).setText(values[i]);
        }
        // With every field filled, the first email gives the already-referred alert.
        referral.getView().findViewById(R.id.submit).performClick();
        waitFor(() -> "This person has already been referred.".equals(
                alert()));

        ((EditText) referral.getView().findViewById(R.id.email_bill_acc)).setText("dee@example.com");
        // A new email is accepted: success clears the form, and the dialog's positive button
        // returns to home.
        referral.getView().findViewById(R.id.submit).performClick();
        waitFor(() -> "Referral Added Sucessfully".equals(
                alert()));
        assertEquals("", ((EditText) referral.getView().findViewById(R.id.first_name_bill_acc)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(main) instanceof HomeFragmentNew);
    }
}
