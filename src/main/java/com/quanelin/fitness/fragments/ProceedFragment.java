/*
 * Collects a guest registration form whose visible and required fields are set by the server, then
 * submits it over SOAP. `onCreate` reads the coupon and package type from the arguments.
 * `onCreateView` builds the views, requests the field flags and starts the country list. Each
 * reply goes from `onSoapResponse` to `handler`, which parses the `diffgram`/`DocumentElement`
 * rows by request code. Picking a country loads states, a state loads cell providers, and a
 * provider loads member types. Submit validates against the flags, copies the text fields into the
 * `Str_` values, sends them, and on success opens `CardDetailsFragment`.
 */
package com.quanelin.fitness.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter1;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter2;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is its own click, SOAP and spinner listener, so each callback works out what
 * happened by view id or by request code.
 */
public class ProceedFragment extends android.support.v4.app.Fragment implements View.OnClickListener, SoapListener, AdapterView.OnItemSelectedListener {
    /**
     * Starts as the empty string so `getString`'s fallback in `onCreate` keeps "" when the
     * argument is absent. It is sent as `packageType` and passed on to the next fragment.
     */
    private String packageType = "";
    private Context mContext;
    private View mView;
    private SmoothProgressBar mPocketBar;
    /**
     * Form inputs looked up in `initViews`. `checkvisibility` shows or hides each one from its
     * flag, and `getdetails` reads them all, trimmed, before a submit.
     */
    private EditText et_first_name, et_last_name, et_city, et_email, et_password, et_phone, et_reenter_email, et_renter_password,
            et_address1, et_address2, et_postal_code, et_contact_name, e_emergency_phone, et_notes, et_company, et_dob;
    private TextView continuee, back;
    /**
     * Stays null unless the arguments carry "coupon". It is sent as `discountCode` and forwarded
     * by `switchFragment`.
     */
    private String couponcode;
    /**
     * Display-text lists. `mList1` holds facility names and `mList2`/`mList3` hold gender labels
     * and codes. The country, state, cell and member lists are index-aligned with the `ar` lists
     * below, which hold the matching Value column.
     */
    private ArrayList<String> mList1, mList2, mList3, mList4_state, mList5_cell, mList6_member, mList_Country;
    /**
     * Value columns from the list replies, kept at the same index as their Text entries so a
     * spinner position picks the value to submit.
     */
    ArrayList<String> ar1_country, ar2_state, ar3_cell, ar4_member;

    private Spinner sp_facility, sp_gender, sp_state, sp_cell, sp_member_type, sp_country;
    private String email, last_name;
    /**
     * Field flags from the `WS_TAG_PROCEED` reply. Each is compared with "true" to decide
     * visibility and whether the field is required; `DOB` here is a flag, not a date. They stay
     * unset until that reply is handled.
     */
    private String first_name, Address1, Address2, City, Country, State, PostalCode, ContactName, EmergencyPhone, Notes, Company, Password, Repassword, DOB, Phone, Reemail;
    /**
     * `Facility`, `Gender`, `Member_Type` and `Cell` are flags of the same kind as the line above.
     */
    private String Value, Facility, Gender, Member_Type, Cell;
    private String Id;

    /**
     * Values actually submitted. The spinner values are set in `onItemSelected` and the text
     * values by `getdetails`. The "" defaults mean an untouched spinner submits an empty string.
     */
    private String Str_EmergencyPhone = "", Str_Member_Type = "", Str_Gender = "", Str_first_name = "", Str_last_name = "", Str_email = "",
            Str_Reemail = "",  Str_Password = "", Str_Phone = "", Str_Facility = "",
            Str_Repassword = "",  Str_Address1 = "", Str_Address2 = "", Str_PostalCode = "", Str_DOB = "", Str_ContactName = "",
            Str_Company = "",  Str_Notes = "", Str_City = "", Str_State = "", Str_Country = "", Str_Cell = "";

    /**
     * Today's day, zero-based month and year, captured each time the date field is tapped and read
     * by `datePickerListener`.
     */
    private int cStartDay,cStartMonth,cStartYear ;
    /**
     * Reply of the message `handler` is processing; it is overwritten by every message.
     */
    SoapObject soapResponse;
    /**
     * Writes the picked date as day, full month name and year joined by dashes. Month names come
     * from `DateFormatSymbols` for the default locale, indexed by the picker's zero-based month.
     * If today is the 15th of some month, picking the 10th of that same month and year shows the
     * toast, while picking the 20th fills the field.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker ac_dob_view, int selectedYear, int selectedMonth, int selectedDay)
        {

            // Any earlier year is accepted outright. For the same or a later year, the next
            // branches compare month, then day, against today's values.
            if(selectedYear < cStartYear) {
                et_dob.setText(selectedDay + "-" + new DateFormatSymbols().getMonths()[selectedMonth] + "-" + selectedYear);
            }
            else if(selectedMonth < cStartMonth)  {
                et_dob.setText(selectedDay+ "-"+ new DateFormatSymbols().getMonths()[selectedMonth] + "-" + selectedYear);
            }
            else if(selectedDay >= cStartDay) {
                et_dob.setText(selectedDay+ "-"+ new DateFormatSymbols().getMonths()[selectedMonth] + "-"+ selectedYear);
            } else{
                // A rejected pick leaves whatever `et_dob` already held.
                UtilsNew.showToast(mContext,"Please enter valid date!");
            }
        }
    };

    @Override
    public void onCreate(Bundle Args) {
        super.onCreate(Args);
        mContext = getActivity();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Each `getString` passes the current field as the default, so a missing key keeps the
            // previous value: null for the coupon, "" for the package type.
            couponcode = bundle.getString("coupon", couponcode);
            packageType = bundle.getString("packageType", packageType);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.proceed_layout, container, false);

        initViews();
        loadFieldFlags();
        spinnerClicker();

        return mView;
    }

    /**
     * Asks for the field flags with an empty request. The reply arrives through `onSoapResponse`
     * tagged `WS_TAG_PROCEED` and ends in `checkvisibility`.
     */
    private void loadFieldFlags() {
        String uRL = Constants.BASE_URL1;
        SoapObject request2 = new SoapObject("http://www.registration-service.example/", "CheckFiledsGuestRegister");
        new SoapData("http://www.registration-service.example/CheckFiledsGuestRegister", "CheckFiledsGuestRegister", "http://www.registration-service.example/", uRL, request2, this, Constants.WS_TAG_PROCEED).start();
    }

    /**
     * Requests the country list, tagged `WS_TAG_COUNTRYLIST`. `spinnerClicker` issues it once per
     * view creation, right after the flag request.
     */
    private void loadCountries() {
        String uRL = Constants.BASE_URL1;
        SoapObject request1 = new SoapObject("http://www.registration-service.example/", "GetCountryList");
        new SoapData("http://www.registration-service.example/GetCountryList", "GetCountryList", "http://www.registration-service.example/", uRL, request1, this, Constants.WS_TAG_COUNTRYLIST).start();
    }

    /**
     * Sends the chosen country's Value, so `Str_Country` must be set before this is called, as the
     * country branch of `onItemSelected` does.
     */
    private void loadStates() {
        String uRL = Constants.BASE_URL1;
        SoapObject request = new SoapObject("http://www.registration-service.example/", "GetStateList");
        request.addProperty("country", Str_Country);
        new SoapData("http://www.registration-service.example/GetStateList", "GetStateList", "http://www.registration-service.example/", uRL, request, this, Constants.WS_TAG_STATELIST).start();

    }

    /**
     * Requests the cell provider list, tagged `WS_TAG_CELL`. It is triggered by choosing a state,
     * with no parameters.
     */
    private void loadCellProviders() {
        String uRL = Constants.BASE_URL1;
        SoapObject request1 = new SoapObject("http://www.registration-service.example/", "GetCellPhoneProviderList");
        new SoapData("http://www.registration-service.example/GetCellPhoneProviderList", "GetCellPhoneProviderList", "http://www.registration-service.example/", uRL, request1, this, Constants.WS_TAG_CELL).start();

    }

    /**
     * Requests member types, tagged `WS_MEMBERTYPE`. It is triggered by choosing a cell provider.
     */
    private void loadMemberTypes() {
        String uRL = Constants.BASE_URL1;
        SoapObject request1 = new SoapObject("http://www.registration-service.example/", "GetMemberTypeList");
        new SoapData("http://www.registration-service.example/GetMemberTypeList", "GetMemberTypeList", "http://www.registration-service.example/", uRL, request1, this, Constants.WS_MEMBERTYPE).start();

    }

    @Override
    public void onSoapResponse(SoapObject response, int requestCode) {
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + response);
        Utils.show_Toast(mContext, "hello");
        // The request code passed to SoapData comes back as requestCode and becomes msg.what, so
        // each handler case must match the code used when the request was started. The reply
        // travels with its message, as the field and country requests are out at once.
        handler.sendMessage(handler.obtainMessage(requestCode, response));
    }

    @Override
    public void onSoapError(final String pError) {
        Log.e("SoapError", "SoapError" + pError);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pError.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + pError);
                } else {
                    Utils.getAlertDialog(mContext, "" + pError, new Handler()).show();
                }

            }
        });
        // Stops the progress animation for every error, whichever request failed.
        mPocketBar.progressiveStop();
    }

    /**
     * Created by the field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that built the fragment. Every case reads rows from the reply's
     * `diffgram`, then `DocumentElement`, with each child property being one row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted Runnables from `runOnUiThread` never reach `handleMessage`, so `msg.obj` here
            // is always a reply sent by `onSoapResponse`.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {

                case Constants.WS_TAG_PROCEED:
                    // Each flag is "true" when the matching registration field is used
                    try {

                        // A reply without this structure throws a cast or lookup error, which the
                        // empty catch absorbs, leaving the form as it was.
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        // With several rows, each one overwrites the flags and re-runs
                        // `checkvisibility`, so the last row decides the final state.
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            Facility = one_row.getPropertyAsString("facility");
                            first_name = one_row.getPropertyAsString("firstName");
                            Address1 = one_row.getPropertyAsString("address1");
                            Address2 = one_row.getPropertyAsString("address2");
                            Cell = one_row.getPropertyAsString("cellPhoneProvider");
                            City = one_row.getPropertyAsString("city");
                            Country = one_row.getPropertyAsString("country");
                            State = one_row.getPropertyAsString("state");
                            DOB = one_row.getPropertyAsString("dateOfBirth");
                            email = one_row.getPropertyAsString("email");
                            Reemail = one_row.getPropertyAsString("email2");
                            ContactName = one_row.getPropertyAsString("emergencyContactName");
                            Gender = one_row.getPropertyAsString("gender");
                            Member_Type = one_row.getPropertyAsString("memberType");
                            Company = one_row.getPropertyAsString("onlineMemberRegistrationCompany");
                            last_name = one_row.getPropertyAsString("lastName");
                            Notes = one_row.getPropertyAsString("notes");
                            Password = one_row.getPropertyAsString("password");
                            Repassword = one_row.getPropertyAsString("password2");
                            Phone = one_row.getPropertyAsString("workPhone");
                            PostalCode = one_row.getPropertyAsString("zipCode");
                            EmergencyPhone = one_row.getPropertyAsString("emergencyContactPhone");

                            checkvisibility();
                        }

                    } catch (Exception e) {

                    }
                    break;

                case Constants.WS_TAG_COUNTRYLIST:
                    try {
                        // Hides the cascaded spinners until their parent choice is made. Because
                        // the flag request is out at the same time, whichever of the two replies
                        // is handled last decides these spinners' first visibility.
                        sp_state.setVisibility(View.INVISIBLE);
                        sp_member_type.setVisibility(View.INVISIBLE);
                        sp_cell.setVisibility(View.INVISIBLE);
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            String Text = one_row.getPropertyAsString("Text");
                            String Value = one_row.getPropertyAsString("Value");
                            // The lists are created fresh in `initViews` and this request is made
                            // once per view, so they are appended to without clearing.
                            mList_Country.add(Text);
                            ar1_country.add(Value);
                        }
                        mPocketBar.progressiveStart();
                        // Text and Value lists go to the adapter together. Row 0 is treated as a
                        // placeholder by `onItemSelected`, which ignores position 0.
                        CustomSpinnerLightAdapter2 countryAdapter = new CustomSpinnerLightAdapter2(mContext, 0, mList_Country, ar1_country);
                        sp_country.setAdapter(countryAdapter);
                        countryAdapter.notifyDataSetChanged();
                        mPocketBar.progressiveStop();
                    } catch (Exception e) {

                    }
                    break;
                // Fills the state spinner for the country just chosen. Replacing the adapter lets
                // a new selection fire and continue the cascade.
                case Constants.WS_TAG_STATELIST:
                    try {
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        // Each reply replaces the states of the country chosen before.
                        mList4_state.clear();
                        ar2_state.clear();
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            String Text = one_row.getPropertyAsString("Text");
                            String Value = one_row.getPropertyAsString("Value");
                            mList4_state.add(Text);
                            ar2_state.add(Value);
                        }
                        CustomSpinnerLightAdapter2 stateAdapter = new CustomSpinnerLightAdapter2(mContext, 0, mList4_state, ar2_state);
                        sp_state.setAdapter(stateAdapter);
                        stateAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;

                case Constants.WS_TAG_CELL:
                    try {
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        // Clearing both lists keeps Text and Value aligned when a new state
                        // reloads the providers.
                        mList5_cell.clear();
                        ar3_cell.clear();
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            String Text = one_row.getPropertyAsString("Text");
                            String Value = one_row.getPropertyAsString("Value");
                            mList5_cell.add(Text);
                            ar3_cell.add(Value);
                        }
                        CustomSpinnerLightAdapter2 cellAdapter = new CustomSpinnerLightAdapter2(mContext, 0, mList5_cell, ar3_cell);
                        sp_cell.setAdapter(cellAdapter);
                        cellAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;

                case Constants.WS_MEMBERTYPE:
                    try {
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        // Cleared for the same reason, since each provider choice requests the
                        // member types again.
                        mList6_member.clear();
                        ar4_member.clear();
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            String Text = one_row.getPropertyAsString("Text");
                            String Value = one_row.getPropertyAsString("Value");
                            mList6_member.add(Text);
                            ar4_member.add(Value);

                        }
                        CustomSpinnerLightAdapter2 memberTypeAdapter = new CustomSpinnerLightAdapter2(mContext, 0, mList6_member, ar4_member);
                        sp_member_type.setAdapter(memberTypeAdapter);
                        memberTypeAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;


                // Submission result: each row carries `isDone` and `errorMessage`.
                case Constants.WS_TAG_insertGuestRegisterInfo:
                    try {
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        SoapObject DS = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DS.toString());
                        for (int i = 0; i < DS.getPropertyCount(); i++) {
                            mPocketBar.progressiveStop();
                            SoapObject one_row = (SoapObject) DS.getProperty(i);
                            String isDone = one_row.getPropertyAsString("isDone");
                            String errorMessage = one_row.getPropertyAsString("errorMessage");


                            // "NO" in any letter case means the server rejected the data and its
                            // `errorMessage` is shown. Any other value counts as success.
                            if (isDone.equalsIgnoreCase("NO")) {
                                Utils.getAlertDialog(mContext, errorMessage);
                            } else {
                                Utils.getAlertDialog(mContext, "Succeffully Sumbmited");
                                // `switchFragment` attaches the coupon, package type and submitted
                                // names as the new fragment's arguments.
                                CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
                                switchFragment(cardDetailsFragment);
                            }
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed still stops the progress animation started
                        // by the submit.
                        mPocketBar.progressiveStop();
                    }
            }
        }
    };

    /**
     * Looks up every view and creates every list. Both the reply handling and the selection
     * handling index into these lists, so this must run before any request is sent.
     */
    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Ties the bar's visibility to its animation, so it shows only between `progressiveStart`
        // and `progressiveStop`.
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

        et_first_name = (EditText) mView.findViewById(R.id.first_name);
        et_last_name = (EditText) mView.findViewById(R.id.last_name_a);
        et_city = (EditText) mView.findViewById(R.id.city);
        et_email = (EditText) mView.findViewById(R.id.email);
        et_password = (EditText) mView.findViewById(R.id.password);
        et_phone = (EditText) mView.findViewById(R.id.phone);
        et_reenter_email = (EditText) mView.findViewById(R.id.reenter_email);
        et_renter_password = (EditText) mView.findViewById(R.id.re_password);
        et_address1 = (EditText) mView.findViewById(R.id.address1);
        et_address2 = (EditText) mView.findViewById(R.id.address2);
        et_postal_code = (EditText) mView.findViewById(R.id.postalcode);
        et_contact_name = (EditText) mView.findViewById(R.id.emergency_contact_name);
        e_emergency_phone = (EditText) mView.findViewById(R.id.emergency_phone);
        et_notes = (EditText) mView.findViewById(R.id.notes);
        et_company = (EditText) mView.findViewById(R.id.company);
        et_dob = (EditText) mView.findViewById(R.id.dob);
        et_dob.setOnClickListener(this);

        sp_facility = (Spinner) mView.findViewById(R.id.facility);
        sp_facility.setOnItemSelectedListener(this);
        mList1 = new ArrayList<String>();
        mList2 = new ArrayList<String>();
        mList3 = new ArrayList<String>();
        mList_Country = new ArrayList<String>();
        mList4_state = new ArrayList<String>();
        mList5_cell = new ArrayList<String>();
        mList6_member = new ArrayList<String>();


        ar1_country = new ArrayList<>();
        ar2_state = new ArrayList<>();
        ar3_cell = new ArrayList<>();
        ar4_member = new ArrayList<>();
        // Index 0 is the placeholder. For facilities the displayed name itself is the submitted
        // value, taken from `mList1` by position.
        mList1.add(0, "Select Facality");
        mList1.add(1, "Test-Facility");
        mList1.add(2, "Harbor Gym");
        mList1.add(3, "Summit Gym");
        CustomSpinnerLightAdapter1 mFacilityAdapter = new CustomSpinnerLightAdapter1(mContext, 0, mList1);
        sp_facility.setAdapter(mFacilityAdapter);

        sp_gender = (Spinner) mView.findViewById(R.id.gender);
        sp_gender.setOnItemSelectedListener(this);
        // Labels for display and codes for submission share indices, so selecting "Female" at
        // position 2 submits "F".
        mList2.add(0, "Gender");
        mList2.add(1, "Male");
        mList2.add(2, "Female");
        mList3.add(0, "Gender");
        mList3.add(1, "M");
        mList3.add(2, "F");


        CustomSpinnerLightAdapter2 mgenderadapter = new CustomSpinnerLightAdapter2(mContext, 0, mList2, mList3);
        sp_gender.setAdapter(mgenderadapter);

        // Listeners for these four spinners are attached in `spinnerClicker`.
        sp_country = (Spinner) mView.findViewById(R.id.country);
        sp_state = (Spinner) mView.findViewById(R.id.state);
        sp_cell = (Spinner) mView.findViewById(R.id.cell_phone);
        sp_member_type = (Spinner) mView.findViewById(R.id.member_type_value);


        back = (TextView) mView.findViewById(R.id.back);
        continuee = (TextView) mView.findViewById(R.id.submit);

        continuee.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    /**
     * The country listener is set before its list loads, so the first selection event after the
     * adapter arrives is handled.
     */
    private void spinnerClicker() {
        sp_country.setOnItemSelectedListener(this);
        loadCountries();
        sp_state.setOnItemSelectedListener(this);
        sp_cell.setOnItemSelectedListener(this);
        sp_member_type.setOnItemSelectedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // Returns to whatever is beneath this fragment on the back stack.
                getFragmentManager().popBackStack();
                break;

            case R.id.submit:
                try {
                    // The first failing check shows its dialog and nothing is sent. Each check
                    // applies only when its field's flag is "true". The checks read the flag
                    // fields, so they depend on the flag reply having been handled; any exception
                    // ends in the catch below without a request.
                    if (et_first_name.getText().toString().trim().length() == 0 && first_name.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a First Name.", new Handler()).show();
                    } else if (et_last_name.getText().toString().trim().length() == 0 && last_name.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Last Name.", new Handler()).show();
                    } else if (et_email.getText().toString().trim().length() == 0 && email.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Email Address.", new Handler()).show();
                    } else if (et_reenter_email.getText().toString().trim().length() == 0 && Reemail.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Re-Enter Email Address.", new Handler()).show();
                    } else if (email.equalsIgnoreCase("true") && Reemail.equalsIgnoreCase("true") && !et_email.getText().toString().equalsIgnoreCase(et_reenter_email.getText().toString())) {
                        Utils.getAlertDialog(mContext,"Email Does not match.", new Handler()).show();
                    } else if (et_password.getText().toString().trim().length() == 0 && Password.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Password.", new Handler()).show();
                    } else if (et_renter_password.getText().toString().trim().length() == 0 && Repassword.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Re-Enter Password.", new Handler()).show();
                    } else if (Password.equalsIgnoreCase("true") && Repassword.equalsIgnoreCase("true") && !et_renter_password.getText().toString().equalsIgnoreCase(et_password.getText().toString())) {
                        Utils.getAlertDialog(mContext,"Password Does not match.", new Handler()).show();
                    } else if (et_phone.getText().toString().trim().length() == 0 && Phone.equalsIgnoreCase("true") && et_phone.getText().toString().trim().length() < 10) {
                        Utils.getAlertDialog(mContext,"Please enter a Phone Number.", new Handler()).show();
                    } else if (Phone.equalsIgnoreCase("true") && et_phone.getText().toString().trim().length() < 10) {
                        Utils.getAlertDialog(mContext,"Please enter a 10 Digit Phone Number.", new Handler()).show();

                    } else if (et_address1.getText().toString().trim().length() == 0 && Address1.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Address.", new Handler()).show();
                    } else if (et_city.getText().toString().trim().length() == 0 && City.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a City.", new Handler()).show();
                    } else if (et_postal_code.getText().toString().length() == 0 && PostalCode.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Postal Code.", new Handler()).show();
                    } else if (PostalCode.equalsIgnoreCase("true") && et_postal_code.getText().toString().trim().length() < 5) {
                        Utils.getAlertDialog(mContext,"Please enter a Valid Postal Code.", new Handler()).show();
                    } else if (et_contact_name.getText().toString().length() == 0 && ContactName.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Contact Name.", new Handler()).show();
                    } else if (e_emergency_phone.getText().toString().length() == 0 && EmergencyPhone.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Emergency Phone Number.", new Handler()).show();
                    } else if (EmergencyPhone.equalsIgnoreCase("true") && e_emergency_phone.getText().toString().trim().length() < 10) {
                        Utils.getAlertDialog(mContext,"Please enter a 10 Digit Phone Number.", new Handler()).show();
                    } else if (et_company.getText().toString().length() == 0 && Company.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter a Company.", new Handler()).show();
                    } else if (et_notes.getText().toString().length() == 0 && Notes.equalsIgnoreCase("true")) {
                        Utils.getAlertDialog(mContext,"Please enter Notes.", new Handler()).show();
                    } else {
                        // Nothing is sent without a network connection; only the dialog is shown.
                        if (!Utils.isNetWorking(mContext)) {
                            Utils.getAlertDialog(mContext,"No internet connection.", new Handler()).show();
                            return;
                        } else {
                            // Copies the current text into the `Str_` fields. Spinner values were
                            // already set by `onItemSelected` and are sent as they stand.
                            getdetails();
                            String uRL = Constants.BASE_URL1;
                            SoapObject request = new SoapObject("http://www.registration-service.example/", "insertGuestRegisterInfo");
                            request.addProperty("discountCode", couponcode);
                            request.addProperty("facility", Str_Facility);
                            request.addProperty("firstName", Str_first_name);
                            request.addProperty("lastName", Str_last_name);
                            request.addProperty("email", Str_email);
                            request.addProperty("email2", Str_Reemail);
                            request.addProperty("password", Str_Password);
                            request.addProperty("password2", Str_Repassword);
                            request.addProperty("gender", Str_Gender);
                            // The phone type is always sent as "CellPhone", whatever was typed.
                            request.addProperty("workPhoneType", "CellPhone");
                            request.addProperty("workPhone", Str_Phone);
                            request.addProperty("address1", Str_Address1);
                            request.addProperty("address2", Str_Address2);
                            request.addProperty("city", Str_City);
                            request.addProperty("state", Str_State);
                            request.addProperty("country", Str_Country);
                            request.addProperty("zipCode", Str_PostalCode);
                            request.addProperty("dateOfBirth", Str_DOB);
                            request.addProperty("cellPhoneProvider", Str_Cell);
                            request.addProperty("emergencyContactName", Str_ContactName);
                            request.addProperty("emergencyContactPhone", Str_EmergencyPhone);
                            request.addProperty("onlineMemberRegistrationCompany", Str_Company);
                            request.addProperty("memberType", Str_Member_Type);
                            request.addProperty("notes", Str_Notes);
                            request.addProperty("packageType", packageType);
                            // The reply comes back tagged `WS_TAG_insertGuestRegisterInfo`. The
                            // progress bar starts after the request is launched and stops when the
                            // reply or an error is handled.
                            new SoapData("http://www.registration-service.example/insertGuestRegisterInfo", "insertGuestRegisterInfo", "http://www.registration-service.example/", uRL, request, this, Constants.WS_TAG_insertGuestRegisterInfo).start();
                            mPocketBar.progressiveStart();
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                break;

            case R.id.dob:
                // Captures today's date, both as the picker's starting point and for the validity
                // check in `datePickerListener`.
                final Calendar c = Calendar.getInstance();
                cStartYear = c.get(Calendar.YEAR);
                cStartMonth = c.get(Calendar.MONTH) ;
                cStartDay = c.get(Calendar.DAY_OF_MONTH);
                Calendar maxDate = Calendar.getInstance();
                // Calendar.set lets the month overflow into later years, so a month of current
                // month plus 70 lands 5 years and 10 months ahead; maxDate is built but not used
                // below.
                maxDate.set(cStartYear, cStartMonth+70, cStartDay,0,0,0);
                Calendar minDate = Calendar.getInstance();
                // A birth date may go back to 1900, the picker's own first year.
                minDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);


                // Opens on today's date, with the listener reporting the chosen date.
                DatePickerDialog dpDialog =  new DatePickerDialog(mContext,datePickerListener,cStartYear,cStartMonth,cStartDay);
                dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                // On KitKat and older the picker is limited to a range from 1900 up to 70 years
                // ahead; on newer versions only the minimum is set.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
                    dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    c.add(Calendar.YEAR, +70);
                    dpDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                }
                else{
                    dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                }

                // Cancel clears the field instead of just closing, so cancelling removes a date
                // entered earlier.
                dpDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            et_dob.setText("");
                        }
                    }
                });
                dpDialog.show();
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.facility:
                // For facilities, row id 0 leaves the previous `Str_Facility` in place. Gender
                // instead resets to "" on row 0, so reselecting the placeholder clears it.
                if ((int) id != 0) {
                    Str_Facility = mList1.get(position);
                }
                break;
            case R.id.gender:
                if ((int) id != 0) {
                    Str_Gender = mList3.get(position);
                } else {
                    Str_Gender = "";
                }

                break;
            case R.id.country:
                // Position 0 is skipped, so choosing the first row neither records a value nor
                // loads states. The visibility change happens right away, while the state list
                // arrives later.
                if (position != 0) {
                    Str_Country = ar1_country.get(position);
                    loadStates();
                    // Reads the `State` flag, which the flag reply must have set before any
                    // country is chosen.
                    if (State.equalsIgnoreCase("true")) {
                        sp_state.setVisibility(View.VISIBLE);
                    } else {
                        sp_state.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.state:
                if (position != 0) {
                    // Picking a state chains to the provider list, which in turn chains to the
                    // member types. Changing an earlier choice reloads the later lists but does
                    // not reset their `Str_` values.
                    Str_State = ar2_state.get(position);
                    loadCellProviders();
                    if (Cell.equalsIgnoreCase("true")) {
                        sp_cell.setVisibility(View.VISIBLE);
                    } else {
                        sp_cell.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.cell_phone:
                if (position != 0) {
                    Str_Cell = ar3_cell.get(position);
                    loadMemberTypes();
                    if (Member_Type.equalsIgnoreCase("true")) {
                        sp_member_type.setVisibility(View.VISIBLE);
                    } else {
                        sp_member_type.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.member_type_value:
                if (position != 0) {
                    // Last link of the cascade: only records the value, with no further request.
                    Str_Member_Type = ar4_member.get(position);

                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the Runnable to `handler`, so it runs on that handler's looper thread after any
     * messages already queued.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Applies every field flag: "true" in any letter case shows the view; any other value, such as
     * "false", sets it to GONE, so it also takes no layout space. A flag that was never set throws
     * here instead.
     */
    private void checkvisibility() {

        if (Facility.equalsIgnoreCase("true")) {
            sp_facility.setVisibility(View.VISIBLE);
        } else {
            sp_facility.setVisibility(View.GONE);
        }

        if (first_name.equalsIgnoreCase("true")) {
            et_first_name.setVisibility(View.VISIBLE);
        } else {
            et_first_name.setVisibility(View.GONE);
        }

        if (Address1.equalsIgnoreCase("true")) {
            et_address1.setVisibility(View.VISIBLE);
        } else {
            et_address1.setVisibility(View.GONE);
        }

        if (Address2.equalsIgnoreCase("true")) {
            et_address2.setVisibility(View.VISIBLE);
        } else {
            et_address2.setVisibility(View.GONE);
        }

        if (City.equalsIgnoreCase("true")) {
            et_city.setVisibility(View.VISIBLE);
        } else {
            et_city.setVisibility(View.GONE);
        }
        if (Country.equalsIgnoreCase("true")) {
            sp_country.setVisibility(View.VISIBLE);
        } else {
            sp_country.setVisibility(View.GONE);
        }

        // State, cell and member type visibility is also set by the country reply and by spinner
        // choices, so the final state depends on which of these ran last.
        if (State.equalsIgnoreCase("true")) {
            sp_state.setVisibility(View.VISIBLE);
        } else {
            sp_state.setVisibility(View.GONE);
        }

        if (DOB.equalsIgnoreCase("true")) {
            et_dob.setVisibility(View.VISIBLE);
        } else {
            et_dob.setVisibility(View.GONE);
        }

        if (email.equalsIgnoreCase("true")) {
            et_email.setVisibility(View.VISIBLE);
        } else {
            et_email.setVisibility(View.GONE);
        }

        if (Reemail.equalsIgnoreCase("true")) {
            et_reenter_email.setVisibility(View.VISIBLE);
        } else {
            et_reenter_email.setVisibility(View.GONE);
        }

        if (ContactName.equalsIgnoreCase("true")) {
            et_contact_name.setVisibility(View.VISIBLE);
        } else {
            et_contact_name.setVisibility(View.GONE);
        }

        if (Gender.equalsIgnoreCase("true")) {
            sp_gender.setVisibility(View.VISIBLE);
        } else {
            sp_gender.setVisibility(View.GONE);
        }

        if (last_name.equalsIgnoreCase("true")) {
            et_last_name.setVisibility(View.VISIBLE);
        } else {
            et_last_name.setVisibility(View.GONE);
        }

        if (Notes.equalsIgnoreCase("true")) {
            et_notes.setVisibility(View.VISIBLE);
        } else {
            et_notes.setVisibility(View.GONE);
        }

        if (Password.equalsIgnoreCase("true")) {
            et_password.setVisibility(View.VISIBLE);
        } else {
            et_password.setVisibility(View.GONE);
        }

        if (Repassword.equalsIgnoreCase("true")) {
            et_renter_password.setVisibility(View.VISIBLE);
        } else {
            et_renter_password.setVisibility(View.GONE);
        }

        if (PostalCode.equalsIgnoreCase("true")) {
            et_postal_code.setVisibility(View.VISIBLE);
        } else {
            et_postal_code.setVisibility(View.GONE);
        }

        if (EmergencyPhone.equalsIgnoreCase("true")) {
            e_emergency_phone.setVisibility(View.VISIBLE);
        } else {
            e_emergency_phone.setVisibility(View.GONE);
        }

        if (Phone.equalsIgnoreCase("true")) {
            et_phone.setVisibility(View.VISIBLE);
        } else {
            et_phone.setVisibility(View.GONE);

        }

        if (Cell.equalsIgnoreCase("true")) {
            sp_cell.setVisibility(View.VISIBLE);
        } else {
            sp_cell.setVisibility(View.GONE);
        }
        if (Member_Type.equalsIgnoreCase("true")) {
            sp_member_type.setVisibility(View.VISIBLE);

        } else {
            sp_member_type.setVisibility(View.GONE);

        }

        if (Company.equalsIgnoreCase("true")) {
            et_company.setVisibility(View.VISIBLE);
        } else {
            et_company.setVisibility(View.GONE);
        }
    }


    /**
     * Trims every text input into its `Str_` field just before the request is built. Hidden fields
     * contribute whatever text they hold, usually "".
     */
    private void getdetails() {
        Str_first_name = et_first_name.getText().toString().trim();
        Str_last_name = et_last_name.getText().toString().trim();
        Str_City = et_city.getText().toString().trim();
        Str_email = et_email.getText().toString().trim();
        Str_Phone = et_phone.getText().toString().trim();
        Str_Reemail = et_reenter_email.getText().toString().trim();
        Str_Password = et_password.getText().toString().trim();
        Str_Repassword = et_renter_password.getText().toString().trim();
        Str_Address1 = et_address1.getText().toString().trim();
        Str_Address2 = et_address2.getText().toString().trim();
        Str_PostalCode = et_postal_code.getText().toString().trim();
        Str_ContactName = et_contact_name.getText().toString().trim();
        Str_EmergencyPhone = e_emergency_phone.getText().toString().trim();
        Str_Notes = et_notes.getText().toString().trim();
        Str_Company = et_company.getText().toString().trim();
        Str_DOB = et_dob.getText().toString().trim();

    }

    /**
     * Opens `fragment` in `frame_container`, passing the coupon, package type and the submitted
     * first and last names as arguments. The fragment's class name serves as both its tag and its
     * back-stack entry name.
     */
    public void switchFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("coupon", couponcode);
        args.putString("packageType", packageType);
        args.putString("firstNameLabel", Str_first_name);
        args.putString("lastNameLabel", Str_last_name);
        fragment.setArguments(args);


        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Flag 0 pops only the entries above an entry with this name and keeps that entry. It
        // returns true when such an entry existed, and in that case the new instance and its
        // arguments go unused.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;
        Fragment existingFragment = manager.findFragmentByTag(backStateName);
        if (existingFragment != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        // A new instance is added only when nothing was popped and no fragment with this tag is
        // already added, so repeated successes do not stack copies.
        if (!fragmentPopped && !fragmentExists) {

            FragmentTransaction ft = manager.beginTransaction();
            // `add` rather than `replace` keeps this fragment beneath, and back navigation returns
            // to it.
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);

            ft.commit();
        }

    }



    @Override
    public void onResume() {
        super.onResume();

    }
}
