/*
 * Loads the member's outstanding membership balance and lets the user go on to pay it. Creating
 * the view binds the fields and sends a GetBalanceMembershipPayment SOAP request for the stored
 * user id. onSoapResponse stores the reply and signals handler, whose handleMessage copies row
 * values into fields, shows the amount due and prefills the payment amount. Tapping save_amount
 * reads that amount and, when it isn't blank, opens PendingMemberWholeDetailsFragment with the
 * amounts as arguments. Errors appear as a toast or dialog posted to the same handler.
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
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PendingBillingModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PendingMemberDetailsFragment extends Fragment implements View.OnClickListener,SoapListener{

    private Context mContext;
    private View mView;
    private TextView open_balnace, save_amount, payment_amount;
    /**
     * paymentamount is refreshed from the payment_amount view by getDetails on each save tap.
     */
    private String servicemethod, paymentamount, totalamount, amount_due,id,openbalnace;
    private SmoothProgressBar mPocketBar;
    public static TextView balance;
    /**
     * Overwritten for each parsed row, so they end with the last row's values, which
     * switchFragment passes on.
     */
    public String TotalAmount,AmountDue,TrackingNumber,IsNServiceBalance;
    public static List<PendingBillingModel> mList = new ArrayList<PendingBillingModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity is the context used for preferences, toasts and dialogs.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pendingmember_payment_details, container, false);
        initViews();

        return mView;

    }

    private void initViews() {

        open_balnace = (TextView) mView.findViewById(R.id.open_balnace);
        payment_amount = (TextView) mView.findViewById(R.id.payment_amount);
        save_amount = (TextView) mView.findViewById(R.id.save_amount);
        save_amount.setOnClickListener(this);

        // The request goes out as soon as the views are bound, so every new view of this fragment
        // reloads the balance.
        loadMembershipBalance();
    }
    private void loadMembershipBalance() {


        // The endpoint is the stored "url" preference followed by Constants.BASE_URL; an unset
        // preference or UserId gives an empty prefix or an empty id.
        String sbasePath= UtilsNew.getPreferenceString(mContext, "url", "");
        String suburl= Constants.BASE_URL;
        String url=sbasePath+suburl;
        String UserId=UtilsNew.getPreferenceString(mContext,"UserId","");
        String SOAP_ACTION = "http://www.soap-service.example/GetBalanceMembershipPayment";
        String METHOD_NAME = "GetBalanceMembershipPayment";
        String NAMESPACE = "http://www.soap-service.example/";
        SoapObject object = new SoapObject(NAMESPACE, METHOD_NAME);
        object.addProperty("UserId",UserId);
        // Uses the same request code as the billing list; handleMessage parses only messages that
        // carry this code.
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, url, object, this, Constants.WS_TAG_PendingBillingData);
        soapData.start();
    }
    @Override
    public void onSoapResponse(SoapObject mResponse, int mRequestCode) {
        Log.e("SoapResponse", "SoapResponse" + mResponse);

        soapResponse = mResponse;
        Utils.show_Toast(mContext,"hello");

        // Parsing is left to handler, so views are touched on the thread that handler is bound to.
        handler.sendEmptyMessage(mRequestCode);
    }
    /**
     * Holds the reply between onSoapResponse and handleMessage.
     */
    SoapObject soapResponse = null;
    /**
     * The exact text "No data found" gets a toast; any other error text opens an alert dialog.
     */
    @Override
    public void onSoapError(final String mError) {
        Log.e("SoapError", "SoapError" + mError);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mError.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + mError);
                } else {
                    Utils.getAlertDialog(mContext, "" + mError, new Handler()).show();
                }
            }
        });
    }
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.WS_TAG_PendingBillingData) {

                SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                Log.e("message", "" + diffgram.toString());
                // Emptied on every reply before any rows are read.
                mList.clear();
                try {
                    SoapObject Resultset = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + Resultset.toString());
                    for (int i = 0; i < Resultset.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) Resultset.getProperty(i);
                        // ksoap2 renders empty elements as "anyType{}", so the replace leaves an
                        // empty string for them.
                        String  ServiceType = row.getPropertyAsString("ServiceType").replace("anyType{}", "");
                        String  PaymentFrequency = row.getPropertyAsString("PaymentFrequency").replace("anyType{}", "");
                        String  PaymentDate = row.getPropertyAsString("PaymentDate").replace("anyType{}", "");
                        String  DaysDelinquent = row.getPropertyAsString("DaysDelinquent").replace("anyType{}", "");
                        AmountDue = row.getPropertyAsString("AmountDue").replace("anyType{}", "");
                        TrackingNumber = row.getPropertyAsString("TrackingNumber").replace("anyType{}", "");
                        TotalAmount = row.getPropertyAsString("TotalAmount").replace("anyType{}", "");
                        IsNServiceBalance = row.getPropertyAsString("IsNServiceBalance").replace("anyType{}", "");

                        // A case-insensitive YES, such as "yes" or "Yes", sets "1". Any other
                        // value, including an empty one, sets "0".
                        if(IsNServiceBalance.equalsIgnoreCase("YES"))
                        {
                            servicemethod="1";

                        }
                        else
                        {
                            servicemethod="0";

                        }

                        // AmountDue is shown as raw text with no number formatting, with "$" only
                        // on the balance label. Each row overwrites both views, so the last row
                        // wins, and an empty result set leaves them unchanged.
                        open_balnace.setText("$"+AmountDue);
                        payment_amount.setText(AmountDue);


                    }


                } catch (Exception ex) {


                    // Any failure while reading the result set leaves the screen with a message,
                    // unless the user has already left it.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }

                    Utils.show_Toast(mContext, "No Pending Billing Payment");

                }
            }
        }
    };

    /**
     * Packs the last row's tracking number and amounts with the amount read at tap time.
     * servicemethod is always "1" here, whatever handleMessage set. The fragment is added under
     * its class name only when no back-stack entry of that name can be popped to and no fragment
     * with that tag is already added.
     */
    public void switchFragment(Fragment fragment) {

        Bundle args = new Bundle();
        args.putString("trackingnumber", TrackingNumber);
        args.putString("totalamount", TotalAmount);
        args.putString("amount_due", AmountDue);
        args.putString("payment_amount",paymentamount);
        args.putString("servicemethod", "1");
        fragment.setArguments(args);
        String fragmentName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(fragmentName, 0);
        boolean fragmentExists = false;
        if (manager.findFragmentByTag(fragmentName) != null) {
            fragmentExists = manager.findFragmentByTag(fragmentName).isAdded();
        }
        if (!fragmentPopped && !fragmentExists) {
            FragmentTransaction ft = manager.beginTransaction();


            ft.add(R.id.frame_container, fragment, fragmentName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(fragmentName).commit();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // getDetails runs first, so paymentamount holds the current text when switchFragment packs
        // it. The blank check trims, so whitespace-only input is rejected, while paymentamount
        // keeps the untrimmed text.
        if (id == R.id.save_amount) {

            getDetails();
            if (payment_amount.getText().toString().trim().length() == 0) {

                Utils.getAlertDialog(mContext, "Please enter a Amount.", new Handler()).show();
            } else {


                switchFragment(new PendingMemberWholeDetailsFragment());

            }

            }
        }

    private void getDetails() {
        paymentamount = payment_amount.getText().toString();
    }

    // The handler was created on the main thread, so posting to it runs the task there.
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
