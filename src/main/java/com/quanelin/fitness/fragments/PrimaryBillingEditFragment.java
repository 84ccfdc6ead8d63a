/*
 * An Android screen that edits a stored primary payment card and saves it through SOAP calls. On
 * creation it fills the form from a BillingModel passed in the launching intent. It then loads
 * card types, countries and states one request at a time, because each reply's handler case starts
 * the next request. On save, name, last name, zip, card type, card number and expiry are
 * AES-encrypted, while the address fields go as plain text. A card number longer than 15
 * characters is first sent in two encrypted parts to GetConsolidatedInfo, and its reply triggers
 * the save. Every reply goes through onSoapResponse into the shared soapResponse field and is
 * parsed in the handler, keyed by the request tag.
 */
package com.quanelin.fitness.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter2;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.BillingModel;
import com.quanelin.fitness.utils.AES;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class PrimaryBillingEditFragment extends AppCompatActivity  implements View.OnClickListener, AdapterView.OnItemSelectedListener, SoapListener {

    /**
     * Latest SOAP reply, written by onSoapResponse and read by the handler. One field serves every
     * tag, so each handler case parses whatever reply was stored last.
     */
    SoapObject soapResponse;
    private Context mContext;

    /**
     * Today's day, month and year, captured when the expiry picker opens and compared against in
     * datePickerListener.
     */
    private int cStartDay;
    private int cStartMonth;
    private int cStartYear;

    private SmoothProgressBar mPocketBar;
    /**
     * Hold the record's values after onCreate, and the form's trimmed values once getDetails runs.
     */
    public String name, city, reason, address, address1, last_name, zipcode,lastupdate;

    public Spinner p_card_type, p_state, p_country;
    public EditText p_name, p_city, p_address, p_address1, p_last_name, p_zipcode;

    private TextView p_last_update;
    private TextView save,home;

    public EditText  p_reason;
    public String card_type, card_number, exp_date;
    public EditText p_card_number, p_exp_date;
    public LinearLayout update_lr;

    /**
     * Display texts (mList_Country, mList4_state) and submitted values (ar1_country, ar2_state)
     * are kept in parallel, so one spinner position indexes both lists of a pair.
     */
    ArrayList<String> mList_Country;
    ArrayList<String> ar1_country;
    ArrayList<String> mList4_state;
    ArrayList<String> ar2_state;
    public String country, state;
    /**
     * Card type display texts (mList1) and values (mList2), parallel by position like the country
     * and state lists.
     */
    private ArrayList<String> mList1;
    private ArrayList<String> mList2;
    /**
     * Encrypted name, last name, zip, card type, card number and expiry, filled by getDetails and
     * sent as Info1 to Info6.
     */
    private String encryptedMsg1, encryptedMsg2, encryptedMsg3, encryptedMsg4, encryptedMsg5, encryptedMsg6;
    /**
     * Key passed to every AES.encrypt call in this class.
     */
    private static String Password = "YOUR_AES_PASSWORD";
 /**
  * Sent unchanged in the save request; getDetails sets it to "1" before each save.
  */
 public String  iseditCCNumBox;
    /**
     * Taken from the Data field of the GetConsolidatedInfo reply and sent as Info5 when the typed
     * card number is longer than 15 characters.
     */
    private String consolidatedCardNumber;
    /**
     * Encrypted first 15 characters and 16th character of a long card number, set in onClick and
     * read by loadConsolidatedInfo.
     */
    String encryptedFirstDigits,encryptedLastDigit;
    // The save call; the secondary card's screens set their own.
    protected String saveMethod = "SaveCCInfo";
    /**
     * Tag for the save request; the handler treats the primary and secondary save tags the same
     * way.
     */
    protected int saveTag = Constants.WS_TAG_Primary_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.primary_edit_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BillingModel model = (BillingModel) bundle.getSerializable("primarydata");
            name = model.getFirstNameCC();
            last_name = model.getLastNameCC();
            card_type = model.getCardType();
            city = model.getCityCC();
            state = model.getStateCC();
            country = model.getCountryCC();
            zipcode = model.getZipCodeCC();
            card_number = model.getCardNumber();
            exp_date = model.getCardExpDate();
            address = model.getAddressCC();
            address1 = model.getAddress2CC();
            lastupdate = model.getCcLastUpdate();

        }

        initViews();
    }
    /**
     * Binds the views, registers this activity for clicks and spinner selections, fills the text
     * fields, then starts the card type request that begins the list loading chain.
     */
    private void initViews() {
        mPocketBar= (SmoothProgressBar) findViewById(R.id.pocketProgressBar);
        // Shows the bar while its animation runs and hides it once the animation stops.
        mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks(){


            @Override
            public void onStop() {

                mPocketBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onStart() {
                mPocketBar.setVisibility(View.VISIBLE);

            }
        });
        p_name = (EditText) findViewById(R.id.p_name);
        update_lr = (LinearLayout) findViewById(R.id.update_lr);
        p_reason = (EditText) findViewById(R.id.p_reason);
        p_last_name = (EditText) findViewById(R.id.p_lastname);
        p_card_type = (Spinner) findViewById(R.id.p_cardtype);
        p_card_type.setOnItemSelectedListener(this);
        p_card_number = (EditText) findViewById(R.id.p_cardno);

        p_city = (EditText) findViewById(R.id.p_city);
        p_state = (Spinner) findViewById(R.id.p_state);
        p_state.setOnItemSelectedListener(this);
        p_country = (Spinner) findViewById(R.id.p_country);
        p_country.setOnItemSelectedListener(this);

        p_zipcode = (EditText) findViewById(R.id.p_zipcode);
        p_exp_date = (EditText) findViewById(R.id.p_expiration_date);
        p_exp_date.setOnClickListener(this);

        p_address = (EditText) findViewById(R.id.p_address);
        p_address1 = (EditText) findViewById(R.id.p_address1);

        p_last_update = (TextView) findViewById(R.id.p_last_update);
        p_last_update.setText(lastupdate);

        save = (TextView) findViewById(R.id.save);
         home = (TextView) findViewById(R.id.home);

        save.setOnClickListener(this);
        home.setOnClickListener(this);

        // The lists must exist before the first handler message, because each handler case clears
        // and refills them.
        mList_Country = null;
        mList_Country = new ArrayList<>();

        ar1_country = null;
        ar1_country = new ArrayList<>();

        mList4_state = null;
        mList4_state = new ArrayList<>();


        ar2_state = null;
        ar2_state = new ArrayList<>();

        mList1 = null;
        mList1 = new ArrayList<>();
        mList2 = null;
        mList2 = new ArrayList<>();

        getData();
        loadCardTypes();

    }

    /**
     * Called only by the handler after card types have loaded, so countries load second; list
     * requests use Constants.BASE_URL1 rather than the stored url preference.
     */
    private void loadCountries() {
        SoapObject request1;
        String method1 = "GetCountryList";
        String nameSpace1 = "http://www.softwarevendor.example/";
        request1 = new SoapObject(nameSpace1, method1);
        String soapAction1 = nameSpace1 + method1;
        new SoapData(soapAction1, method1, nameSpace1, Constants.BASE_URL1, request1, PrimaryBillingEditFragment.this, Constants.WS_TAG_COUNTRYLIST).start();
    }
    /**
     * Sends the current country value: the record's country on the first call, and the selected
     * one after the country spinner changes.
     */
    private void loadStates() {
        SoapObject request1;
        String method1 = "GetStateList";
        String nameSpace1 = "http://www.softwarevendor.example/";
        request1 = new SoapObject(nameSpace1, method1);
        request1.addProperty("country", country);

        String soapAction1 = nameSpace1 + method1;

        new SoapData(soapAction1, method1, nameSpace1, Constants.BASE_URL1, request1, PrimaryBillingEditFragment.this, Constants.WS_TAG_STATELIST).start();
    }

    /**
     * First request of the chain; its reply's handler case calls loadCountries.
     */
    private void loadCardTypes() {
        SoapObject request1;
        String method1 = "GetCardTypeList";
        String nameSpace1 = "http://www.softwarevendor.example/";
        request1 = new SoapObject(nameSpace1, method1);
        String soapAction1 = nameSpace1 + method1;
        new SoapData(soapAction1, method1, nameSpace1, Constants.BASE_URL1, request1, PrimaryBillingEditFragment.this, Constants.WS_Card_Type).start();
    }

    /**
     * The card number field is not filled here, so it starts blank and saving without typing one
     * sends an empty Info5.
     */
    private void getData() {
        p_name.setText(name);
        p_last_name.setText(last_name);
        p_city.setText(city);
        p_zipcode.setText(zipcode);
        p_exp_date.setText(exp_date);
        p_address.setText(address);
        p_address1.setText(address1);

    }

    @Override
    public void onSoapResponse(SoapObject soapObject, int type) {
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        soapResponse = soapObject;
        Utils.show_Toast(mContext,"hello");



        handler.sendEmptyMessage(type);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        PrimaryBillingEditFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.p_cardtype:
                if (position != 0) {
                    this.card_type = mList2.get(position);
                }

                break;
            case R.id.p_country:
                if (position != 0) {
                    this.country = ar1_country.get(position);
                    System.out.println("AC: " + country);
                    // Reloads states for the new country. The new state list again starts with the
                    // old state value at position 0.
                    loadStates();

                }
                break;
            case R.id.p_state:
                if (position != 0) {
                    this.state = ar2_state.get(position);

                }
                break;

        }

    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Reads the trimmed form values and encrypts six of them. card_type comes from the spinner
     * selection, or from the record if nothing else was chosen.
     */
    private void getDetails() {
        name = p_name.getText().toString().trim();
        last_name = p_last_name.getText().toString().trim();
        card_number = p_card_number.getText().toString().trim();
        iseditCCNumBox="1";
        exp_date = p_exp_date.getText().toString().trim();

        zipcode = p_zipcode.getText().toString().trim();
        reason = p_reason.getText().toString().trim();
        address = p_address.getText().toString().trim();
        address1 = p_address1.getText().toString().trim();
        city = p_city.getText().toString().trim();

        encryptedMsg1 = AES.encrypt(name, Password);
        encryptedMsg2 = AES.encrypt(last_name, Password);
        encryptedMsg3 = AES.encrypt(zipcode, Password);
        encryptedMsg4 = AES.encrypt(card_type, Password);
        encryptedMsg5 = AES.encrypt(card_number, Password);
        encryptedMsg6 = AES.encrypt(exp_date, Password);


    }

    /**
     * Runs the encryption first, then checks fields in order; the first empty one shows a dialog
     * and returns with nothing sent. Card number, zip, state and country are not checked.
     */
    private void saveCard() {

        getDetails();

        if(p_name.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  First Name.", new Handler()).show();
            return;
        }
        if(p_last_name.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  Last Name.", new Handler()).show();
            return;
        }

        if(p_city.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  City.", new Handler()).show();
            return;
        }
        if(p_exp_date.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  Expiry Date.", new Handler()).show();
            return;
        }
        if(p_address.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  Address", new Handler()).show();
            return;
        }
        if(p_reason.length() == 0)
        {
            Utils.getAlertDialog(mContext, "Please enter a  Reason.", new Handler()).show();
            return;
        }
        mPocketBar.progressiveStart();

        // The save goes to the stored "url" preference followed by Constants.BASE_URL.
        String baseUrl = UtilsNew.getPreferenceString(mContext, "url", "")+Constants.BASE_URL;
        SoapObject request1;
        String userId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String method1 = saveMethod;
        String nameSpace1 = "http://www.softwarevendor.example/";
        request1 = new SoapObject(nameSpace1, method1);
        // UserId, the address fields, reason and the flag go as plain text; Info1 to Info6 carry
        // the encrypted values.
        request1.addProperty("UserId", userId);
        request1.addProperty("addressCC", address);
        request1.addProperty("address2CC", address1);
        request1.addProperty("cityCC", city);
        request1.addProperty("stateCC", state);
        request1.addProperty("countryCC", country);
        request1.addProperty("reasonText", reason);
        request1.addProperty("iseditCCNumBox", iseditCCNumBox);
        request1.addProperty("Info1", encryptedMsg1);
        request1.addProperty("Info2", encryptedMsg2);
        request1.addProperty("Info3", encryptedMsg3);
        request1.addProperty("Info4", encryptedMsg4);
        // An empty card number sends an empty Info5.
        if(card_number.equalsIgnoreCase(""))
        {
            request1.addProperty("Info5", "");
        }
        else {
            // Long card numbers are sent as the server-side consolidated value
            if (card_number.toString().length() > 15) {
                request1.addProperty("Info5", consolidatedCardNumber);
            } else {
                request1.addProperty("Info5", encryptedMsg5);
            }
        }
        request1.addProperty("Info6", encryptedMsg6);
        String soapAction1 = nameSpace1 + method1;
        // The reply comes back to the handler under saveTag.
        new SoapData(soapAction1, method1, nameSpace1, baseUrl, request1, PrimaryBillingEditFragment.this, saveTag).start();
        mPocketBar.progressiveStop();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.save:
                // A card number over 15 characters is not saved here: the save waits for the
                // GetConsolidatedInfo reply, which calls saveCard.
                if(p_card_number.getText().toString().length() > 15)
                {
                    // Split the card number into its first 15 digits and the 16th digit
                    String firstDigits= p_card_number.getText().toString().substring(0, 15);
                    // For "1234567890123456" this gives "123456789012345" and "6"; any characters
                    // after the 16th are not sent.
                    String lastDigit= p_card_number.getText().toString().substring(15,16);
                    System.out.println("Textt separated");
                    encryptedFirstDigits = AES.encrypt(firstDigits, Password);
                    encryptedLastDigit = AES.encrypt(lastDigit, Password);
                    System.out.println("Textt result");
                    loadConsolidatedInfo();

                }
                else{
                    saveCard();
                }
                break;
            case R.id.home:
                // Clears the task so MainActivity becomes the only screen on the back stack.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                 finish();
                break;
            case R.id.p_expiration_date:
                // The picker opens on today's date, which is also stored in the cStart fields for
                // the listener's checks.
                final Calendar c = Calendar.getInstance();
                cStartYear = c.get(Calendar.YEAR);
                cStartMonth = c.get(Calendar.MONTH);
                cStartDay = c.get(Calendar.DAY_OF_MONTH);
                Calendar.getInstance().set(cStartYear, cStartMonth+70, cStartDay, 0, 0, 0);
                Calendar.getInstance().set(cStartYear, cStartMonth+70, cStartDay, 0, 0, 0);
                final DatePickerDialog picker = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_DARK, datePickerListener, cStartYear, cStartMonth,
                        cStartDay);
                // One second back, as in the branch below: a minimum later than the picker's own date
                // makes the picker throw.
                picker.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                // On KitKat and older, the upper bound is set to 70 years ahead. Newer versions
                // instead add a Cancel button that clears the expiry field.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    picker.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                    c.add(Calendar.YEAR, 70);
                    picker.getDatePicker().setMaxDate(c.getTimeInMillis());
                } else{
                    picker.getDatePicker().setMinDate(new Date().getTime());
                    picker.setButton(DialogInterface.BUTTON2,"Cancel",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which== DialogInterface.BUTTON2)
                                p_exp_date.setText("");
                        }
                    });
                }

                // Only month and year are picked for the expiry date
                picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);


                picker.show();
                break;
        }

    }

    /**
     * Writes the month as two digits, then a slash, then the year. It accepts the date when the
     * year is before the start year, or the month is before the start month, or the day is on or
     * after the start day. Otherwise it shows a toast and leaves the field unchanged.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener =
            new DatePickerDialog.OnDateSetListener() {


                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // Months are zero-based, so selectedMonth 2 becomes "03".
                    DecimalFormat mFormat= new DecimalFormat("00");
                    String myFormattedDate = mFormat.format(selectedMonth+1);
                    if(selectedYear<cStartYear){
                        p_exp_date.setText(new StringBuilder().append(myFormattedDate).append("/").append(selectedYear));


                    }else{
                        if(selectedMonth<cStartMonth){

                            p_exp_date.setText(new StringBuilder().append(myFormattedDate).append("/").append(selectedYear));


                        }else{
                            if(selectedDay >= cStartDay){
                                p_exp_date.setText(new StringBuilder().append(myFormattedDate).append("/").append(selectedYear));


                            }else{
                                UtilsNew.showToast(mContext, "Please enter valid date!");
                            }


                        }
                    }

                }

            };
    /**
     * Created as a field with the activity, so it runs on the main thread's looper. Each case
     * reads diffgram, then DocumentElement, from soapResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fills the card type lists, installs their adapter, then requests countries.
                case Constants.WS_Card_Type:
                    mList1.clear();
                    mList2.clear();
                    SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + documentElement.toString());
                    // The record's card type goes first, making position 0 mean "keep current" in
                    // onItemSelected.
                    mList1.add(0, card_type);
                    mList2.add(0, card_type);

                    for (int i = 0; i < documentElement.getPropertyCount(); i++) {
                        SoapObject object1 = (SoapObject) documentElement.getProperty(i);
                        String text = object1.getPropertyAsString("DisplayText");
                        String value = object1.getPropertyAsString("Value");
                        mList1.add(text);
                        mList2.add(value);
                    }

                    CustomSpinnerLightAdapter2 adaperCard = new CustomSpinnerLightAdapter2(mContext, 0, mList1, mList2);
                    p_card_type.setAdapter(adaperCard);
                    adaperCard.notifyDataSetChanged();
                    loadCountries();
                    break;

                // Parse failures are caught and printed, yet loadStates still runs afterwards, so
                // states load even when the country list fails.
                case Constants.WS_TAG_COUNTRYLIST:
                    try {
                        mList_Country.clear();
                        ar1_country.clear();

                        mList_Country.add(0, country);
                        ar1_country.add(0, country);
                        SoapObject diffgram1 = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram1.toString());
                        SoapObject documentElement1 = (SoapObject) diffgram1.getProperty("DocumentElement");
                        Log.e("message", "" + documentElement1.toString());
                        for (int i = 0; i < documentElement1.getPropertyCount(); i++) {
                            SoapObject object1 = (SoapObject) documentElement1.getProperty(i);
                            String text = object1.getPropertyAsString("Text");
                            String value = object1.getPropertyAsString("Value");
                            mList_Country.add(text);
                            ar1_country.add(value);
                        }
                        CustomSpinnerLightAdapter2 adaperEnqType = new CustomSpinnerLightAdapter2(mContext, 0, mList_Country, ar1_country);
                        p_country.setAdapter(adaperEnqType);
                        adaperEnqType.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadStates();
                    break;

                case Constants.WS_TAG_STATELIST:
                    try {
                        mList4_state.clear();
                        ar2_state.clear();
                        // The record's state goes first, as with the country list.
                        mList4_state.add(0, state);
                        ar2_state.add(0, state);
                        SoapObject diffgram3 = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram3.toString());
                        SoapObject documentElement3 = (SoapObject) diffgram3.getProperty("DocumentElement");
                        Log.e("message", "" + documentElement3.toString());

                        for (int i = 0; i < documentElement3.getPropertyCount(); i++) {
                            SoapObject object1 = (SoapObject) documentElement3.getProperty(i);
                            String text = object1.getPropertyAsString("Text");
                            String value = object1.getPropertyAsString("Value");
                            mList4_state.add(text);
                            ar2_state.add(value);

                        }

                        CustomSpinnerLightAdapter2 adaperSource = new CustomSpinnerLightAdapter2(mContext, 0, mList4_state, ar2_state);
                        p_state.setAdapter(adaperSource);
                        adaperSource.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Reads IsError from the tbSaveCCInfo row. "NO", compared case-insensitively,
                // closes this screen, empties BillingFragment's static lists and reloads billing
                // info. Any other value shows the Error text.
                case Constants.WS_TAG_Secondary_save:
                case Constants.WS_TAG_Primary_save:
                    SoapObject diffgram5 = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", ""+diffgram5.toString());
                    SoapObject documentElement5 = (SoapObject) diffgram5.getProperty("DocumentElement");
                    Log.e("message", ""+documentElement5.toString());


                    SoapObject object5 = (SoapObject) documentElement5.getProperty("tbSaveCCInfo");
                    Log.e("message", ""+object5.toString());
                    String saveIsError= object5.getPropertyAsString("IsError");

                    if(saveIsError.equalsIgnoreCase("NO")){

                        onBackPressed();
                        BillingFragment.mList2.clear();
                        BillingFragment.mList1.clear();
                        BillingFragment.mList.clear();
                        BillingFragment.loadBillingInfo();
                    }
                    else {

                        String error = object5.getPropertyAsString("Error");
                        Utils.getAlertDialog(mContext, error);
                        Log.e("message", "" + error);

                    }

                    break;

                // Reads the tblConsolidatedInfo row. When IsError is "No" (case-insensitive), Data
                // becomes consolidatedCardNumber and saveCard runs, whether or not Error is
                // "NODATA".
                case Constants.WS_GetConsolidatedInfo:

                    SoapObject diffgram4 = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", ""+diffgram4.toString());
                    SoapObject documentElement4 = (SoapObject) diffgram4.getProperty("DocumentElement");

                    Log.e("message", ""+documentElement4.toString());
                    SoapObject object4 = (SoapObject) documentElement4.getProperty("tblConsolidatedInfo");
                    Log.e("message", ""+object4.toString());
                    String infoIsError= object4.getPropertyAsString("IsError");

                    if(infoIsError.equalsIgnoreCase("No")){
                        String data = object4.getPropertyAsString("Data");
                        String error = object4.getPropertyAsString("Error");
                        Log.e("message", ""+data.toString());

                        System.out.println("PRINT if No:"+data.toString());
                        if(error.equalsIgnoreCase("NODATA")){
                            consolidatedCardNumber= data.toString();
                            saveCard();
                        }else{
                            consolidatedCardNumber= data.toString();
                            saveCard();
                        }


                    }else{
                        // On error the Error text is shown and no save request is sent.
                        String error = object4.getPropertyAsString("Error");
                        Log.e("message", ""+error.toString());
                        Utils.getAlertDialog(mContext, error);


                        Log.e("message", "" + error);
                    }
                    break;
            }

        }
    };
    /**
     * Sends the two encrypted parts as info1 and info2. Any exception while building or starting
     * the request is printed, and nothing further happens.
     */
    private void loadConsolidatedInfo() {
        try {
            String baseUrl = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
            SoapObject request1;
            String method1 = "GetConsolidatedInfo";
            String nameSpace1 = "http://www.softwarevendor.example/";
            request1 = new SoapObject(nameSpace1, method1);
            request1.addProperty("info1", encryptedFirstDigits);
            request1.addProperty("info2", encryptedLastDigit);
            String soapAction1 = nameSpace1 + method1;


            SoapData soap_one = new SoapData(soapAction1, method1, nameSpace1, baseUrl, request1, PrimaryBillingEditFragment.this, Constants.WS_GetConsolidatedInfo);
            soap_one.start();

            System.out.println("soapdata one:"+soap_one);



        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
