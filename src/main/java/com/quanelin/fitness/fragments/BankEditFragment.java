/*
 * Edits or creates the member's bank account and saves it on the server. onCreate copies a
 * BillingModel2 from the "bankdata" extra into the string fields. initViews then fills the form
 * and calls loadAccountTypes, whose GetAccountTypeList reply fills the type spinner. Save reads
 * the form back into the same fields, checks the required ones and sends SaveBankInfo. Both
 * replies arrive in onSoapResponse, which stores the reply in soapResponse and posts its tag to
 * the handler. The handler stops the progress bar and parses soapResponse by tag; after a
 * successful save it closes this screen and reloads BillingFragment through its static lists and
 * loadBillingInfo.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter2;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.BillingModel2;
import com.quanelin.fitness.utils.AES;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * The member's bank account form, filled from the extra "bankdata" when there is one: bank name,
 * routing (ABA) number, account type (GetAccountTypeList), account name, holder's first and last
 * name and account number. The account number starts empty; left empty it is kept as it is. Saved
 * with SaveBankInfo, then the billing screen reloads.
 */
public class BankEditFragment extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SoapListener {

    /**
     * Holds the latest reply; the handler parses whatever reply was stored here last.
     */
    private SoapObject soapResponse;
    private Context mContext;
    private SmoothProgressBar mPocketBar;
    /**
     * Values from "bankdata" fill the form, and saveBankInfo overwrites them with the edited text
     * before sending. account_number is never filled from the extra, so the number field starts
     * empty.
     */
    private String bank_name, routing_number, account_type, account_name, first_name, last_name, account_number, lastupdate;

    private EditText b_name, b_routing_number, b_act_name, b_first_name, b_last_name, b_act_number;
    private Spinner b_type;
    private TextView b_last_update;
    private TextView save, home;

    /**
     * These are parallel spinner lists: mList1 holds the text shown and mList2 the value at the
     * same index, which is sent as bankAcctType.
     */
    private ArrayList<String> mList1;
    private ArrayList<String> mList2;
    /**
     * This is the key passed to AES.encrypt for the account number before it is sent.
     */
    private static String Password = "YOUR_AES_PASSWORD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_edit_layout);
        // The keyboard stays hidden when the form opens, until the member taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        // Without extras the string fields stay null; setText(null) leaves those views empty,
        // which is how the add screen starts.
        if (bundle != null) {
            BillingModel2 model = (BillingModel2) bundle.getSerializable("bankdata");
            bank_name = model.getBankName();
            routing_number = model.getBankABACode();
            account_type = model.getBankAcctType();
            account_name = model.getBankAcctName();
            first_name = model.getBankAcctFirstName();
            last_name = model.getBankAcctLastName();
            lastupdate = model.getBankLastUpdate();
        }

        initViews();
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) findViewById(R.id.pocketProgressBar);
        // The bar is visible only while its animation runs: progressiveStart shows it, and the
        // stop callback hides it once the progressive stop finishes.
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
        b_name = (EditText) findViewById(R.id.b_name);
        b_routing_number = (EditText) findViewById(R.id.b_routing_number);
        b_type = (Spinner) findViewById(R.id.b_type);
        // The listener only acts once the account-type reply has given the spinner an adapter.
        b_type.setOnItemSelectedListener(this);
        b_act_name = (EditText) findViewById(R.id.b_act_name);
        b_first_name = (EditText) findViewById(R.id.b_first_name);
        b_last_name = (EditText) findViewById(R.id.b_last_name);
        b_act_number = (EditText) findViewById(R.id.b_act_number);
        b_last_update = (TextView) findViewById(R.id.b_last_update);

        save = (TextView) findViewById(R.id.save);
        home = (TextView) findViewById(R.id.home);
        save.setOnClickListener(this);
        home.setOnClickListener(this);

        b_name.setText(bank_name);
        b_routing_number.setText(routing_number);
        b_act_name.setText(account_name);
        b_first_name.setText(first_name);
        b_last_name.setText(last_name);
        b_last_update.setText(lastupdate);

        mList1 = new ArrayList<>();
        mList2 = new ArrayList<>();

        // The lists exist before the request starts, so the handler can clear and fill them when
        // the reply comes.
        loadAccountTypes();
    }

    private void loadAccountTypes() {
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String method1 = "GetAccountTypeList";
        String nameSpace1 = "http://www.softwarevendor.example/";
        SoapObject request1 = new SoapObject(nameSpace1, method1);
        String soapAction1 = nameSpace1 + method1;
        // The tag WS_TAG_AccountLIST routes this reply to the case in the handler that fills the
        // spinner.
        new SoapData(soapAction1, method1, nameSpace1, url, request1, BankEditFragment.this, Constants.WS_TAG_AccountLIST).start();
        mPocketBar.progressiveStart();
    }

    private void saveBankInfo() {
        bank_name = b_name.getText().toString().trim();
        routing_number = b_routing_number.getText().toString().trim();
        account_name = b_act_name.getText().toString().trim();
        first_name = b_first_name.getText().toString().trim();
        last_name = b_last_name.getText().toString().trim();
        account_number = b_act_number.getText().toString().trim();

        // The checks run in this order and stop at the first empty field with a single dialog.
        // Account name and account number may be left empty. A failed check sends no request and
        // starts no progress bar.
        if (bank_name.length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a  Bank Name.", new Handler()).show();
            return;
        }
        if (routing_number.length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a  Routing Number.", new Handler()).show();
            return;
        }
        if (first_name.length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a  First Name.", new Handler()).show();
            return;
        }
        if (last_name.length() == 0) {
            Utils.getAlertDialog(mContext, "Please enter a  Last Name.", new Handler()).show();
            return;
        }
        // Progress starts only after validation passes, so a rejected form leaves the bar hidden.
        mPocketBar.progressiveStart();

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String method1 = "SaveBankInfo";
        String nameSpace1 = "http://www.softwarevendor.example/";
        SoapObject request1 = new SoapObject(nameSpace1, method1);
        request1.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request1.addProperty("bankName", bank_name);
        request1.addProperty("bankABACode", routing_number);
        // account_type is the value from "bankdata" unless the member picked a later spinner
        // entry; with no extra and no pick it is null.
        request1.addProperty("bankAcctType", account_type);
        request1.addProperty("bankAcctName", account_name);
        request1.addProperty("bankAcctFirstName", first_name);
        request1.addProperty("bankAcctLastName", last_name);
        // Left empty, the account number on file is kept
        request1.addProperty("bankAcctNum", account_number.length() == 0 ? "" : AES.encrypt(account_number, Password));
        String soapAction1 = nameSpace1 + method1;
        new SoapData(soapAction1, method1, nameSpace1, url, request1, BankEditFragment.this, Constants.WS_TAG_Bank_save).start();
    }

    @Override
    public void onSoapResponse(SoapObject soapObject, int type) {
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        soapResponse = soapObject;
        // Only the tag travels in the message; the reply itself waits in soapResponse for the
        // handler.
        handler.sendEmptyMessage(type);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // runOnUiThread moves the bar and dialog work to the main thread; "No data found" becomes
        // a toast and any other error an alert.
        BankEditFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPocketBar.progressiveStop();
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after the screen finishes; a successful save also
        // leaves through here.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the account's current type, so choosing it leaves account_type unchanged.
        // For example, with mList2 holding [current, "C", "S"], picking position 2 sets
        // account_type to "S".
        if (position != 0) {
            this.account_type = mList2.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                saveBankInfo();
                break;
            case R.id.home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task's back stack, so MainActivity
                // becomes its only screen; finish also ends this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bar stops for either tag before parsing, so it also stops when parsing fails.
            mPocketBar.progressiveStop();
            try {
                SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                Log.e("message", "" + documentElement.toString());
                switch (msg.what) {
                    case Constants.WS_TAG_AccountLIST:
                        // Position 0 is the account's current type, as in the card form's lists
                        mList1.clear();
                        mList2.clear();
                        // With current type t and reply rows (A, a) and (B, b), mList1 becomes [t,
                        // A, B] and mList2 becomes [t, a, b], so the spinner opens on the current
                        // type.
                        mList1.add(0, account_type);
                        mList2.add(0, account_type);
                        for (int i = 0; i < documentElement.getPropertyCount(); i++) {
                            SoapObject object1 = (SoapObject) documentElement.getProperty(i);
                            mList1.add(object1.getPropertyAsString("Text"));
                            mList2.add(object1.getPropertyAsString("Value"));
                        }
                        CustomSpinnerLightAdapter2 adapterType = new CustomSpinnerLightAdapter2(mContext, 0, mList1, mList2);
                        b_type.setAdapter(adapterType);
                        break;

                    case Constants.WS_TAG_Bank_save:
                        SoapObject object5 = (SoapObject) documentElement.getProperty("tbSaveBankInfo");
                        // "NO" in IsError, in any case, means the account was saved; any other
                        // value shows the server's Error text.
                        if (object5.getPropertyAsString("IsError").equalsIgnoreCase("NO")) {
                            // The screen closes first, then BillingFragment's three lists are
                            // emptied and fetched again so the billing screen shows the saved
                            // account. loadBillingInfo relies on BillingFragment's static fields,
                            // so a billing screen must have been created.
                            onBackPressed();
                            BillingFragment.mList2.clear();
                            BillingFragment.mList1.clear();
                            BillingFragment.mList.clear();
                            BillingFragment.loadBillingInfo();
                        } else {
                            Utils.getAlertDialog(mContext, object5.getPropertyAsString("Error"));
                        }
                        break;
                }
            } catch (Exception e) {
                // A missing element or a failed cast in either reply ends here with a "No data
                // found" toast.
                e.printStackTrace();
                Utils.show_Toast(mContext, "No data found");
            }
        }
    };
}
