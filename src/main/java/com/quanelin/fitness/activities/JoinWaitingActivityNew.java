/*
 * Shows one scheduled class from the launching intent and lets the member join its waiting list
 * over SOAP. After onCreate reads the class, initViews fills the views and starts a chain of
 * calls. The service-package list is requested, its reply fills the first spinner, and a selection
 * there requests that package's session types, whose reply fills the second spinner. Tapping join
 * sends the two selected values, the class details and the typed instructions. Every reply comes
 * through onSoapResponse and is handed to the handler, which branches on the request tag.
 */
package com.quanelin.fitness.activities;

import android.content.Context;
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
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter;
import com.quanelin.fitness.fragments.RegisterForClassFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblClasses;
import com.quanelin.fitness.utils.UtilsNew;
import com.quanelin.fitness.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class JoinWaitingActivityNew extends AppCompatActivity implements AdapterView.OnItemSelectedListener, SoapListener {
    private Context mContext;
    private Spinner sp1;
    private Spinner sp2;
    private Spinner sp3;

    private TextView classes_txt;

    private TextView date_des_txt;
    private TextView time_des_txt;
    private TextView tainer_des_txt;
    private TextView add_appointment;
    private TextView cancel_appointmewnt;
    private EditText special_instruction_value;
    /**
     * Holds the reply the handler is working on; each handled message replaces it.
     */
    SoapObject soapResponse;

    private String classes;
    private String date_des;
    /**
     * Full scheduled date string as sent to the server; date_des keeps only its first
     * space-separated token for display.
     */
    private String date;
    private String time_des;
    /**
     * Raw scheduled time that is sent in requests, while timenew is the display form shown in
     * time_des_txt.
     */
    private String time;

    private String tainer_des;
    private String service_type;
    private EditText apps_note;
    private String timenew;
    private String Classid;
    private String Session_Type;
    private String Service_Package;
    private String ClassNAME;
    private String special_instructions;
    /**
     * mList1 and mList3 are parallel: display text and server value for a service package at the
     * same index. mList2 and mList4 pair up the same way for session types.
     */
    private ArrayList<String> mList1;
    private ArrayList<String> mList2;
    private ArrayList<String> mList3;
    private ArrayList<String> mList4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_waiting_new_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Expects a TblClasses under "model_value"; the next line dereferences it, so extras
            // without that key throw NullPointerException.
            TblClasses model = (TblClasses) bundle.getSerializable("model_value");
            date = model.getScheduledDate();
            // With no space in the date, the split yields the whole string, so date_des equals
            // date.
            String[] date_converted = date.split(" ");
            date_des = date_converted[0];
            timenew = model.getScheduledTimeDisplay();
            time_des = model.getScheduledTime();
            tainer_des = model.getInstructorId();
            Classid = model.getClassId();
            time = model.getScheduledTime();
            ClassNAME = model.getClassIdDisplay();
        }
        // Runs even when there are no extras, in which case the class fields stay null and are
        // shown and sent as null.
        initViews();
    }

    /**
     * Converts a four-character HHMM string to 12-hour text. Hours 01 to 11 keep their digits and
     * get "am", and hours 13 to 24 are mapped by the chain below to 01 to 12 with "pm". For
     * example, 0945 gives "09:45 am" and 1530 gives "03:30 pm". A string shorter than four
     * characters throws StringIndexOutOfBoundsException, and non-digit hours throw
     * NumberFormatException.
     */
    public String getFinalTime(String time) {
        String time_final;
        String final_time = "";
        String first = time.substring(0, 2);
        String last = time.substring(2, 4);
        if (Integer.valueOf(first).intValue() > 0 && Integer.valueOf(first).intValue() < 12) {
            time_final = first + ":" + last + " am";
        } else {
            if (first.equalsIgnoreCase("13")) {
                final_time = "01";
            } else if (first.equalsIgnoreCase("14")) {
                final_time = "02";
            } else if (first.equalsIgnoreCase("15")) {
                final_time = "03";
            } else if (first.equalsIgnoreCase("16")) {
                final_time = "04";
            } else if (first.equalsIgnoreCase("17")) {
                final_time = "05";
            } else if (first.equalsIgnoreCase("18")) {
                final_time = "06";
            } else if (first.equalsIgnoreCase("19")) {
                final_time = "07";
            } else if (first.equalsIgnoreCase("20")) {
                final_time = "08";
            } else if (first.equalsIgnoreCase("21")) {
                final_time = "09";
            } else if (first.equalsIgnoreCase("22")) {
                final_time = "10";
            } else if (first.equalsIgnoreCase("23")) {
                final_time = "11";
            } else if (first.equalsIgnoreCase("24")) {
                final_time = "12";
            }
            time_final = final_time + ":" + last + " pm";
        }
        return time_final;
    }

    /**
     * Registers the spinner listeners before loadServicePackages runs, so that the first adapter
     * set on sp1 reaches onItemSelected and continues the chain.
     */
    private void initViews() {

        classes_txt = (TextView) findViewById(R.id.class_d);
        date_des_txt = (TextView) findViewById(R.id.date_des);
        time_des_txt = (TextView) findViewById(R.id.time_a);
        tainer_des_txt = (TextView) findViewById(R.id.trainer_des);
        sp1 = (Spinner) findViewById(R.id.service_package_appointment);
        sp2 = (Spinner) findViewById(R.id.session_type);
        sp1.setOnItemSelectedListener(this);
        sp2.setOnItemSelectedListener(this);
        special_instruction_value = (EditText) findViewById(R.id.special_instruction);
        add_appointment = (TextView) findViewById(R.id.join_appointment_class);
        cancel_appointmewnt = (TextView) findViewById(R.id.back_to_schedule_class);
        add_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinWaitingList();
            }
        });
        cancel_appointmewnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the labels from the fields set in onCreate; it must run after the findViewById
        // calls above.
        getData();
        loadServicePackages();
    }

    private void getData() {
        classes_txt.setText(ClassNAME);
        date_des_txt.setText(date_des);
        time_des_txt.setText(timenew);
        tainer_des_txt.setText(tainer_des);
        // Read again in joinWaitingList, because the field is empty when the screen opens.
        special_instructions = special_instruction_value.getText().toString().trim();

    }

    /**
     * Sends whatever Service_Package and Session_Type the spinners last reported; before their
     * replies arrive, these are still null. The reply is handled under
     * WS_TAG_JoinAppointment_Class.
     */
    private void joinWaitingList() {
        special_instructions = special_instruction_value.getText().toString().trim();
        // The base comes from the "url" preference, which LoginActivity stores from the facility
        // chosen at sign-in, so every request here goes to that facility's server.
        String URL = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        String NAMESPACE = "http://www.gymservice.example/";
        String METHOD_NAME = "JoinMailMemberAddSchedule";
        String SOAP_ACTION = NAMESPACE + "JoinMailMemberAddSchedule";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // "UserId" is the preference LoginActivity writes after a successful login.
        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("Date", date);
        request.addProperty("ClassId", Classid);
        request.addProperty("ScheduledTime", time);
        request.addProperty("InstructorId", tainer_des);
        request.addProperty("ServicePackageValue", Service_Package);
        request.addProperty("SessionTypeValue", Session_Type);
        request.addProperty("SpecialInstructions", special_instructions);
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request,
                this, Constants.WS_TAG_JoinAppointment_Class);
        soapData.start();

    }

    /**
     * Both spinners report here. A package selection starts a new session-type request, and that
     * reply rebuilds sp2, replacing the earlier session lists.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position,
                               long id) {

        switch (spinner.getId()) {
            case R.id.service_package_appointment:
                // Indexes mList3 by the row id the adapter reports, so that id must equal the list
                // position for the value to match the label.
                Service_Package = mList3.get((int) id);
                loadSessionTypes();
                break;

            case R.id.session_type:
                Session_Type = mList4.get((int) id);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * First request in the chain, started from initViews; its reply, tagged
     * WS_TAG_ServicePackage_class, fills sp1.
     */
    private void loadServicePackages() {
        String URL = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        String NAMESPACE = "http://www.gymservice.example/";
        String METHOD_NAME = "ServicePackageForRegisterClasses";
        String SOAP_ACTION = NAMESPACE + "ServicePackageForRegisterClasses";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        String CurrentUser = UtilsNew.getPreferenceString(mContext, "UserId", "");
        UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        request.addProperty("UserId", CurrentUser);
        request.addProperty("InstructorId", tainer_des);
        request.addProperty("Date", date);
        request.addProperty("ClassId", Classid);
        request.addProperty("ScheduledTime", time);
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request,
                this, Constants.WS_TAG_ServicePackage_class);
        soapData.start();

    }

    /**
     * Asks for the session types of the current Service_Package; the user goes under the property
     * name "CurrentUser" here rather than "UserId".
     */
    private void loadSessionTypes() {
        String URL = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        String NAMESPACE = "http://www.gymservice.example/";
        String METHOD_NAME = "SessionTypeByServicePackageForRegisterClasses";
        String SOAP_ACTION = NAMESPACE + "SessionTypeByServicePackageForRegisterClasses";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        String CurrentUser = UtilsNew.getPreferenceString(mContext, "UserId", "");
        request.addProperty("CurrentUser", CurrentUser);
        request.addProperty("ServicePackageValue", Service_Package);
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request,
                this, Constants.WS_TAG_Session_Type_class);
        soapData.start();

    }

    /**
     * The request tag becomes msg.what, which is how the handler picks the parsing branch.
     */
    @Override
    public void onSoapResponse(SoapObject soapObject, int requestcode) {
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        Utils.show_Toast(mContext, "hello");
        // The reply travels with its message: a session-type list can still be out at a join.
        handler.sendMessage(handler.obtainMessage(requestcode, soapObject));
    }

    /**
     * runOnUiThread puts the toast or dialog on the main thread, whichever thread makes this
     * callback. "No data found" gets a brief toast, and any other error gets an alert dialog.
     */
    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the spinners and views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Taken from the message rather than a shared field, so each branch parses the reply
            // it was sent with.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {
                // The join reply is nested as diffgram, then DocumentElement, then
                // tblJoinMailClassesMemberAddSchedule, and its Message text is shown to the
                // member.
                case Constants.WS_TAG_JoinAppointment_Class:

                    SoapObject diffgram = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    SoapObject documentelement = (SoapObject) diffgram
                            .getProperty("DocumentElement");
                    Log.e("message", "" + documentelement.toString());
                    SoapObject newtable = (SoapObject) documentelement
                            .getProperty("tblJoinMailClassesMemberAddSchedule");
                    Log.e("message", "" + newtable.toString());
                    String message = newtable.getPropertyAsString("Message");
                    UtilsNew.showToast(mContext, message);
                    // Refreshes the class list through a static call before this screen closes, so
                    // the list shows the new waiting-list state.
                    RegisterForClassFragment.loadClasses();
                    // Closes the screen with the slide-out animation from the override below.
                    onBackPressed();
                    Log.e("message", "" + message);
                    break;
                case Constants.WS_TAG_ServicePackage_class:
                    SoapObject diffgram1 = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + diffgram1.toString());
                    SoapObject documentelement1 = (SoapObject) diffgram1
                            .getProperty("DocumentElement");
                    Log.e("message", "" + documentelement1.toString());
                    // Both lists are rebuilt on every reply. Each child of DocumentElement is one
                    // row; with no rows, sp1 gets an empty adapter and no session-type request
                    // follows.
                    mList1 = null;
                    mList1 = new ArrayList<String>();
                    mList3 = null;
                    mList3 = new ArrayList<String>();
                    for (int i = 0; i < documentelement1.getPropertyCount(); i++) {
                        SoapObject newtable1 = (SoapObject) documentelement1.getProperty(i);

                        String ServicePackageText = newtable1.getPropertyAsString("ServicePackageText");
                        String ServicePackageValue = newtable1.getPropertyAsString("ServicePackageValue");
                        mList1.add(ServicePackageText);
                        mList3.add(ServicePackageValue);
                    }
                    // CustomSpinnerLightAdapter receives both parallel lists, labels first and
                    // values second.
                    CustomSpinnerLightAdapter adapter1 = new CustomSpinnerLightAdapter(mContext, 0, mList1, mList3);
                    sp1.setAdapter(adapter1);
                    break;
                case Constants.WS_TAG_Session_Type_class:
                    SoapObject diffgram2 = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + diffgram2.toString());
                    SoapObject documentelement2 = (SoapObject) diffgram2
                            .getProperty("DocumentElement");
                    Log.e("message", "" + documentelement2.toString());
                    // Same rebuild as the package branch, for the session-type lists backing sp2.
                    mList2 = null;
                    mList2 = new ArrayList<String>();
                    mList4 = null;
                    mList4 = new ArrayList<String>();
                    for (int i = 0; i < documentelement2.getPropertyCount(); i++) {
                        SoapObject newtable2 = (SoapObject) documentelement2.getProperty(i);
                        String SessionTypeText = newtable2.getPropertyAsString("SessionTypeText");
                        String SessionTypeValue = newtable2.getPropertyAsString("SessionTypeValue");
                        mList2.add(SessionTypeText);
                        mList4.add(SessionTypeValue);
                    }
                    CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0, mList2, mList4);
                    sp2.setAdapter(adapter);
                    break;
            }
        }
    };


    /**
     * Used both for the back key and after a successful join, so both exits get the bottom slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.slide_out_bottom);
    }
}
