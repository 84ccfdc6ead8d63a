/*
 * Shows a finished purchase's receipt built entirely from the fragment arguments: the purchaser's
 * name, city, state and photo, an item image and line details, money totals to two decimals, and
 * the transaction id, date, method and total. onCreateView reads every argument and builds the two
 * image URLs before initViews looks up the views and starts the image loads, so that order must
 * hold; getDetails then fills in the texts. The Back button leads to HomeFragmentNew through
 * switchFragment, which returns to an instance already on the back stack or adds a new one.
 */
package com.quanelin.fitness.fragments;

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

public class PaymentWholeDetailsFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private TextView name,payment_success;
    private TextView state;
    private TextView city;
    private ImageView iv,ImageURL;
    private TextView tax,discount;
    private TextView subtotal;
    private TextView total;
    private TextView Id;
    private TextView Description;
    private TextView Quantity;


    private TextView Cost,DiscountAmount,SubTotalAmount;
    private TextView transaction_id;
    private TextView transaction_date;
    private TextView payment_method;
    private TextView transaction_total;
    private Button Back;
    private SmoothProgressBar mPocketBar;


    /**
     * Raw argument strings, null until onCreateView reads them; the amounts stay unparsed until
     * getDetails.
     */
    private String transactionid,transactiondate,method_payment,total_transaction,couponcode;
    private String id,firstNameLabel,lastNameLabel,cityLabel,stateLabel,purchaserImage,ImageURLs,Costs,Ids,Descriptions,Quantitys,DiscountAmounts,SubTotalAmounts,subTotAmt,taxAmt,totAmt,discountAmt;



    private View mView;
    /**
     * Full image URLs: Constants.COMMON_URL followed by the relative path taken from the
     * arguments.
     */
    private String purchaserImage1;
    private String purchaserImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picasso loads in initViews and onClick use this activity context.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.payment_whole_details, container, false);
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {


            // Each getString passes the field itself as its default, and the field is still null
            // here, so an absent key leaves null.
            transactionid = bundle2.getString("transaction_id", transactionid);
            transactiondate = bundle2.getString("transaction_date", transactiondate);

            method_payment = bundle2.getString("method_payment", method_payment);

            total_transaction = bundle2.getString("total_transaction", total_transaction);
            couponcode = bundle2.getString("coupon", couponcode);

            // The "packageType" argument is stored in id.
            id = bundle2.getString("packageType", id);
            firstNameLabel = bundle2.getString("firstNameLabel", firstNameLabel);
            lastNameLabel = bundle2.getString("lastNameLabel", lastNameLabel);
            cityLabel = bundle2.getString("cityLabel", cityLabel);

            stateLabel = bundle2.getString("stateLabel", stateLabel);
            purchaserImage = bundle2.getString("purchaserImage", purchaserImage);

             Costs = bundle2.getString("Costs", Costs);



            ImageURLs = bundle2.getString("ImageURLs", ImageURLs);

            // Built whenever arguments exist, even when the path is absent, since string
            // concatenation turns null into "null"; a URL that fails to load then shows the avtar
            // drawable.
            purchaserImage1=Constants.COMMON_URL+purchaserImage;
            purchaserImage2=Constants.COMMON_URL+ImageURLs;
            Ids = bundle2.getString("Ids",Ids);
            Descriptions = bundle2.getString("Descriptions", Descriptions);
            Quantitys = bundle2.getString("Quantitys",Quantitys);
            DiscountAmounts = bundle2.getString("DiscountAmounts", DiscountAmounts);
            SubTotalAmounts = bundle2.getString("SubTotalAmounts",SubTotalAmounts);
            subTotAmt = bundle2.getString("subTotAmt", subTotAmt);
            taxAmt = bundle2.getString("taxAmt", taxAmt);
            totAmt = bundle2.getString("totAmt", totAmt);
            discountAmt = bundle2.getString("discountAmt", discountAmt);

        }

        initViews();
        getDetails();
        return mView;
    }

    private void initViews() {
        name = (TextView) mView.findViewById(R.id.name_of_user);
        payment_success = (TextView) mView.findViewById(R.id.payment_success);

        state = (TextView) mView.findViewById(R.id.state);
        city = (TextView) mView.findViewById(R.id.city);
        iv = (ImageView) mView.findViewById(R.id.iv);
        // purchaserImage1 is null only when there were no arguments; in that case the placeholder
        // drawable is loaded directly.
        if (purchaserImage1 != null) {
            Picasso.with(mContext).load(purchaserImage1).error(R.drawable.avtar).into(iv);
        } else {
            Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(iv);
        }
        ImageURL = (ImageView) mView.findViewById(R.id.ImageURL);
        if (purchaserImage2 != null) {
            Picasso.with(mContext).load(purchaserImage2).error(R.drawable.avtar).into(ImageURL);
        } else {
            Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(ImageURL);
        }
        Id = (TextView) mView.findViewById(R.id.Id);
        Description = (TextView) mView.findViewById(R.id.Description);
        Back = (Button) mView.findViewById(R.id.back);
        Back.setOnClickListener(this);


        Quantity = (TextView) mView.findViewById(R.id.Quantity);
        Cost = (TextView) mView.findViewById(R.id.Cost);
        DiscountAmount = (TextView) mView.findViewById(R.id.DiscountAmount);

        SubTotalAmount = (TextView) mView.findViewById(R.id.SubTotalAmount);

        subtotal = (TextView) mView.findViewById(R.id.subtotal);
        tax = (TextView) mView.findViewById(R.id.tax_total);
        total = (TextView) mView.findViewById(R.id.total_amt);
        discount = (TextView) mView.findViewById(R.id.discount);
        transaction_id = (TextView) mView.findViewById(R.id.transaction_id);
        transaction_date = (TextView) mView.findViewById(R.id.transaction_date);
        payment_method = (TextView) mView.findViewById(R.id.payment_methood);

        transaction_total = (TextView) mView.findViewById(R.id.total);
    }

    private void getDetails()
    {
        // First and last name are joined with a hyphen: first "A" and last "B" show as "A-B".
        name.setText(firstNameLabel+"-"+lastNameLabel);
        state.setText(stateLabel);
        city.setText(cityLabel);


        Id.setText(Ids);
        Description.setText(Descriptions);

        // The "0.00" pattern always prints two decimals: "12.5" shows as 12.50 and "3" as 3.00.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);


        // Each amount must be a parseable number; a caller that sends none (guest registration)
        // leaves the amounts blank, and the transaction below still shows.
        try {
        // Parsing runs in order, so the first value that is null or not a number skips every
        // setText in this block, blanking all the amounts and also the Quantity line, which needs
        // no parsing.
        Float costValue=Float.parseFloat(Costs);
        Float discountAmountValue=Float.parseFloat(DiscountAmounts);
        Float subTotalAmountValue=Float.parseFloat(SubTotalAmounts);
        Float subTotValue=Float.parseFloat(subTotAmt);
        Float taxValue=Float.parseFloat(taxAmt);
        Float totalValue=Float.parseFloat(totAmt);
        Float discountValue=Float.parseFloat(discountAmt);
        String costText=df.format(costValue);
        String discountAmountText=df.format(discountAmountValue);
        String subTotalAmountText=df.format(subTotalAmountValue);
        String subTotText=df.format(subTotValue);
        String taxText=df.format(taxValue);
        String totalText=df.format(totalValue);
        String discountText=df.format(discountValue);

        // Quantity is shown exactly as received, without formatting.
        Quantity.setText("Quantity:  " + Quantitys);
        Cost.setText("Unit Price:  $" + costText);
        DiscountAmount.setText("Discount Total:  $" + discountAmountText);

        SubTotalAmount.setText("Item Total:  $" + subTotalAmountText);

        subtotal.setText("$" + subTotText);
        tax.setText("$" + taxText);
        total.setText("$" + totalText);
        discount.setText("$" + discountText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction_id.setText(transactionid);
        transaction_date.setText(transactiondate);

        // The transaction total is shown raw, unlike total above, which gets a dollar sign and two
        // decimals.
        transaction_total.setText(total_transaction);

        // "anyType{}" is how an empty SOAP value prints, so it is shown as a blank method;
        // method_payment must be present because equalsIgnoreCase is called on it.
        if(method_payment.equalsIgnoreCase("anyType{}")) {
            payment_method.setText("");
        }else
            payment_method.setText(method_payment);
    }
    /**
     * Navigates by class name: popBackStackImmediate with flag 0 pops the entries above an
     * existing back-stack entry of that name and reports whether it found one. Only when none is
     * found and no added fragment carries that tag is the given fragment added, tagged and pushed
     * under the same name.
     */
    public void switchFragment(HomeFragmentNew fragment) {

        String backStateName = fragment.getClass().getName();
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExistingPopped = false;
        if (fragmentManager.findFragmentByTag(backStateName) != null) {
            fragmentExistingPopped = fragmentManager.findFragmentByTag(backStateName).isAdded();
        }
        if (!fragmentPopped && !fragmentExistingPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // add, not replace, so this fragment stays in the container underneath the new one.
            ft.add(R.id.frame_container, fragment,backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv:
                // Reloads the image resized to 200 by 200 pixels.
                Picasso.with(mContext).load(purchaserImage1).error(R.drawable.avtar).resize(200, 200).into(iv);

                break;
            case R.id.ImageURL:
                Picasso.with(mContext).load(purchaserImage2).error(R.drawable.avtar).resize(200, 200).into(ImageURL);

                break;
            case R.id.back:
                // A fresh HomeFragmentNew is built each time but used only when none is already on
                // the back stack.
                switchFragment(new HomeFragmentNew());
                break;


        }


    }
}
