/*
 * Drives the member's billing and pending-payment screens end to end against the test's server,
 * tapping buttons and typing into fields as a member would. Each test starts from home(), opens a
 * screen from MainActivity, then waits for each next state because the server's replies come later
 * than the taps. Forms opened by a billing card's button are built from the intent MainActivity
 * just fired, so form() has to follow the button tap directly. Payments are declined until
 * server.approvePayments is set to true. Calling server.stop() makes later loads fail, and the
 * failure tests use that to check that the wait dialog closes and "No data found" shows.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.adapter.BillingAdapter;
import com.quanelin.fitness.fragments.BankAddFragment;
import com.quanelin.fitness.fragments.BankEditFragment;
import com.quanelin.fitness.fragments.CardDetailsFragment;
import com.quanelin.fitness.fragments.CardDetailsPendingFragment;
import com.quanelin.fitness.fragments.PaymentWholeDetailsFragment;
import com.quanelin.fitness.fragments.PendingBillPaymentDetailsFragment;
import com.quanelin.fitness.fragments.PendingMemberWholeDetailsFragment;
import com.quanelin.fitness.fragments.PendingWholeDetailsFragment;
import com.quanelin.fitness.fragments.PrimaryBillingAddFragment;
import com.quanelin.fitness.fragments.PrimaryBillingEditFragment;
import com.quanelin.fitness.fragments.PurchaseWholeDetailsFragment_PayALLService;
import com.quanelin.fitness.fragments.SecondaryBillingAddFragment;
import com.quanelin.fitness.fragments.SecondaryBillingEditFragment;
import com.quanelin.fitness.model.BillingModel;
import com.quanelin.fitness.model.BillingModel1;
import com.quanelin.fitness.model.BillingModel2;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 billing info, J19 pending service payments (one and all), J20 pending membership payment. */
public class BillingPendingTest extends ScreenTest {


    /**
     * Reads the current text of a TextView under the given root. An id that is missing gives a
     * NullPointerException, and an id on another kind of view gives a ClassCastException, so a
     * changed layout fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the form's fields: id, text, id, text... */
    private static void type(Activity form, Object... idsAndTexts) {
        // Steps two at a time over id and text pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last id. An id that is not an Integer, or a text
        // that is not a String, throws ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }


    /** Picks a spinner's entry once its list has come. */
    private static void pick(Activity form, int id, int position) {
        // The spinner's entries may arrive after the form opens, so this waits until the adapter
        // holds more than position entries; position 2, for example, needs a count of at least 3.
        // Settling before and after setSelection lets layout and any work the selection posts run
        // before the next field is touched.
        Spinner spinner = (Spinner) form.findViewById(id);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        settle();
        spinner.setSelection(position);
        settle();
    }

    /** The billing card as the list shows it now. */
    private static View billing(MainActivity main) {
        // Waits for a one-row list, then looks the list up again rather than reusing a view. After
        // a save the list reloads, and a view held from before may no longer be the card on
        // screen.
        waitFor(() -> list(main, R.id.billing_recyclerView, 1) != null);
        return list(main, R.id.billing_recyclerView, 1).getChildAt(0);
    }

    /** The list once it holds the rows, else null. */
    private static RecyclerView list(MainActivity main, int id, int rows) {
        // The row count must match exactly, and at least one child must be laid out. A list that
        // is still empty, still loading or holding another number of rows gives null, which keeps
        // waitFor waiting.
        RecyclerView list = (RecyclerView) main.findViewById(id);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() > 0 ? list : null;
    }

    /** Opens the form the card's button starts, as the member taps it. */
    private static <T extends Activity> T form(MainActivity main, int button, Class<T> screen) {
        // The click only records the intent, and getNextStartedActivity takes it off the queue.
        // The class check proves where the button leads, and building the form from that same
        // intent passes its extras on to the form.
        billing(main).findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Saves the form; it closes on the server's "NO" and the list reloads. */
    private static void save(MainActivity main, Activity form, int shownId, String expected) {
        // A finished form alone does not prove the save reached the list. The card is read again
        // until the field shows the expected text, which shows that the list reloaded with the new
        // data.
        form.findViewById(R.id.save).performClick();
        waitFor(() -> form.isFinishing());
        waitFor(() -> expected.equals(text(billing(main), shownId)));
    }

    @Test
    public void billingInfoAddsASecondCardAddsAndEditsTheBankAndEditsThePrimaryCard() {
        // Tapping billing loads a single billing card that at first holds only the primary card,
        // with the secondary and bank sections hidden.
        MainActivity main = home();
        main.findViewById(R.id.billing).performClick();
        View card = billing(main);
        assertEquals("Ann Lee", text(card, R.id.p_name));
        assertEquals("XXXXXXXXXXXX1111", text(card, R.id.p_cardno));
        assertEquals(View.GONE, card.findViewById(R.id.card_view_secondary).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.card_view_bank).getVisibility());

        // Adds a second card with card type entry 2, which the card later shows as MasterCard,
        // then country entry 1 and state entry 2.
        Activity secondary = form(main, R.id.add_secondary, SecondaryBillingAddFragment.class);
        pick(secondary, R.id.p_cardtype, 2);
        type(secondary, R.id.p_name, "Ann", R.id.p_lastname, "Lee", R.id.p_cardno, "5555555555554444",
                R.id.p_expiration_date, "03/2029", R.id.p_address, "1 Main Street", R.id.p_city, "Albany");
        pick(secondary, R.id.p_country, 1);
        pick(secondary, R.id.p_state, 2);
        type(secondary, R.id.p_zipcode, "12207", R.id.p_reason, "Backup card");
        // The saved card number comes back masked to its last four digits: 5555555555554444 shows
        // as XXXXXXXXXXXX4444.
        save(main, secondary, R.id.s_cardno, "XXXXXXXXXXXX4444");
        assertEquals("MasterCard", text(billing(main), R.id.s_cardtype));
        // The address shown joins the street, a blank line, then "city , state zip , country". The
        // picks of state 2 and country 1 come back as NY and US.
        assertEquals("1 Main Street\n\nAlbany , NY 12207 , US", text(billing(main), R.id.s_address));

        // Editing the second card changes only its state, expiry and reason. The save waits until
        // the card shows the new expiry 04/2031.
        Activity secondEdit = form(main, R.id.edit_secondary, SecondaryBillingEditFragment.class);
        pick(secondEdit, R.id.p_state, 0);
        type(secondEdit, R.id.p_expiration_date, "04/2031", R.id.p_reason, "Renewed");
        save(main, secondEdit, R.id.s_expiration_date, "04/2031");

        Activity bank = form(main, R.id.add_bank, BankAddFragment.class);
        pick(bank, R.id.b_type, 1);
        type(bank, R.id.b_name, "First Bank", R.id.b_routing_number, "121000358", R.id.b_act_name, "Household",
                R.id.b_first_name, "Ann", R.id.b_last_name, "Lee", R.id.b_act_number, "000123456789");
        save(main, bank, R.id.b_name, "First Bank");
        assertEquals("Household", text(billing(main), R.id.b_act_name));
        // Only the account number's last four digits stay visible: the twelve-digit 000123456789
        // shows as XXXXXXXX6789.
        assertEquals("XXXXXXXX6789", text(billing(main), R.id.b_act_number));

        // The bank edit picks type entry 0, which shows as Checking, and renames the bank. The
        // masked account number must come through the edit unchanged.
        Activity bankEdit = form(main, R.id.edit_bank, BankEditFragment.class);
        pick(bankEdit, R.id.b_type, 0);
        type(bankEdit, R.id.b_name, "Second Bank");
        save(main, bankEdit, R.id.b_name, "Second Bank");
        assertEquals("Checking", text(billing(main), R.id.b_type));
        assertEquals("XXXXXXXX6789", text(billing(main), R.id.b_act_number));

        // The primary card edit changes its expiry, and the masked number must still read
        // XXXXXXXXXXXX1111 afterwards.
        Activity primary = form(main, R.id.edit_primary, PrimaryBillingEditFragment.class);
        pick(primary, R.id.p_state, 0);
        type(primary, R.id.p_expiration_date, "09/2030", R.id.p_reason, "New expiry date");
        save(main, primary, R.id.p_expiration_date, "09/2030");
        assertEquals("XXXXXXXXXXXX1111", text(billing(main), R.id.p_cardno));
    }

    /** Taps the expiry field. The picker's calendar reads Robolectric's clock: it is set to the
     * wall clock the app reads first, as on a phone (the picker's classes loaded beforehand). */
    private static DatePickerDialog picker(EditText expiry) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        expiry.performClick();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardFormAsksForExpiryFromThePickerAndAReason() {
        MainActivity main = home();
        main.findViewById(R.id.billing).performClick();
        Activity primary = form(main, R.id.edit_primary, PrimaryBillingEditFragment.class);
        pick(primary, R.id.p_state, 0);
        EditText expiry = (EditText) primary.findViewById(R.id.p_expiration_date);
        new DatePickerDialog(primary, AlertDialog.THEME_HOLO_DARK, null, 2030, 0, 1); // loads its classes
        DatePickerDialog picker = picker(expiry);
        // Cancelling the picker must leave the field empty, so the save that follows is refused
        // for the missing expiry.
        picker.getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("", expiry.getText().toString());
        primary.findViewById(R.id.save).performClick();
        // The expected message keeps the double space that the app's text has, because the match
        // is exact.
        assertEquals("Please enter a  Expiry Date.", alert());

        Calendar now = Calendar.getInstance();
        picker = picker(expiry);
        // A date four years ahead keeps the expiry in the future on whatever day the test runs.
        picker.updateDate(now.get(Calendar.YEAR) + 4, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Calendar months are zero-based, hence the +1. For example, month index 2 in year 2030
        // gives "03/2030". The day is not part of the field.
        String chosen = String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) + 4);
        assertEquals(chosen, expiry.getText().toString());
        primary.findViewById(R.id.save).performClick();
        // With a valid expiry, the next refusal is the missing reason, so expiry is checked before
        // reason.
        assertEquals("Please enter a  Reason.", alert());

        type(primary, R.id.p_reason, "Renewed card");
        save(main, primary, R.id.p_expiration_date, chosen);
    }

    @Test
    public void billingCardShowsEachSectionOrItsAddButtonByNodata() {
        MainActivity main = home();
        main.findViewById(R.id.billing).performClick();
        billing(main);
        // No primary card; a second card whose last update is NODATA; a bank account.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.billing_recyclerView);
        // Replaces the adapter with hand-made rows. There is a primary card whose first field and
        // last update are NODATA, a second card with data but NODATA as its last update, and a
        // bank row with a real last-update value. This lets each section's show-or-add choice be
        // checked without the server.
        list.setAdapter(new BillingAdapter(main,
                List.of(new BillingModel("NODATA", "", "", "", "", "", "", "", "", "", "", "NODATA")),
                List.of(new BillingModel1("Ann", "Lee", "Visa", "1 Main St", "", "XX44", "Albany", "03/2029", "NY", "12207", "US", "NODATA")),
                List.of(new BillingModel2("First Bank", "121000358", "Checking", "Household", "Ann", "Lee", "XX89", "12/01/2026"))));
        // The list binds the new adapter's row later, so this waits until that row shows the
        // primary section hidden rather than reading the old view.
        waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.card_view_primary).getVisibility() == View.GONE);
        View card = list.getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.edit_primary).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_view_secondary).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.add_secondary).getVisibility());
        // NODATA as the last update hides the second card's update row while the card itself stays
        // visible. The bank's real last-update value keeps its update row shown.
        assertEquals(View.GONE, card.findViewById(R.id.update_lr1).getVisibility());
        assertEquals("First Bank", text(card, R.id.b_name));
        assertEquals("12/01/2026", text(card, R.id.p_last_update2));
        assertEquals(View.VISIBLE, card.findViewById(R.id.update_lr2).getVisibility());

        // With no primary card, the add button is what remains, and it opens the primary add form.
        card.findViewById(R.id.add_primary).performClick();
        assertEquals(PrimaryBillingAddFragment.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the pending service list and taps a row's make-payment, to its amount screen. */
    private static View serviceAmount(MainActivity main) {
        // Two pending services are expected. The header balance of $135 and the first row's name
        // are checked before that row's make-payment button is tapped.
        main.findViewById(R.id.pending_service_payment).performClick();
        waitFor(() -> list(main, R.id.pending_billing_recyclerView, 2) != null);
        RecyclerView list = list(main, R.id.pending_billing_recyclerView, 2);
        assertEquals("$135", text(shown(main).getView(), R.id.balance));
        assertEquals("Personal Training 10-Pack", text(list.getChildAt(0), R.id.service_type));
        list.getChildAt(0).findViewById(R.id.make_payment).performClick();
        // make_payment swaps the fragment that MainActivity shows, so this waits for the amount
        // screen before reading its open balance of $120.00.
        waitFor(() -> shown(main) instanceof PendingBillPaymentDetailsFragment);
        View details = shown(main).getView();
        assertEquals("$120.00", text(details, R.id.open_balnace));
        return details;
    }

    /** The summary of a part payment. */
    private static View serviceSummary(MainActivity main, String amount) {
        // A part payment: the given amount is typed against the $120.00 open balance, and saving
        // opens the summary for that amount.
        View details = serviceAmount(main);
        ((EditText) details.findViewById(R.id.payment_amount)).setText(amount);
        details.findViewById(R.id.save_amount).performClick();
        waitFor(() -> shown(main) instanceof PendingWholeDetailsFragment);
        return shown(main).getView();
    }

    /** Pays on the card screen with the card on file and a CVV. */
    private static void pay(MainActivity main) {
        // The card number already on file is reused, so only the CVV is typed before paying.
        // Whether the server approves is set by the caller beforehand.
        View card = shown(main).getView();
        ((EditText) card.findViewById(R.id.card_cvv)).setText("123");
        card.findViewById(R.id.pay).performClick();
    }

    @Test
    public void pendingServicePaymentIsDeclinedThenPaidWithTheCardOnFile() {
        MainActivity main = home();
        View summary = serviceSummary(main, "50");
        // The summary's total fills in after the screen shows, hence the wait. A part amount of 50
        // shows as $50.00, while the unit price stays at the full $120.00 with no discount.
        waitFor(() -> text(summary, R.id.total_amt).equals("$50.00"));
        assertEquals("Unit Price:  $120.00", text(summary, R.id.Cost));
        assertEquals("$0.00", text(summary, R.id.discount));
        summary.findViewById(R.id.proceed).performClick();
        waitFor(() -> shown(main) instanceof CardDetailsFragment);
        assertEquals("Amount to pay:  $50.00", text(shown(main).getView(), R.id.amount_to_pay));
        assertEquals("XXXXXXXXXXXX1111", text(shown(main).getView(), R.id.card_number));

        // The first attempt is made before approvals are on, so it must end in a "Payment
        // declined." alert. The card screen stays up for a second try.
        pay(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Payment declined.".equals(alert()));
        // After approvals are switched on, paying again from the same card screen must reach the
        // receipt with the server's transaction id TX9001 and the part amount 50.00.
        server.approvePayments = true;
        pay(main);
        waitFor(() -> shown(main) instanceof PaymentWholeDetailsFragment);
        View receipt = shown(main).getView();
        assertEquals("TX9001", text(receipt, R.id.transaction_id));
        assertEquals("50.00", text(receipt, R.id.total));
    }

    @Test
    public void payAllListsEveryServiceTakesADiscountAndPays() {
        MainActivity main = home();
        main.findViewById(R.id.pending_service_payment).performClick();
        waitFor(() -> main.findViewById(R.id.btn_pay_all) != null);
        main.findViewById(R.id.btn_pay_all).performClick();
        waitFor(() -> shown(main) instanceof PurchaseWholeDetailsFragment_PayALLService);
        View payAll = shown(main).getView();
        RecyclerView items = (RecyclerView) payAll.findViewById(R.id.recyclerView1);
        // Pay all must list both pending services before totals are read, and the 135.00 total
        // covers both.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        assertEquals("135.00", text(payAll, R.id.total_amt));

        // The discount dialog takes a code. The expected numbers are ten percent off: 135.00 ×
        // 0.10 = 13.50, and 135.00 − 13.50 = 121.50.
        payAll.findViewById(R.id.add_discount_ll).performClick();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edt_comment)).setText("SAVE10");
        code.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> text(payAll, R.id.total_amt).equals("121.50"));
        assertEquals(2, items.getAdapter().getItemCount());
        // Once a discount applies, the add-discount row shows the discount amount, and the item
        // count stays at 2.
        assertEquals("13.50", text(payAll, R.id.add_discount_ll));

        payAll.findViewById(R.id.proceed).performClick();
        waitFor(() -> shown(main) instanceof CardDetailsFragment);
        assertEquals("Amount to pay:  $121.50", text(shown(main).getView(), R.id.amount_to_pay));
        // The card screen asks for the discounted 121.50, and the receipt reports the 13.50
        // discount and a quantity of 2.
        server.approvePayments = true;
        pay(main);
        waitFor(() -> shown(main) instanceof PaymentWholeDetailsFragment);
        View receipt = shown(main).getView();
        assertEquals("$121.50", text(receipt, R.id.total_amt));
        assertEquals("Discount Total:  $13.50", text(receipt, R.id.DiscountAmount));
        assertEquals("Quantity:  2", text(receipt, R.id.Quantity));
    }

    /** Opens the pending membership screen once its balance is in. */
    private static View membershipAmount(MainActivity main) {
        main.findViewById(R.id.pending_membership_payment).performClick();
        // The screen and its balance arrive in separate steps. Checking first that open_balnace
        // exists under main keeps text() from being called on a fragment that lacks that field.
        waitFor(() -> main.findViewById(R.id.open_balnace) != null && text(shown(main).getView(), R.id.open_balnace).equals("$59.99"));
        return shown(main).getView();
    }

    @Test
    public void pendingMembershipPaymentIsPaid() {
        MainActivity main = home();
        // Saving the full $59.99 without changing the amount leads to the membership summary.
        membershipAmount(main).findViewById(R.id.save_amount).performClick();
        waitFor(() -> shown(main) instanceof PendingMemberWholeDetailsFragment);
        View summary = shown(main).getView();
        waitFor(() -> text(summary, R.id.total_amt).equals("$59.99"));
        assertEquals("Gold Membership: Gold membership dues", text(summary, R.id.Description));
        assertEquals("$0.00", text(summary, R.id.discount));
        summary.findViewById(R.id.proceed).performClick();
        // The membership flow ends on the pending card screen rather than the service one.
        // Approvals are switched on first, so this single attempt goes through.
        waitFor(() -> shown(main) instanceof CardDetailsPendingFragment);
        server.approvePayments = true;
        pay(main);
        waitFor(() -> shown(main) instanceof PaymentWholeDetailsFragment);
        assertEquals("TX9001", text(shown(main).getView(), R.id.transaction_id));
    }

    @Test
    public void pendingScreensShowWhenTheServerFails() {
        MainActivity main = home();
        // The server stops before any pending screen is opened, so each load fails and must end
        // with the "No data found" toast.
        server.stop();
        main.findViewById(R.id.pending_membership_payment).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        // Going back returns to home, and the wait and settle make sure the home buttons are in
        // place before the next tap.
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.pending_service_payment) != null);
        settle();
        // showedToast would still find the earlier toast, so the record is cleared before each new
        // failure is checked.
        ShadowToast.reset();
        main.findViewById(R.id.pending_service_payment).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        // Pay all: the error closes its wait.
        ShadowToast.reset();
        main.findViewById(R.id.btn_pay_all).performClick();
        waitFor(() -> shown(main) instanceof PurchaseWholeDetailsFragment_PayALLService && ShadowToast.showedToast("No data found"));
        // After the error, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the amount screen's button with the server down: the summary's wait ends with the error. */
    private void summaryFails(View amount) {
        // The amount screen is opened while the server still runs and only then is the server
        // stopped, so the failure hits the summary's own request.
        server.stop();
        amount.findViewById(R.id.save_amount).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        // The error must close the latest dialog rather than leave it on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingServiceSummaryLetsGoOfTheWaitWhenTheServerFails() {
        // Runs the summary failure check from the service amount screen; the next test runs the
        // same check from the membership screen.
        summaryFails(serviceAmount(home()));
    }

    @Test
    public void pendingMembershipSummaryLetsGoOfTheWaitWhenTheServerFails() {
        summaryFails(membershipAmount(home()));
    }
}
