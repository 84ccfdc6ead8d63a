/*
 * Shows a read-only summary of a purchase before card entry: the purchaser's name, city, state and
 * photo, one item's id, description, quantity and unit price, and the discount, item, subtotal,
 * tax and total amounts. Every value arrives as a string in the fragment arguments, which
 * onCreateView copies into fields. initViews then binds the widgets and starts the image loads,
 * and getDetails formats the amounts to two decimals and fills the text views. A progress dialog
 * shown at the start is closed by getDetails on both its success and exception paths. Pressing
 * proceed re-packs the same strings under the same keys and hands them to a CardDetailsFragment
 * through switchFragment.
 */
package com.quanelin.fitness.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DecimalFormat;

public class PurchaseWholeDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, set in onCreateView. initViews uses it for every findViewById,
     * so it must be assigned first.
     */
    private View mView;
    /**
     * Host activity, captured in onCreate. It is used to build the progress dialog and by every
     * Picasso call.
     */
    private Context mContext;
    private TextView name, state, city, Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount,
            subtotal, tax, total, discount;
    private ImageView iv, ImageURL;
    private String couponcode;
    private ProgressDialog dialog;
    /**
     * Raw strings from the fragment arguments, kept unparsed so switchFragment can pass them on
     * unchanged. purchaserImage1 and purchaserImage2 are the only derived values, each built by
     * prefixing Constants.COMMON_URL.
     */
    private String id, firstNameLabel, lastNameLabel, cityLabel, stateLabel, purchaserImage, purchaserImage1,
            purchaserImage2, ImageURLs, Ids, Descriptions, Quantitys, Costs, DiscountAmounts, SubTotalAmounts,
            subTotAmt, taxAmt, totAmt, discountAmt, firstName, lastName, zipCode, cardType, cardNumber, cardExpDate;
    private Button next;
    private SmoothProgressBar mPocketBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.purchse_whole_details, container, false);
        // Shown before any view is filled. getDetails dismisses it on both its success path and
        // its exception path.
        dialog = new ProgressDialog(mContext);
        dialog.show();
        Bundle args = getArguments();
        if (args != null) {
            // Each lookup falls back to the field's current value, which is null on a fresh
            // instance, so a missing key leaves the field null.
            couponcode = args.getString("coupon", couponcode);
            id = args.getString("packageType", id);
            firstNameLabel = args.getString("firstNameLabel", firstNameLabel);
            lastNameLabel = args.getString("lastNameLabel", lastNameLabel);
            cityLabel = args.getString("cityLabel", cityLabel);
            stateLabel = args.getString("stateLabel", stateLabel);
            purchaserImage = args.getString("purchaserImage", purchaserImage);
            Costs = args.getString("Costs", Costs);
            ImageURLs = args.getString("ImageURLs", ImageURLs);
            // Concatenating a null gives the text null rather than a null reference. Whenever
            // arguments exist, both URLs are therefore non-null and initViews takes its URL
            // branches; its drawable branches run only when getArguments() returned null.
            purchaserImage1 = Constants.COMMON_URL + purchaserImage;
            purchaserImage2 = Constants.COMMON_URL + ImageURLs;


            Ids = args.getString("Ids", Ids);
            Descriptions = args.getString("Descriptions", Descriptions);
            Quantitys = args.getString("Quantitys", Quantitys);
            DiscountAmounts = args.getString("DiscountAmounts", DiscountAmounts);
            SubTotalAmounts = args.getString("SubTotalAmounts", SubTotalAmounts);
            subTotAmt = args.getString("subTotAmt", subTotAmt);
            taxAmt = args.getString("taxAmt", taxAmt);
            totAmt = args.getString("totAmt", totAmt);
            discountAmt = args.getString("discountAmt", discountAmt);
            firstName = args.getString("firstName", firstName);
            lastName = args.getString("lastName", lastName);
            zipCode = args.getString("zipCode", zipCode);
            cardNumber = args.getString("cardNumber", cardNumber);
            cardExpDate = args.getString("cardExpDate", cardExpDate);
            cardType = args.getString("cardType", cardType);


        }
        // Order matters here, because initViews assigns the TextViews that getDetails writes to.
        initViews();
        getDetails();
        return mView;
    }

    private void initViews() {
        name = (TextView) mView.findViewById(R.id.name_of_user);
        state = (TextView) mView.findViewById(R.id.state);
        city = (TextView) mView.findViewById(R.id.city);
        iv = (ImageView) mView.findViewById(R.id.iv);
        // If loading the URL fails, Picasso's error drawable puts the default avatar in the view
        // instead.
        if (purchaserImage1 != null) {
            Picasso.with(mContext).load(purchaserImage1)
                    .error(R.drawable.avtar).into(iv);
        } else {
            Picasso.with(mContext).load(R.drawable.avtar)
                    .error(R.drawable.avtar).into(iv);
        }
        ImageURL = (ImageView) mView.findViewById(R.id.ImageURL);
        if (purchaserImage2 != null) {
            Picasso.with(mContext).load(purchaserImage2)
                    .error(R.drawable.avtar).into(ImageURL);
        } else {
            Picasso.with(mContext).load(R.drawable.avtar)
                    .error(R.drawable.avtar).into(ImageURL);
        }


        Id = (TextView) mView.findViewById(R.id.Id);
        Description = (TextView) mView.findViewById(R.id.Description);
        Quantity = (TextView) mView.findViewById(R.id.Quantity);
        Cost = (TextView) mView.findViewById(R.id.Cost);
        DiscountAmount = (TextView) mView.findViewById(R.id.DiscountAmount);
        SubTotalAmount = (TextView) mView.findViewById(R.id.SubTotalAmount);
        subtotal = (TextView) mView.findViewById(R.id.subtotal);
        tax = (TextView) mView.findViewById(R.id.tax_total);
        total = (TextView) mView.findViewById(R.id.total_amt);
        discount = (TextView) mView.findViewById(R.id.discount);

        next = (Button) mView.findViewById(R.id.proceed);

        // Registers this fragment as the click handler, so presses reach onClick, which switches
        // on the view id.
        next.setOnClickListener(PurchaseWholeDetailsFragment.this);

    }

    /**
     * Runs inside a try so that a missing or non-numeric amount string, which makes
     * Float.parseFloat throw, is caught here, the progress dialog is closed and the view is still
     * returned.
     */
    private void getDetails() {
        try {
            // A missing label prints as null; for example, a null firstNameLabel with
            // lastNameLabel Smith shows null-Smith.
            name.setText(firstNameLabel + "-" + lastNameLabel);
            state.setText(stateLabel);
            city.setText(cityLabel);

            Id.setText(Ids);
            Description.setText(Descriptions);
            Quantity.setText("Quantity:  " + Quantitys);
            // The 0.00 pattern always prints two decimals, so 7.5 becomes 7.50 and 3 becomes 3.00.
            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);
            // Unit price is the only amount with a null check. A null Costs leaves the Cost view
            // untouched, and the lines after it still run.
            if (Costs != null) {
                Cost.setText("Unit Price:  " + "$" + df.format(Float.parseFloat(Costs)));
            }

            // All six parses happen before any amount view is written. One bad string therefore
            // leaves all six amount views unchanged, while the name, address, id, description,
            // quantity and unit price set above stay filled.
            Float DiscountAmountss = Float.parseFloat(DiscountAmounts);
            Float SubTotalAmountss = Float.parseFloat(SubTotalAmounts);
            Float subTotAmts = Float.parseFloat(subTotAmt);
            Float taxAmts = Float.parseFloat(taxAmt);
            Float totAmts = Float.parseFloat(totAmt);
            Float discountAmts = Float.parseFloat(discountAmt);
            String DiscountAmountss1 = df.format(DiscountAmountss);
            String SubTotalAmountss1 = df.format(SubTotalAmountss);
            String subTotAmts1 = df.format(subTotAmts);
            String taxAmts1 = df.format(taxAmts);
            String totAmts1 = df.format(totAmts);
            String discountAmts1 = df.format(discountAmts);
            DiscountAmount.setText("Discount Total:  " + "$" + DiscountAmountss1);
            SubTotalAmount.setText("Item Total:  " + "$" + SubTotalAmountss1);
            subtotal.setText("$" + subTotAmts1);
            tax.setText("$" + taxAmts1);
            total.setText("$" + totAmts1);
            discount.setText("$" + discountAmts1);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Every key read in onCreateView is written back under the same name, so the next fragment can
     * read them the same way. The two derived URLs are not passed; only purchaserImage and
     * ImageURLs are, so the receiver rebuilds them itself.
     */
    public void switchFragment(Fragment fragment) {
        Bundle b = new Bundle();
        b.putString("coupon", couponcode);
        b.putString("packageType", id);
        b.putString("firstNameLabel", firstNameLabel);
        b.putString("lastNameLabel", lastNameLabel);
        b.putString("cityLabel", cityLabel);
        b.putString("stateLabel", stateLabel);
        b.putString("purchaserImage", purchaserImage);
        b.putString("ImageURLs", ImageURLs);
        b.putString("Ids", Ids);
        b.putString("Descriptions", Descriptions);
        b.putString("Quantitys", Quantitys);
        b.putString("Costs", Costs);
        b.putString("DiscountAmounts", DiscountAmounts);
        b.putString("SubTotalAmounts", SubTotalAmounts);
        b.putString("subTotAmt", subTotAmt);
        b.putString("taxAmt", taxAmt);
        b.putString("totAmt", totAmt);
        b.putString("discountAmt", discountAmt);
        b.putString("firstName", firstName);
        b.putString("lastName", lastName);
        b.putString("zipCode", zipCode);
        b.putString("cardExpDate", cardExpDate);
        b.putString("cardNumber", cardNumber);
        b.putString("cardType", cardType);

        fragment.setArguments(b);
        fragment.setArguments(b);
        // The class name serves as both the fragment tag and the back stack entry name, so a later
        // call with a fragment of the same class finds this entry.
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Pops back to an existing entry with this name while keeping that entry itself (flag 0),
        // and returns false if no such entry exists. When it returns true, the new fragment and
        // its bundle are not added, and the earlier instance is shown with its old arguments.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        boolean fragmentExist = false;
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExist = manager.findFragmentByTag(backStateName).isAdded();
        }
        // Uses add rather than replace, so this fragment stays in frame_container beneath the new
        // one.
        if (!fragmentPopped && !fragmentExist) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // A named entry lets popBackStackImmediate find it on a later call.
            ft.addToBackStack(backStateName);
            ft.commit();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.proceed:
                // Moves on to card entry, carrying all the purchase strings in the new fragment's
                // arguments.
                switchFragment(new CardDetailsFragment());

                break;
            case R.id.iv:
                // Reloads the photo scaled to 200 by 200 pixels, falling back to the avatar
                // drawable if the load fails.
                Picasso.with(mContext).load(purchaserImage1)
                        .error(R.drawable.avtar).resize(200, 200).into(iv);
                break;
            case R.id.ImageURL:
                Picasso.with(mContext).load(purchaserImage2)
                        .error(R.drawable.avtar).resize(200, 200).into(ImageURL);
                break;

        }

    }
}
