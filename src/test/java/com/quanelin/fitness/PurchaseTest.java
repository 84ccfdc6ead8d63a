/*
 * Robolectric tests that walk the service purchase, class series and guest registration flows
 * through fragment swaps in frame_container, ending at the card screen and the payment receipt.
 * shown() waits for a given fragment class before returning its view, list() waits for a list of a
 * given size, and alertOrNone() reads the latest alert message, so each step can assert on text as
 * the flow advances. A payment made without approvePayments set is declined, as the first test
 * shows, and payApproved() sets that flag before paying. Failure paths stop the server, and one
 * test logs in as another member who has no card on file.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.activities.WebViewActivity;
import com.quanelin.fitness.fragments.CardDetailsFragment;
import com.quanelin.fitness.fragments.CardDetailsFragmentClassSeries;
import com.quanelin.fitness.fragments.HomeFragmentNew;
import com.quanelin.fitness.fragments.PaymentWholeDetailsFragment;
import com.quanelin.fitness.fragments.ProceedFragment;
import com.quanelin.fitness.fragments.ProgramClassSeriesDetailByIdFragment;
import com.quanelin.fitness.fragments.ProgramScheduleFragment;
import com.quanelin.fitness.fragments.PurchaseDetailsClassSeriesFragment;
import com.quanelin.fitness.fragments.PurchaseDetailsFragment;
import com.quanelin.fitness.fragments.PurchaseServiceFragment;
import com.quanelin.fitness.fragments.PurchaseWholeDetailsFragment;
import com.quanelin.fitness.fragments.RegisterPurchaseClassServiceFragment;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 buying a service, J16 class series, J17 guest registration, and their payment. */
public class PurchaseTest extends ScreenTest {

    /**
     * The wait uses isInstance, so a subclass of the expected screen also matches; the view is
     * read only once that fragment is in frame_container.
     */
    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Gives the latest dialog's message when it is an AlertDialog and the empty string otherwise,
     * including when no dialog has been shown; a null message becomes "null" through
     * String.valueOf.
     */
    private static String alertOrNone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
    }

    /**
     * Waits until the adapter exists with exactly the expected item count and at least one row is
     * attached, so callers can click a child at once.
     */
    private static RecyclerView list(View screen, int rows) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /**
     * The false argument selects the position without animating.
     */
    private static void select(View screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
    }

    /** Types the CVV on the card screen, pays, and returns the receipt. */
    private View payApproved(MainActivity main, Class<? extends CardDetailsFragment> screen) {
        View card = shown(main, screen);
        ((EditText) card.findViewById(R.id.card_cvv)).setText("123");
        // approvePayments stays set after this call, so any later payment in the same test is
        // approved too.
        server.approvePayments = true;
        card.findViewById(R.id.pay).performClick();
        // The receipt fragment replaces the card screen once the payment succeeds.
        return shown(main, PaymentWholeDetailsFragment.class);
    }

    @Test
    public void buyAServiceAgreementSummaryCardDeclinedThenPaidReceipt() {
        MainActivity main = home();
        main.findViewById(R.id.purchase_service).performClick();
        View services = shown(main, PurchaseServiceFragment.class);
        // The service list starts with two packages for the first country_Name option.
        RecyclerView packages = list(services, 2);
        assertEquals("PT10  $450.00", text(packages.getChildAt(0), R.id.display_name));
        // The second option narrows the list to a single package.
        select(services, R.id.country_Name, 1);
        waitFor(() -> packages.getAdapter().getItemCount() == 1 && packages.getChildCount() == 1
                && text(packages.getChildAt(0), R.id.display_name).equals("MB12  $600.00"));
        // That package can only be bought in person, so the click opens an alert instead of the
        // details screen.
        packages.getChildAt(0).performClick();
        assertEquals("This packages is ONLY available for purchase in person. Please contact a sales representative for more information", alertOrNone());
        select(services, R.id.country_Name, 0);
        // Returning to the first option restores both packages.
        waitFor(() -> packages.getAdapter().getItemCount() == 2 && packages.getChildCount() == 2);
        packages.getChildAt(0).performClick();
        View details = shown(main, PurchaseDetailsFragment.class);
        waitFor(() -> text(details, R.id.shapenetterms).equals("Personal Training Agreement"));
        assertEquals("$450.00", text(details, R.id.amount_due));
        // The first package has an agreement, so Next stays GONE until its checkbox is ticked.
        assertEquals(View.GONE, details.findViewById(R.id.next_details).getVisibility());
        details.findViewById(R.id.shapenetterms).performClick();
        // The agreement link opens WebViewActivity, with the agreement path in the brochure extra.
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("/agreements/pt-agreement.pdf", agreement.getStringExtra("brochure"));
        details.findViewById(R.id.checkbox_meat).performClick();
        details.findViewById(R.id.next_details).performClick();

        View summary = shown(main, PurchaseWholeDetailsFragment.class);
        // The summary shows the member's first and last names joined by a hyphen.
        assertEquals("Ann-Lee", text(summary, R.id.name_of_user));
        assertEquals("$450.00", text(summary, R.id.total_amt));
        summary.findViewById(R.id.proceed).performClick();
        View card = shown(main, CardDetailsFragment.class);
        assertEquals("Amount to pay:  $450.00", text(card, R.id.amount_to_pay));
        // The card on file is shown masked, with only its last four digits visible.
        assertEquals("************1111", text(card, R.id.card_number));
        ((EditText) card.findViewById(R.id.card_cvv)).setText("123");
        card.findViewById(R.id.pay).performClick();
        // Without approvePayments the payment is declined, and the flow stays on the card screen.
        waitFor(() -> alertOrNone().equals("Payment declined."));

        // Paying again with approval set reaches the receipt, which shows the transaction, the
        // card and the total.
        View receipt = payApproved(main, CardDetailsFragment.class);
        assertEquals("TX7001", text(receipt, R.id.transaction_id));
        assertEquals("Visa ending 1111", text(receipt, R.id.payment_methood));
        assertEquals("$450.00", text(receipt, R.id.total));
        // The receipt's back button returns to home.
        receipt.findViewById(R.id.back).performClick();
        shown(main, HomeFragmentNew.class);
    }

    @Test
    public void discountCodeRefusedAcceptedAndRemovedIsNotCharged() {
        MainActivity main = home();
        main.findViewById(R.id.purchase_service).performClick();
        list(shown(main, PurchaseServiceFragment.class), 2).getChildAt(1).performClick();
        View details = shown(main, PurchaseDetailsFragment.class);
        // No agreement for this package: Next shows at once.
        waitFor(() -> details.findViewById(R.id.next_details).getVisibility() == View.VISIBLE);
        // The checkbox row is hidden as well, since there is nothing to agree to.
        assertEquals(View.GONE, details.findViewById(R.id.ll_chk_box).getVisibility());
        EditText code = (EditText) details.findViewById(R.id.coupon);
        code.setText("BOGUS");
        details.findViewById(R.id.apply_coupon).performClick();
        // An invalid code leaves the amount due at the full price.
        waitFor(() -> text(details, R.id.discount_result_msg).equals("The discount code BOGUS is not valid."));
        assertEquals("$55.00", text(details, R.id.amount_due));

        code.setText("SPRING10");
        details.findViewById(R.id.apply_coupon).performClick();
        // A valid 10% code lowers the amount due, 55.00 minus 5.50 giving 49.50, and hides the
        // code field.
        waitFor(() -> text(details, R.id.amount_due).equals("$49.50"));
        assertEquals("SPRING10: 10% off applied.", text(details, R.id.discount_result_msg));
        assertEquals(View.GONE, code.getVisibility());

        // Removing the code restores both the full price and the field.
        details.findViewById(R.id.remove_coupon).performClick();
        waitFor(() -> text(details, R.id.amount_due).equals("$55.00"));
        assertEquals(View.VISIBLE, code.getVisibility());
        details.findViewById(R.id.next_details).performClick();
        View summary = shown(main, PurchaseWholeDetailsFragment.class);
        // The summary discount is zero and the receipt charges the full 55.00, so the removed code
        // is not applied at payment.
        assertEquals("$0.00", text(summary, R.id.discount));
        summary.findViewById(R.id.proceed).performClick();
        assertEquals("$55.00", text(payApproved(main, CardDetailsFragment.class), R.id.total));
    }

    @Test
    public void classSeriesCouponAgreementScheduleSummaryAndPayment() {
        MainActivity main = home();
        main.findViewById(R.id.register_purc_class_ser).performClick();
        RecyclerView series = list(shown(main, RegisterPurchaseClassServiceFragment.class), 2);
        // A series without an agreement shows no agreement link.
        series.getChildAt(1).performClick();
        View power = shown(main, ProgramClassSeriesDetailByIdFragment.class);
        // The link is hidden only after the series reply arrives, so the test waits for it.
        waitFor(() -> !power.findViewById(R.id.click_here).isShown());
        main.onBackPressed();
        // Back rebuilds the series screen, so the list is fetched again from the new view.
        series = list(shown(main, RegisterPurchaseClassServiceFragment.class), 2);
        assertEquals("Beginner Yoga", text(series.getChildAt(0), R.id.display_name));
        assertEquals("$120.00", text(series.getChildAt(0), R.id.package_length));
        series.getChildAt(0).performClick();
        View detail = shown(main, ProgramClassSeriesDetailByIdFragment.class);
        waitFor(() -> text(detail, R.id.text_prog_title).equals("Beginner Yoga"));
        // The detail screen also shows the date and time of the series' last class.
        assertEquals("04/20/2026 6:00 PM", text(detail, R.id.text_last_class));
        // The agreement of the series shown, once its reply is in.
        waitFor(() -> {
            // Each poll clicks the link and reads the next started intent, so the condition holds
            // once the reply has set the agreement path.
            detail.findViewById(R.id.click_here).performClick();
            return "/agreements/series-agreement.pdf".equals(shadowOf(main).getNextStartedActivity().getStringExtra("brochure"));
        });
        ((EditText) detail.findViewById(R.id.coupon)).setText("SPRING10");
        // The coupon is applied on the detail screen and carried through to the summary.
        detail.findViewById(R.id.apply_coupon).performClick();
        waitFor(() -> text(detail, R.id.discount_result_msg).equals("SPRING10: 10% off applied."));

        detail.findViewById(R.id.ProgramSchedule).performClick();
        // The schedule lists three classes, each with date, weekday and time in one field and the
        // instructor in another; back returns to the detail screen.
        RecyclerView classes = list(shown(main, ProgramScheduleFragment.class), 3);
        assertEquals("04/06/2026 Monday 6:00 PM", text(classes.getChildAt(0), R.id.Instructor));
        assertEquals("Instructor: Maya Ortiz", text(classes.getChildAt(0), R.id.session));
        main.onBackPressed();
        shown(main, ProgramClassSeriesDetailByIdFragment.class);

        detail.findViewById(R.id.checkbox_meat).performClick();
        detail.findViewById(R.id.next_details).performClick();
        View summary = shown(main, PurchaseDetailsClassSeriesFragment.class);
        assertEquals("12 Harbor Way Springfield 62701", text(summary, R.id.state));
        assertEquals("$12.00", text(summary, R.id.discount));
        // With the 10% code on 120.00, the discount is 12.00 and the total is 108.00.
        assertEquals("$108.00", text(summary, R.id.total_amt));
        // The class series flow has its own card screen, which also shows a card zip code.
        summary.findViewById(R.id.proceed).performClick();
        assertEquals("Amount to pay:  $108.00", text(shown(main, CardDetailsFragmentClassSeries.class), R.id.amount_to_pay));
        assertEquals("62711", text(shown(main, CardDetailsFragmentClassSeries.class), R.id.card_zip_code));
        assertEquals("$108.00", text(payApproved(main, CardDetailsFragmentClassSeries.class), R.id.total));
    }

    @Test
    public void classSeriesAgreementWithoutAFileShowsNoLinkAndAFailedCheckoutClosesItsWait() {
        MainActivity main = home();
        main.findViewById(R.id.register_purc_class_ser).performClick();
        View screen = shown(main, RegisterPurchaseClassServiceFragment.class);
        list(screen, 2);
        // settle() lets the first load finish before the filter changes.
        settle();
        // The second country_Name option narrows the list to one series.
        select(screen, R.id.country_Name, 1);
        RecyclerView swim = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> swim.getAdapter().getItemCount() == 1 && swim.getChildCount() == 1
                && text(swim.getChildAt(0), R.id.display_name).equals("Adult Learn to Swim"));
        swim.getChildAt(0).performClick();
        View detail = shown(main, ProgramClassSeriesDetailByIdFragment.class);
        waitFor(() -> text(detail, R.id.text_prog_title).equals("Adult Learn to Swim"));
        // Its agreement (pool rules) has no file to open.
        waitFor(() -> !detail.findViewById(R.id.click_here).isShown());

        // With the server down, Next cannot load the checkout: a toast appears, and the latest
        // dialog must no longer be showing.
        server.stop();
        detail.findViewById(R.id.checkbox_meat).performClick();
        detail.findViewById(R.id.next_details).performClick();
        waitFor(() -> ShadowToast.showedToast("No data found"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberWithoutACardOnFileGoesOnToTheSummaryAndToNext() {
        // Logs in as a second member who has no card on file.
        MainActivity main = home("cy@example.com", "secret3");
        main.findViewById(R.id.register_purc_class_ser).performClick();
        list(shown(main, RegisterPurchaseClassServiceFragment.class), 2).getChildAt(0).performClick();
        View detail = shown(main, ProgramClassSeriesDetailByIdFragment.class);
        waitFor(() -> text(detail, R.id.text_prog_title).equals("Beginner Yoga"));
        detail.findViewById(R.id.checkbox_meat).performClick();
        detail.findViewById(R.id.next_details).performClick();
        // No coupon was applied, so the total is the full series price.
        assertEquals("$120.00", text(shown(main, PurchaseDetailsClassSeriesFragment.class), R.id.total_amt));

        // Three backs leave the summary, the detail and the series list, returning to home.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof HomeFragmentNew && main.findViewById(R.id.purchase_service) != null);
        main.findViewById(R.id.purchase_service).performClick();
        list(shown(main, PurchaseServiceFragment.class), 2).getChildAt(1).performClick();
        View details = shown(main, PurchaseDetailsFragment.class);
        // Next must also show for this member on the package that has no agreement.
        waitFor(() -> details.findViewById(R.id.next_details).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestRegistrationFormListsSubmitCardAndReceipt() {
        MainActivity main = home();
        // No screen opens it: hosted as the app hosts its screens, with the purchase it reads.
        ProceedFragment proceed = new ProceedFragment();
        // The arguments carry the coupon code and the package type that the form reads.
        Bundle purchase = new Bundle();
        purchase.putString("coupon", "SPRING10");
        purchase.putString("packageType", "202");
        proceed.setArguments(purchase);
        // Replaced into frame_container with a back stack entry, tagged with the class name, as
        // the other screens in these flows are.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, proceed, ProceedFragment.class.getName())
                .addToBackStack(ProceedFragment.class.getName()).commit();
        View form = shown(main, ProceedFragment.class);
        // The server's field list shows the required fields and hides the others.
        waitFor(() -> form.findViewById(R.id.notes).getVisibility() == View.GONE
                && ((Spinner) form.findViewById(R.id.country)).getAdapter() != null);
        // Submitting the empty form reports the first missing field.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a First Name.", alertOrNone());

        int[] fields = {R.id.first_name, R.id.last_name_a, R.id.email, R.id.reenter_email, R.id.password, R.id.re_password,
                R.id.phone, R.id.address1, R.id.city, R.id.postalcode};
        String[] values = {"Gia", "Park", "gia@example.com", "gia@example.com", "pw12345", "pw12345", "5550123456",
                "9 Elm St", "Springfield", "62704"};
        // Fills every text field the form requires except the birth date.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        // The birth date is picked; the picker reaches back before 1970.
        form.findViewById(R.id.dob).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar born = Calendar.getInstance();
        born.set(1960, Calendar.MARCH, 5);
        // The picker's minimum date must not be later than the chosen birth date.
        assertTrue(birth.getDatePicker().getMinDate() <= born.getTimeInMillis());
        birth.updateDate(1960, Calendar.MARCH, 5);
        // Confirming writes the date as day, full month name and year, joined by hyphens.
        birth.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("5-March-1960", text(form, R.id.dob));
        select(form, R.id.facility, 2);
        select(form, R.id.gender, 2);
        // Canada replaces the United States' states; the first country can be chosen.
        Spinner states = (Spinner) form.findViewById(R.id.state);
        select(form, R.id.country, 2);
        // The third country gives a state list of three items.
        waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3);
        // The first country gives four state items; waiting on item 1 makes sure its list has
        // replaced the previous one.
        select(form, R.id.country, 1);
        waitFor(() -> states.getAdapter().getItem(1).equals("California"));
        assertEquals(4, states.getAdapter().getCount());
        int[] lists = {R.id.state, R.id.cell_phone, R.id.member_type_value};
        // These spinners are filled or shown only after earlier choices, so each one is awaited
        // before position 2 is selected.
        for (int list : lists) {
            Spinner spinner = (Spinner) form.findViewById(list);
            waitFor(() -> spinner.getAdapter() != null && spinner.getVisibility() == View.VISIBLE);
            spinner.setSelection(2, false);
        }
        settle();
        // A valid submit moves on to the card screen and shows the success alert.
        form.findViewById(R.id.submit).performClick();
        View card = shown(main, CardDetailsFragment.class);
        assertEquals("Succeffully Sumbmited", alertOrNone());
        ((EditText) card.findViewById(R.id.card_first_name)).setText("Gia");
        ((EditText) card.findViewById(R.id.card_last_name)).setText("Park");
        ((EditText) card.findViewById(R.id.card_number)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.card_exp_date)).setText("10/2029");
        // A guest has no card on file, so the card details are typed before paying.
        View receipt = payApproved(main, CardDetailsFragment.class);
        assertEquals("Gia-Park", text(receipt, R.id.name_of_user));
        // The receipt names the guest and shows the typed card's last four digits.
        assertEquals("Card ending 1111", text(receipt, R.id.payment_methood));
        assertEquals("$49.50", text(receipt, R.id.total));
    }
}
