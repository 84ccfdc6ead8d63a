/*
 * Shows the member's pending billing payments as a list, with a total balance. Building the view
 * starts the progress bar and sends a GetBalancePayment SOAP request for the stored user id.
 * onSoapResponse keeps the reply and sends a message to handler. handleMessage turns each result
 * row into a PendingBillingModel in mList, shows the amount in balance and binds a new adapter to
 * rv1. Errors go to onSoapError, which posts a toast or dialog through the same handler, and the
 * pay-all button opens another fragment through switchFragment.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.PendingBillingPAymentAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PendingBillingModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PendingBillingPaymentFragment extends Fragment implements SoapListener,AdapterView.OnItemSelectedListener{
    /**
     * These views, the adapter, the context and mList are static, so every instance of this class
     * shares them and they hold whatever the last instance wrote.
     */
    public static View mView;
    public static PendingBillingPAymentAdapter mAdapter;
    public static Context mContext;
    public static RecyclerView rv1;
    public static SmoothProgressBar mPocketBar;
    public static TextView balance;
    private LinearLayoutManager mLayoutManager;
    /**
     * Carries the latest SOAP reply from onSoapResponse to handleMessage, which reads it only
     * after the message arrives.
     */
    SoapObject soapResponse = null;
    Button btn_pay_all;
    /**
     * TotalAmount, AmountDue and TrackingNumber are overwritten for each parsed row, so after
     * parsing they hold the last row's values; switchFragmentMain packs them into arguments.
     */
    public String TotalAmount,AmountDue,TrackingNumber,servicemethod;


    /**
     * Emptied at the start of each reply's parsing and then refilled; each new adapter is built
     * over this same list object.
     */
    public static List<PendingBillingModel> mList = new ArrayList<PendingBillingModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pending_billing_fragment, container, false);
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
        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.pending_billing_recyclerView);
        balance=(TextView)mView.findViewById(R.id.balance);
        btn_pay_all=(Button)mView.findViewById(R.id.btn_pay_all);
        btn_pay_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // switchFragment gives the new fragment an empty argument Bundle, so no amounts or
                // tracking number travel with it.
                switchFragment(new PurchaseWholeDetailsFragment_PayALLService());



            }
        });
        rv1.setHasFixedSize(true);

        rv1.getVisibility();


        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());

        // The bar starts before the request, so a reply or error that comes back at once stops it.
        mPocketBar.progressiveStart();
        loadPendingPayments();
    }
    private void loadPendingPayments() {


        // The endpoint is the stored "url" preference followed by Constants.BASE_URL: with prefix
        // A and BASE_URL B the request goes to AB, and an unset preference leaves just B. An unset
        // UserId is sent as an empty string.
        String sbasePath=UtilsNew.getPreferenceString(mContext, "url", "");
        String suburl= Constants.BASE_URL;
        String url=sbasePath+suburl;
        String UserId=UtilsNew.getPreferenceString(mContext,"UserId","");
        String SOAP_ACTION = "http://www.soap-service.example/GetBalancePayment";
        String METHOD_NAME = "GetBalancePayment";
        String NAMESPACE = "http://www.soap-service.example/";
        SoapObject object = new SoapObject(NAMESPACE, METHOD_NAME);
        object.addProperty("UserId",UserId);
        // The request code given here comes back as mRequestCode and becomes the message's what
        // value, which handleMessage checks before parsing; messages with other codes are ignored.
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, url, object, this, Constants.WS_TAG_PendingBillingData);
        soapData.start();
    }
    @Override
    public void onSoapResponse(SoapObject mResponse, int mRequestCode) {
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + mResponse);

        soapResponse = mResponse;
        Utils.show_Toast(mContext,"hello");

        handler.sendEmptyMessage(mRequestCode);
    }
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the fragment; parsed replies and posted error tasks both run there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.WS_TAG_PendingBillingData) {

                SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                Log.e("message", "" + diffgram.toString());
                // Cleared before the try, so a failed parse leaves the list empty or holding only
                // the rows read before the failure.
                mList.clear();
                try {
                    SoapObject Resultset = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + Resultset.toString());
                    for (int i = 0; i < Resultset.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) Resultset.getProperty(i);
                        // ksoap2 renders an empty element as the text "anyType{}"; the replace
                        // reduces such fields to an empty string.
                        String  ServiceType = row.getPropertyAsString("ServiceType").replace("anyType{}", "");
                        String  PaymentFrequency = row.getPropertyAsString("PaymentFrequency").replace("anyType{}", "");
                        String  PaymentDate = row.getPropertyAsString("PaymentDate").replace("anyType{}", "");
                        String  DaysDelinquent = row.getPropertyAsString("DaysDelinquent").replace("anyType{}", "");
                        AmountDue = row.getPropertyAsString("AmountDue").replace("anyType{}", "");
                        TrackingNumber = row.getPropertyAsString("TrackingNumber").replace("anyType{}", "");
                        TotalAmount = row.getPropertyAsString("TotalAmount").replace("anyType{}", "");
                        String  IsNServiceBalance = row.getPropertyAsString("IsNServiceBalance").replace("anyType{}", "");

                        // The label is rewritten for every row, so it ends showing the last row's
                        // total. The pattern keeps at most two decimals and drops trailing zeros:
                        // 45.50 shows as $45.5 and 30 as $30. An empty or non-numeric total throws
                        // NumberFormatException, which lands in the catch below.
                        Double val=Double.valueOf(TotalAmount);
                        NumberFormat formatter = new DecimalFormat("##.##");
                        balance.setText("$"+formatter.format(val));
                        mList.add(new PendingBillingModel(ServiceType,PaymentFrequency,PaymentDate,DaysDelinquent,AmountDue,TrackingNumber,TotalAmount,servicemethod));
                    }
                    // A new adapter is made for every reply, and setting it on rv1 makes the list
                    // redraw from mList.
                    mAdapter = new PendingBillingPAymentAdapter(mContext, getActivity(), mList);

                    mAdapter.notifyDataSetChanged();
                    rv1.setAdapter(mAdapter);


                    rv1.setVisibility(View.VISIBLE);

                } catch (Exception ex) {



                    // Any exception while reading rows, such as a missing DocumentElement or a bad
                    // number, leaves this screen and shows a toast.
                    getActivity().onBackPressed();

                    Utils.show_Toast(mContext, "No Pending Billing Payment");

                }
            }
        }
    };
    /**
     * The exact text "No data found" gets a toast and any other text opens an alert dialog. That
     * UI work is posted through handler, while the bar is stopped directly on the calling thread.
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
        mPocketBar.progressiveStop();
    }
    /**
     * Passes the last parsed tracking number and amounts, plus servicemethod, to the new fragment.
     * If a back-stack entry named after its class exists, popBackStackImmediate with flag 0 pops
     * down to it and nothing new is added. The same holds if a fragment with that tag is already
     * added. Otherwise the fragment is added with its class name as tag and back-stack name.
     * addBackStack only chooses the slide animations, because the entry is pushed either way.
     */
    private void switchFragmentMain(Fragment fragment, boolean addBackStack) {

        Bundle args = new Bundle();
        args.putString("trackingnumber", TrackingNumber);
        args.putString("totalamount", TotalAmount);
        args.putString("amount_due", AmountDue);
        args.putString("servicemethod", servicemethod);
        fragment.setArguments(args);
        String fragmentName = fragment.getClass().getName();

        FragmentManager manager = getFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(fragmentName, 0);
        boolean fragmentExists = false;
        if (manager.findFragmentByTag(fragmentName) != null) {
            fragmentExists = manager.findFragmentByTag(fragmentName).isAdded();
        }
        if (!fragmentPopped && !fragmentExists) {
            FragmentTransaction ft = manager.beginTransaction();
            if (addBackStack) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            ft.add(R.id.frame_container, fragment, fragmentName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(fragmentName).commit();
        }
    }
    /**
     * Follows the same pop-or-add rule as switchFragmentMain, keyed on the class name. It differs
     * in using the activity's support manager, passing an empty argument Bundle and setting no
     * custom animations.
     */
    public void switchFragment(Fragment fragment) {
        fragment.setArguments(new Bundle());
        String fragmentName = fragment.getClass().getName();
        FragmentManager manager = this.getActivity().getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(fragmentName, 0);
        boolean fragmentExists = false;
        if (manager.findFragmentByTag(fragmentName) != null) {
            fragmentExists = manager.findFragmentByTag(fragmentName).isAdded();
        }
        if (!fragmentPopped && !fragmentExists) {
            manager.beginTransaction().add(R.id.frame_container, fragment, fragmentName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(fragmentName).commit();
        }
    }

    // The handler was created on the main thread, so posting to it runs the task there.
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
