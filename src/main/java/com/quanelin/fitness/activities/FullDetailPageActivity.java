/*
 * Shows the details of a schedule slot passed in the intent, loads three linked choice lists from
 * a SOAP service and books the appointment. onCreate reads the ProviderModel extra, blocks the
 * screen with a progress dialog and calls initViews, which fills the labels and requests the
 * service packages. Every reply reaches onSoapResponse and is posted to handler under its request
 * tag: the package reply fills the first spinner and requests lengths, the length reply fills the
 * second and requests session types, and that reply fills the third and closes the dialog. Spinner
 * picks store value codes that addAppointment sends, and the booking reply reloads
 * SchedulePTFragment's slots and leaves the screen.
 */
package com.quanelin.fitness.activities;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter;
import com.quanelin.fitness.fragments.SchedulePTFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ProviderModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;

import org.ksoap2.serialization.SoapObject;

public class FullDetailPageActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, SoapListener {

    private EditText apps_note;
    private TextView apps_date;
    private TextView apps_time;
    private TextView apps_trainer;
    private TextView apps_lenght;
    private Spinner sp1,sp2,sp3;
    /**
     * Three pairs of parallel lists kept row by row: mList1 with mList4 for packages, mList2 with
     * mList5 for lengths, mList3 with mList6 for session types; the first of each pair holds
     * display text and the second the value codes sent to the server.
     */
    private ArrayList<String> mList1,mList2,mList3,mList4,mList5,mList6;
    private String app_date;

    private String timenew;
    private String app_lenght;
    private String app_trainer;
    private String app_time;
    private String app_note;
    private TextView add_appointment, cancel_appointmewnt;
    private Context mContext;
    private ArrayList<String> image_urls;
    private String notes;
    SoapObject soapResponse;
    /**
     * ServicePackageValue names the package the current length and session-type lists were loaded
     * for; ServicePackage, Length and SessionType hold what the next booking sends.
     */
    private String ServicePackage, Length,SessionType, ServicePackageValue, LengthValue,SessionTypeValue;
    private ProgressDialog dialog;
    private ImageView submit;
    /**
     * Public and static; the callbacks below make it visible only while its animation runs.
     */
    public static SmoothProgressBar mPocketBar;
    private String IsSelected;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_details);

        // Not cancelable, and dismissed when the third spinner load (19708) finishes or a load
        // fails, so the screen stays blocked until all lists arrive.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please Wait...");
        dialog.show();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;

        mPocketBar = (SmoothProgressBar) findViewById(R.id.pocketProgressBar);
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

        Bundle bundle = getIntent().getExtras();

        mPocketBar.progressiveStart();

        if (bundle != null) {
            // The slot arrives as a Serializable under "model"; without extras the date, time and
            // trainer fields stay null.
            ProviderModel model = (ProviderModel) bundle.getSerializable("model");

            // Only the text before the first space of getTime is kept as the date.
            app_date = model.getTime().split(" ")[0];
            timenew = model.getDateT();
            // getDateT is kept twice: timenew is the 12-hour label shown on screen and app_time is
            // the raw value sent when booking.
            timenew=getFinalTime(timenew);
           app_time = model.getDateT();
            app_trainer = model.getTrainerId();

        }

        initViews();
    }

    /**
     * Turns a time whose first four characters are HHMM into a 12-hour label, for example "1430"
     * to "02:30 pm" and "0930" to "09:30 am". Fewer than four characters throw
     * StringIndexOutOfBoundsException, a non-numeric hour throws NumberFormatException, and
     * characters after the fourth are ignored.
     */
    public String getFinalTime(String finalTime) {
        String finalTimez = "";
        String strHrs = finalTime.substring(0, 2);
        String strMins = finalTime.substring(2, 4);
        String pmHrs = "";
        // Hours 00 to 11 are labelled am, "00" as 12, so "0005" comes out as "12:05 am".
        if (Integer.valueOf(strHrs) >= 0 && Integer.valueOf(strHrs) < 12) {
            finalTimez = (strHrs.equals("00") ? "12" : strHrs) + ":" + strMins+ " am";
        } else {
            // "12" stays 12, for example "1205" to "12:05 pm"; an hour above 24 leaves pmHrs
            // empty, giving ":MM pm".
            if (strHrs.equalsIgnoreCase("12")) {
                pmHrs = "12";
            } else if (strHrs.equalsIgnoreCase("13")) {
                pmHrs = "01";
            } else if (strHrs.equalsIgnoreCase("14")) {
                pmHrs = "02";
            } else if (strHrs.equalsIgnoreCase("15")) {
                pmHrs = "03";
            } else if (strHrs.equalsIgnoreCase("16")) {
                pmHrs = "04";
            } else if (strHrs.equalsIgnoreCase("17")) {
                pmHrs = "05";
            } else if (strHrs.equalsIgnoreCase("18")) {
                pmHrs = "06";
            } else if (strHrs.equalsIgnoreCase("19")) {
                pmHrs = "07";
            } else if (strHrs.equalsIgnoreCase("20")) {
                pmHrs = "08";
            } else if (strHrs.equalsIgnoreCase("21")) {
                pmHrs = "09";
            } else if (strHrs.equalsIgnoreCase("22")) {
                pmHrs = "10";
            } else if (strHrs.equalsIgnoreCase("23")) {
                pmHrs = "11";
            } else if (strHrs.equalsIgnoreCase("24")) {
                pmHrs = "12";
            }
            finalTimez = pmHrs + ":" + strMins+ " pm";
        }
        return finalTimez;
    }

    /**
     * Binds the views and makes this activity the listener of all three spinners; the add label
     * books the slot and the back label closes the screen without any request.
     */
    private void initViews() {

        apps_date = (TextView) findViewById(R.id.datee);
        apps_time = (TextView) findViewById(R.id.time_app);
        apps_trainer = (TextView) findViewById(R.id.trainers);
        apps_note = (EditText) findViewById(R.id.note_app);
        sp1 = (Spinner) findViewById(R.id.service_package);
        sp2 = (Spinner) findViewById(R.id.lengthh);
        sp3 = (Spinner) findViewById(R.id.session_type_new);
        sp1.setOnItemSelectedListener(this);
        sp2.setOnItemSelectedListener(this);
        sp3.setOnItemSelectedListener(this);

        add_appointment = (TextView) findViewById(R.id.add_appointment);
        cancel_appointmewnt = (TextView) findViewById(R.id.back_to_schedule);
        add_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAppointment();
            }
        });
        cancel_appointmewnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getData fills the labels first; loadServicePackages starts the chain of spinner loads.
        getData();
        loadServicePackages();

    }
    /**
     * Shared by initViews and addAppointment: copies the slot date, the formatted time and the
     * trainer id into the labels and reads the current note.
     */
    private void getData() {



        apps_date.setText(app_date);
        apps_time.setText(timenew);
        apps_trainer.setText(app_trainer);
        // The note is read again in addAppointment, so later typing is what gets sent.
        notes = apps_note.getText().toString();


    }
    private void addAppointment(){
        mPocketBar.progressiveStart();

        getData();
        SoapObject rpc;
        SoapData soapData;
        // The server address is the "url" preference plus the shared service path; it and the user
        // id fall back to "" when unset.
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;

        rpc = new SoapObject("http://www.fitnessapi.example/", "Addapointment");
        rpc.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        rpc.addProperty("requestedDate", app_date);
        rpc.addProperty("requestedTime", app_time);
        rpc.addProperty("requestedTid", app_trainer);
        rpc.addProperty("notes", notes);
        // Length, ServicePackage and SessionType hold the value codes chosen in the spinners, or the
        // last row text from loading if nothing was chosen yet.
        rpc.addProperty("scheduleLength", Length);
        rpc.addProperty("servicePackage", ServicePackage);
        rpc.addProperty("sessionTypes", SessionType);


        soapData = new SoapData("http://www.fitnessapi.example/Addapointment", "Addapointment", "http://www.fitnessapi.example/", URL, rpc, this, Constants.WS_TAG_ADDAppointment);
        soapData.start();

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {


            case R.id.service_package:
                // The row id is used as an index into the value list, so the adapter's ids must be
                // row positions.
                ServicePackage = mList4.get((int) id);
                // Another package than the one the lengths and session types were loaded for
                // reloads them.
                if (!ServicePackage.equals(ServicePackageValue)) {
                    // The automatic first selection after the package list is set carries the
                    // value loadLengths has just stored, so it starts no second length load.
                    loadLengths();
                }
                break;
            case R.id.lengthh:
                // Picking a length or session type only stores its code; nothing is sent until the
                // booking.
                Length = mList5.get((int) id);

                break;
            case R.id.session_type_new:
                SessionType = mList6.get((int) id);

                break;


        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // The spinner data is loaded in sequence: service packages, then time lengths, then session types.
    private void loadServicePackages() {
        mPocketBar.progressiveStart();

        SoapObject rpc;
        SoapData soapData;
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;

        rpc = new SoapObject("http://www.fitnessapi.example/", "GetServicePackageForSchdulePT");
        UtilsNew.getPreferenceString(mContext, "UserId", "");
        // The access code from preferences goes with the trainer id; an unset code is sent as "".
        String accessCode = UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        rpc.addProperty("passTid", app_trainer);
        rpc.addProperty("requestedAccessCode", accessCode);


        soapData = new SoapData("http://www.fitnessapi.example/GetServicePackageForSchdulePT", "GetServicePackageForSchdulePT", "http://www.fitnessapi.example/", URL, rpc, this, Constants.WS_TAG_ServicePackage);
        soapData.start();

    }

    private void loadLengths() {

        mPocketBar.progressiveStart();

        SoapObject rpc;
        SoapData soapData;
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;

        rpc = new SoapObject("http://www.fitnessapi.example/", "GetTimeLengthForSchdulePT");
        UtilsNew.getPreferenceString(mContext, "UserId", "");
        UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        rpc.addProperty("passTid", app_trainer);
        // The package chosen in the first spinner (its first row right after the 19706 load);
        // loadSessionTypes asks for the same package's session types.
        ServicePackageValue = mList4.get(sp1.getSelectedItemPosition());
        rpc.addProperty("trackingNumber", ServicePackageValue);


        soapData = new SoapData("http://www.fitnessapi.example/GetTimeLengthForSchdulePT", "GetTimeLengthForSchdulePT", "http://www.fitnessapi.example/", URL, rpc, this, Constants.WS_TAG_Length);
        soapData.start();

    }

    /**
     * Relies on ServicePackageValue set by loadLengths, so it is only called from the length
     * reply, after loadLengths has run.
     */
    private void loadSessionTypes() {

        mPocketBar.progressiveStart();

        SoapObject rpc;
        SoapData soapData;
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;

        rpc = new SoapObject("http://www.fitnessapi.example/", "GetSessionTypeForSchdulePT");
        UtilsNew.getPreferenceString(mContext, "UserId", "");
        UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        rpc.addProperty("passTid", app_trainer);
        rpc.addProperty("trackingNumber", ServicePackageValue);


        soapData = new SoapData("http://www.fitnessapi.example/GetSessionTypeForSchdulePT", "GetSessionTypeForSchdulePT", "http://www.fitnessapi.example/", URL, rpc, this, Constants.WS_TAG_Session_Type);
        soapData.start();

    }





    @Override
    public void onSoapResponse(SoapObject soapObject, int requestCode) {
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        Utils.show_Toast(mContext,"hello");

        // The request tag passed to SoapData becomes the message code that selects the case below.
        // The reply travels with its message: a package choice can reload lists while a booking
        // is out.
        handler.sendMessage(handler.obtainMessage(requestCode, soapObject));
    }

    /**
     * Created on the main thread, so its cases run there and can update views and start the next
     * request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message mes) {

            super.handleMessage(mes);
            // Each message carries its own reply, so the case below reads the reply that matches
            // its tag.
            soapResponse = (SoapObject) mes.obj;
            // A list with no rows comes without a DocumentElement: like a failed load, it ends the
            // chain with "No data found".
            if (!((SoapObject) soapResponse.getProperty("diffgram")).hasProperty("DocumentElement")) {
                onSoapError("No data found");
                return;
            }
            SoapObject diffgram;
            SoapObject newDataSet;
            SoapObject table;



            switch (mes.what) {

                case Constants.WS_TAG_ADDAppointment:
                    mPocketBar.progressiveStop();

                    // The result is read along diffgram, DocumentElement and the tblAddApointment
                    // row, whose DisplayError holds the server's message.
                    diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    newDataSet = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + newDataSet.toString());
                    table = (SoapObject) newDataSet.getProperty("tblAddApointment");
                    Log.e("message", "" + table.toString());

                    String DisplayError   = table.getPropertyAsString("DisplayError");

                    // Shows the server's answer, a refusal as well, then clears the schedule list
                    // and reloads it so the slot shows as it now is on return.
                    UtilsNew.showToast(mContext, DisplayError);
                    // mList and loadSlots are static members of SchedulePTFragment, reached
                    // without a fragment instance.
                    SchedulePTFragment.mList.clear();

                    SchedulePTFragment.loadSlots();
                    // Goes through this class's onBackPressed, so the slide-down transition plays
                    // here too.
                    FullDetailPageActivity.this.onBackPressed();
                    Log.e("message", "" + DisplayError);


                    break;

                case Constants.WS_TAG_ServicePackage:
                    mPocketBar.progressiveStop();

                    diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    newDataSet = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + newDataSet.toString());

                    mList1 = null;
                    mList1 = new ArrayList<>();

                    mList4 = null;
                    mList4 = new ArrayList<>();


                    // Each child of DocumentElement is one row; its text and value are added to
                    // the two lists at the same index, keeping them aligned for the adapter and
                    // for onItemSelected. After the loop ServicePackage and ServicePackageValue
                    // hold the last row's values.
                    for (int y = 0; y < newDataSet.getPropertyCount(); y++) {
                        table = (SoapObject) newDataSet.getProperty(y);

                        ServicePackage = table.getPropertyAsString("ServicePackageText");
                        // ksoap2 prints an empty element as "anyType{}", so such a package shows
                        // as a blank row.
                        if(ServicePackage.equalsIgnoreCase("anyType{}"))
                            ServicePackage="";
                        ServicePackageValue=table.getPropertyAsString("ServicePackageValue");
                        mList1.add(ServicePackage);
                        mList4.add(ServicePackageValue);


                    }

                    CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext,
                            0, mList1,mList4);

                    sp1.setAdapter(adapter);

                    // Next link of the chain: lengths for the package now in the first spinner.
                    loadLengths();

                    break;

                case Constants.WS_TAG_Length:
                    mPocketBar.progressiveStop();

                    diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    newDataSet = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + newDataSet.toString());

                    mList2 = null;
                    mList2 = new ArrayList<>();

                    mList5 = null;
                    mList5 = new ArrayList<>();


                    for (int y = 0; y < newDataSet.getPropertyCount(); y++) {
                        table = (SoapObject) newDataSet.getProperty(y);

                        // Length rows use the same ServicePackageText and ServicePackageValue
                        // field names as package rows.
                        Length   = table.getPropertyAsString("ServicePackageText");


                        LengthValue=table.getPropertyAsString("ServicePackageValue");

                        mList2.add(Length);

                        mList5.add(LengthValue);



                    }

                    CustomSpinnerLightAdapter adapter2 = new CustomSpinnerLightAdapter(mContext,
                            0, mList2,mList5);

                    sp2.setAdapter(adapter2);

                    // Every length reply, including one after a package change, goes on to reload
                    // the session types for the same package.
                    loadSessionTypes();




                    break;
                case Constants.WS_TAG_Session_Type:
                    // Last link of the chain, so the dialog opened in onCreate closes here; a
                    // reload after a package change calls dismiss again on the already closed
                    // dialog.
                    dialog.dismiss();
                    mPocketBar.progressiveStop();

                    diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    newDataSet = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + newDataSet.toString());

                    mList3 = null;
                    mList3 = new ArrayList<>();

                    mList6 = null;
                    mList6 = new ArrayList<>();


                    for (int y = 0; y < newDataSet.getPropertyCount(); y++) {
                        table = (SoapObject) newDataSet.getProperty(y);

                        // Session-type rows also use the ServicePackageText and
                        // ServicePackageValue field names.
                        SessionType   = table.getPropertyAsString("ServicePackageText");
                        SessionTypeValue=table.getPropertyAsString("ServicePackageValue");

                        mList3.add(SessionType);

                        mList6.add(SessionTypeValue);



                    }

                    CustomSpinnerLightAdapter adapter3 = new CustomSpinnerLightAdapter(mContext,
                            0,mList3,mList6);

                    // No further request follows the session types.
                    sp3.setAdapter(adapter3);





                    break;

                default:
                    break;

            }
        }


    };

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);


        // Shown on the main thread because the error may be reported from the request's thread; a
        // failed load ends the chain, so the wait dialog closes here too.
        runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
                mPocketBar.progressiveStop();
                // "No data found", which the handler also passes for an empty list, gives a toast;
                // any other text opens an alert.
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                }
                else
                    Utils.getAlertDialog(mContext, ""+error,new Handler()).show();
            }
        });
        mPocketBar.progressiveStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for a slide down; the booking reply leaves through here
        // as well.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

    }


}
