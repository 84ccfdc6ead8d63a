/*
 * Collects card details, sends one payment request and opens the receipt when the server accepts
 * it. onCreateView reads the summary values from the arguments, and initViews fills the form with
 * the card on file and the amount. doPayment checks the fields, chooses between the balance method
 * and purchaseMethod, disables Pay and starts the SoapData call. The reply is stored in
 * soapResponse and its tag posted to the handler. The handler re-enables Pay and, on success,
 * keeps the transaction fields so switchFragment can pass them with the summary to
 * PaymentWholeDetailsFragment.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.DecimalFormat;

import org.ksoap2.serialization.SoapObject;

/**
 * Card entry and payment, the last step of a purchase or a balance payment. The caller's
 * arguments carry the summary (the keys PaymentWholeDetailsFragment reads) and the card on file
 * (firstName, lastName, zipCode, cardType, cardNumber, cardExpDate), which fills the form; the
 * member may pay with it or type another card. Pay sends the payment; when the server takes it,
 * the receipt opens with the same summary and the transaction, otherwise its Error is shown.
 *
 * A purchase is ProcessPayment (tag WS_TAG_Process_Payment) with packageType; a balance is
 * ProcessBalancePayment (tag WS_TAG_Process_Balnace_Payment) with TrackingNumber and servicemethod.
 * Both send UserId, discountCode (arg "coupon"), Amount, firstName, lastName, zipCode, cardType,
 * cardNumber, cardExpDate, cardCVV, and get diffgram/DocumentElement/tblPayment back with IsError
 * ("NO" = paid), Error, TransactionId, TransactionDate, PaymentMethod, TotalAmount.
 */
public class CardDetailsFragment extends Fragment implements View.OnClickListener, SoapListener {

    // The method that buys the item in "packageType"; CardDetailsFragmentClassSeries buys a series.
    protected String purchaseMethod = "ProcessPayment";

    // What PaymentWholeDetailsFragment reads besides the transaction, handed on as it came.
    private static final String[] RECEIPT_KEYS = {"coupon", "packageType", "firstNameLabel",
            "lastNameLabel", "cityLabel", "stateLabel", "purchaserImage", "ImageURLs", "Ids",
            "Descriptions", "Quantitys", "Costs", "DiscountAmounts", "SubTotalAmounts", "subTotAmt",
            "taxAmt", "totAmt", "discountAmt"};

    /**
     * The inflated layout is kept so initViews can look up its views after onCreateView inflates
     * it.
     */
    private View mView;
    private Context mContext;
    private SmoothProgressBar mPocketBar;
    private EditText card_number, card_exp_date, card_cvv, card_first_name, card_last_name, card_zip_code;
    private TextView amount_to_pay;
    private Button pay;
    /**
     * Holds the caller's arguments, or an empty Bundle when there are none, so later reads return
     * null instead of failing.
     */
    private Bundle args;
    /**
     * id holds "packageType": a package for a purchase, or a tracking number for a balance.
     */
    private String couponcode, id, servicemethod, amount, cardType;
    private String transactionid, transactiondate, method_payment, total_transaction;
    SoapObject soapResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.card_details_layout, container, false);
        args = getArguments() != null ? getArguments() : new Bundle();
        couponcode = args.getString("coupon");
        id = args.getString("packageType");
        // Only the pending screens put these: "0" a service balance, "1" a membership balance.
        servicemethod = args.getString("servicemethod");
        // The pending screens give the amount the member chose to pay; otherwise the whole total.
        amount = args.getString("paymentamount", args.getString("totAmt"));
        // The form has no field for the card type, so the value from the arguments is sent with
        // whatever card is typed.
        cardType = args.getString("cardType");
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks() {
            @Override
            public void onStop() {
                mPocketBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart() {
                mPocketBar.setVisibility(View.VISIBLE);
            }
        });
        amount_to_pay = (TextView) mView.findViewById(R.id.amount_to_pay);
        card_first_name = (EditText) mView.findViewById(R.id.card_first_name);
        card_last_name = (EditText) mView.findViewById(R.id.card_last_name);
        card_number = (EditText) mView.findViewById(R.id.card_number);
        card_exp_date = (EditText) mView.findViewById(R.id.card_exp_date);
        card_cvv = (EditText) mView.findViewById(R.id.card_cvv);
        card_zip_code = (EditText) mView.findViewById(R.id.card_zip_code);
        pay = (Button) mView.findViewById(R.id.pay);
        pay.setOnClickListener(this);

        card_first_name.setText(args.getString("firstName"));
        card_last_name.setText(args.getString("lastName"));
        card_number.setText(args.getString("cardNumber"));
        card_exp_date.setText(args.getString("cardExpDate"));
        card_zip_code.setText(args.getString("zipCode"));
        try {
            // For example, "12.5" shows "$12.50"; a null or non-numeric amount throws, is caught,
            // and the label keeps the text from its layout.
            amount_to_pay.setText("Amount to pay:  $" + new DecimalFormat("0.00").format(Float.parseFloat(amount)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                doPayment();
                break;
        }
    }

    private void doPayment() {
        // The fields are checked in this order, stopping at the first empty one with a single
        // dialog; the zip code may be left empty.
        if (card_first_name.getText().toString().trim().length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a First Name.", new Handler()).show();
        } else if (card_last_name.getText().toString().trim().length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a Last Name.", new Handler()).show();
        } else if (card_number.getText().toString().trim().length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a Card Number.", new Handler()).show();
        } else if (card_exp_date.getText().toString().trim().length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a Expiry Date.", new Handler()).show();
        } else if (card_cvv.getText().toString().trim().length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a CVV.", new Handler()).show();
        } else {
            // A balance: the pending screens' one (tracking number in "packageType"), or pay-all,
            // which puts no "packageType" and so pays every open balance.
            boolean balance = servicemethod != null || id == null;
            String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
            String NAMESPACE = "http://www.soapservice.example/";
            // For example, servicemethod "1" with packageType "T7" calls ProcessBalancePayment
            // with TrackingNumber "T7". servicemethod null with packageType "5" calls
            // purchaseMethod with packageType "5". With both null, ProcessBalancePayment is sent
            // with both values null.
            String METHOD_NAME = balance ? "ProcessBalancePayment" : purchaseMethod;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
            if (balance) {
                request.addProperty("TrackingNumber", id);
                request.addProperty("servicemethod", servicemethod);
            } else {
                request.addProperty("packageType", id);
            }
            request.addProperty("discountCode", couponcode);
            request.addProperty("Amount", amount);
            request.addProperty("firstName", card_first_name.getText().toString().trim());
            request.addProperty("lastName", card_last_name.getText().toString().trim());
            request.addProperty("zipCode", card_zip_code.getText().toString().trim());
            request.addProperty("cardType", cardType);
            request.addProperty("cardNumber", card_number.getText().toString().trim());
            request.addProperty("cardExpDate", card_exp_date.getText().toString().trim());
            request.addProperty("cardCVV", card_cvv.getText().toString().trim());
            // Pay stays disabled until the handler or onSoapError enables it again, so a second
            // tap cannot send another payment while one is pending.
            pay.setEnabled(false);
            mPocketBar.progressiveStart();
            // The tag matches the chosen method, but the handler treats both tags the same way.
            new SoapData(NAMESPACE + METHOD_NAME, METHOD_NAME, NAMESPACE, URL, request, this,
                    balance ? Constants.WS_TAG_Process_Balnace_Payment : Constants.WS_TAG_Process_Payment).start();
        }
    }

    @Override
    public void onSoapResponse(SoapObject response, int webservicetag) {
        Log.e("SoapResponse", "SoapResponse" + response);
        soapResponse = response;
        // Only the tag goes through the message; the handler reads the reply from soapResponse.
        handler.sendEmptyMessage(webservicetag);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // Pay is enabled again so the member can retry; "No data found" gets a toast and any other
        // error an alert.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPocketBar.progressiveStop();
                pay.setEnabled(true);
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.WS_TAG_Process_Payment:
                // Both payment kinds share one path, since both replies are read as the same
                // tblPayment shape.
                case Constants.WS_TAG_Process_Balnace_Payment:
                    mPocketBar.progressiveStop();
                    pay.setEnabled(true);
                    try {
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                        SoapObject tblPayment = (SoapObject) documentElement.getProperty("tblPayment");
                        // "NO", in any case, means paid; any other value shows the server's Error
                        // and leaves the member on the form.
                        if (tblPayment.getPropertyAsString("IsError").equalsIgnoreCase("NO")) {
                            transactionid = tblPayment.getPropertyAsString("TransactionId");
                            transactiondate = tblPayment.getPropertyAsString("TransactionDate");
                            method_payment = tblPayment.getPropertyAsString("PaymentMethod");
                            total_transaction = tblPayment.getPropertyAsString("TotalAmount");
                            // The transaction fields are set before switchFragment, which copies
                            // them into the receipt's arguments.
                            switchFragment(new PaymentWholeDetailsFragment());
                        } else {
                            Utils.getAlertDialog(mContext, tblPayment.getPropertyAsString("Error"), new Handler()).show();
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged; Pay has already been enabled again
                        // above.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void switchFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        for (String key : RECEIPT_KEYS) {
            // A key the caller did not supply is passed on as null.
            bundle.putString(key, args.getString(key));
        }
        bundle.putString("transaction_id", transactionid);
        bundle.putString("transaction_date", transactiondate);
        bundle.putString("method_payment", method_payment);
        bundle.putString("total_transaction", total_transaction);
        fragment.setArguments(bundle);

        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // The class name serves as the back-stack name and tag. If an entry with it is on the back
        // stack, the entries above it are popped; if such a fragment is already added, no new
        // receipt is added.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExist = false;
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExist = manager.findFragmentByTag(backStateName).isAdded();
        }
        if (!fragmentPopped && !fragmentExist) {
            FragmentTransaction ft = manager.beginTransaction();
            // Using add rather than replace keeps this card screen under the receipt, and the
            // back-stack entry lets Back return to it.
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
}
