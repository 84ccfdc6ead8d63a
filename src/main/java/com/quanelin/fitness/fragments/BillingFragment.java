/*
 * Fetches the member's billing information with GetBillingInfo and shows it through
 * BillingAdapter. onCreate records the context and this fragment in static fields. onCreateView
 * sets the static progress bar and list, then calls the static loadBillingInfo, which the edit
 * screens also call after a save. Because loadBillingInfo depends on those fields, it works only
 * once a screen has been created. The reply is stored in soapResponse and its tag posted to the
 * handler, which rebuilds the three static lists, one entry per reply row in each, and sets a new
 * adapter.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.BillingAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.BillingModel;
import com.quanelin.fitness.model.BillingModel1;
import com.quanelin.fitness.model.BillingModel2;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The member's billing information from GetBillingInfo: the primary card, the secondary card and
 * the bank account, each with its add or edit button (BillingAdapter). Each reply row holds all
 * three sections; a section the member has not set up comes as "NODATA".
 */
public class BillingFragment extends Fragment implements SoapListener {
    // Static for loadBillingInfo, which the add/edit screens call after a save.
    private static Context mContext;
    private static RecyclerView rv1;
    private static SmoothProgressBar mPocketBar;
    // The screen on show, which receives the replies of the static loadBillingInfo.
    private static BillingFragment mFragment;
    SoapObject soapResponse = null;

    /**
     * The three lists are filled in step: index i of each comes from the same reply row, as the
     * primary card, the secondary card and the bank section. The edit screens clear them before
     * calling loadBillingInfo.
     */
    public static List<BillingModel> mList = new ArrayList<BillingModel>();
    public static List<BillingModel1> mList1 = new ArrayList<BillingModel1>();
    public static List<BillingModel2> mList2 = new ArrayList<BillingModel2>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Replies to every later loadBillingInfo go to this instance, the one created last.
        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.billing_fragment, container, false);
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
        rv1 = (RecyclerView) mView.findViewById(R.id.billing_recyclerView);
        rv1.setLayoutManager(new LinearLayoutManager(mContext));

        // The first load runs here, after rv1 and mPocketBar exist, since both loadBillingInfo and
        // the handler use them.
        loadBillingInfo();

        return mView;
    }

    public static void loadBillingInfo() {
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String SOAP_ACTION = "http://www.softwarevendor.example/GetBillingInfo";
        String METHOD_NAME = "GetBillingInfo";
        String NAMESPACE = "http://www.softwarevendor.example/";
        SoapObject object = new SoapObject(NAMESPACE, METHOD_NAME);
        object.addProperty("UserId", UserId);
        // mFragment receives the reply, so it reaches the screen created last even when the call
        // comes from an edit screen.
        new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, url, object, mFragment, Constants.WS_TAG_BillingData).start();
        mPocketBar.progressiveStart();
    }

    @Override
    public void onSoapResponse(SoapObject mResponse, int mRequestCode) {
        Log.e("SoapResponse", "SoapResponse" + mResponse);
        soapResponse = mResponse;
        // The reply waits in soapResponse; only the tag travels in the message.
        handler.sendEmptyMessage(mRequestCode);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.WS_TAG_BillingData) {
                mPocketBar.progressiveStop();
                // The lists are cleared before parsing, so a reload replaces the earlier rows
                // rather than appending to them.
                mList.clear();
                mList1.clear();
                mList2.clear();
                try {
                    SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    SoapObject Resultset = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + Resultset.toString());
                    for (int i = 0; i < Resultset.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) Resultset.getProperty(i);
                        // Each reply row adds one model to each list, so the three lists grow
                        // together.
                        mList.add(new BillingModel(text(row, "firstNameCC"), text(row, "lastNameCC"), text(row, "cardType"),
                                text(row, "addressCC"), text(row, "address2CC"), text(row, "cardNumber"),
                                text(row, "cityCC"), text(row, "stateCC"), text(row, "cardExpDate"),
                                text(row, "countryCC"), text(row, "zipCodeCC"), text(row, "ccLastUpdate")));
                        mList1.add(new BillingModel1(text(row, "firstNameCC2"), text(row, "lastNameCC2"), text(row, "cardType2"),
                                text(row, "addressCC2"), text(row, "address2CC2"), text(row, "cardNumber2"),
                                text(row, "cityCC2"), text(row, "cardExpDate2"), text(row, "stateCC2"),
                                text(row, "zipCodeCC2"), text(row, "countryCC2"), text(row, "ccLastUpdate2")));
                        mList2.add(new BillingModel2(text(row, "bankName"), text(row, "bankABACode"), text(row, "bankAcctType"),
                                text(row, "bankAcctName"), text(row, "bankAcctFirstName"), text(row, "bankAcctLastName"),
                                text(row, "bankAcctNum"), text(row, "bankLastUpdate")));
                    }
                } catch (Exception ex) {
                    // A failure partway through a row could leave the lists with different
                    // lengths, so all three are cleared and the adapter below receives empty
                    // lists.
                    mList.clear();
                    mList1.clear();
                    mList2.clear();
                    Utils.show_Toast(mContext, "No Billing Information");
                }
                // A fresh adapter on every reply, so no card keeps the buttons of an earlier one.
                rv1.setAdapter(new BillingAdapter(mContext, mList, mList1, mList2));
            }
        }
    };

    // ksoap2 reads an empty element as "anyType{}"; it is shown as empty text.
    private static String text(SoapObject row, String name) {
        // For example, "anyType{}" gives "" and "Visa" stays "Visa"; every occurrence of the
        // marker in the string is removed.
        return row.getPropertyAsString(name).replace("anyType{}", "");
    }

    @Override
    public void onSoapError(final String mError) {
        Log.e("SoapError", "SoapError" + mError);
        // The error is posted to the handler so the bar and dialogs are touched on its thread; "No
        // data found" becomes a toast and any other error an alert.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPocketBar.progressiveStop();
                if (mError.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + mError);
                } else {
                    Utils.getAlertDialog(mContext, "" + mError, new Handler()).show();
                }
            }
        });
    }
}
