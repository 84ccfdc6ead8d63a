/*
 * Shows one scheduled class and registers the member for it through three chained SOAP calls.
 * onCreate shows a blocking progress dialog, reads a serialized TblClasses from the "model_value"
 * extra and keeps its date, time, class and instructor values. initViews then fills the labels and
 * starts loadServicePackages. The service-package reply fills the first spinner, and a selection
 * there requests the session types for that package; a session-type selection stores Session_Type.
 * The add button sends all of these with the typed instructions, and every reply reaches handler
 * with its request code and SoapObject, where the matching case parses it.
 */
package com.quanelin.fitness.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Serves as the item listener of both spinners and as the SoapListener of every SoapData it
 * starts, so all three web methods report back to this instance.
 */
public class ClassesActivityNew extends AppCompatActivity implements  AdapterView.OnItemSelectedListener,SoapListener{
    private Context mContext;

    private TextView  classes_txt,date_des_txt,time_des_txt,tainer_des_txt;


    private EditText apps_note;
    private TextView add_appointment;
    private TextView cancel_appointmewnt;
    private Spinner sp1,sp2,sp3;
    /**
     * mList1 and mList3 hold service-package texts and values at matching indexes, mList2 and
     * mList4 hold session-type texts and values; handler rebuilds each pair from scratch.
     */
    private ArrayList<String> mList1, mList2,mList3,mList4;

    private String timenew;
    SoapObject soapResponse;
    /**
     * Service_Package and Session_Type stay null until the matching spinner reports a selection,
     * and registerForClass sends whatever they hold at that moment.
     */
    private String date_des, tainer_des,classes,time_des,Session_Type,Service_Package;
    /**
     * date and time keep the full scheduled values sent to the server, while date_des and timenew
     * are only their displayed forms.
     */
    private String Classid,ClassNAME,date,time,special_instructions,service_type;

    private EditText special_instruction_value;
    /**
     * Shown once in onCreate and dismissed by the first reply or error; later requests run without
     * it being shown again.
     */
    ProgressDialog progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_appointment_details_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = ClassesActivityNew.this;
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.show();

        Bundle bundle = getIntent().getExtras ();
        // Without extras every field stays null, and initViews still starts loadServicePackages
        // with those null values.
        if (bundle != null) {
            TblClasses model =(TblClasses) bundle.getSerializable("model_value");
            date=model.getScheduledDate();
            // Only the text before the first space of the scheduled date is displayed; the whole
            // value stays in date for the requests.
            date_des = date.split(" ")[0];
            timenew = getFinalTime(model.getScheduledTime());
            time_des = model.getScheduledTime();
            tainer_des = model.getInstructorId();
            Classid = model.getClassId();
            ClassNAME=model.getClassIdDisplay();
            time=model.getScheduledTime();


        }
        initViews();
    }


    /**
     * Builds a 12-hour label from the first four characters read as HHmm. For example "1100"
     * passes the 1 to 11 test and gives "11:00 am", "1200" gives "12:00 pm", and "2005" maps hour
     * 20 to "08", giving "08:05 pm". Input shorter than four characters throws
     * StringIndexOutOfBoundsException, and a non-numeric hour throws NumberFormatException.
     */
    public String getFinalTime(String scheduled_time){
        String final_val="",final_hour="";
        String hour_str = scheduled_time.substring(0,2);
        String minute_str = scheduled_time.substring(2,4);

        if(Integer.valueOf(hour_str)>0 && Integer.valueOf(hour_str)<12)
            final_val = hour_str+":"+minute_str+" am";
        else{

            // The chain subtracts twelve from hours 13 to 23 and writes the result with a leading
            // zero; 12 and 24 both map to "12".
            if(hour_str.equalsIgnoreCase("12"))
                final_hour="12";
            else if(hour_str.equalsIgnoreCase("13"))
                final_hour="01";
            else if(hour_str.equalsIgnoreCase("14"))
                final_hour="02";
            else if(hour_str.equalsIgnoreCase("15"))
                final_hour="03";
            else if(hour_str.equalsIgnoreCase("16"))
                final_hour="04";
            else if(hour_str.equalsIgnoreCase("17"))
                final_hour="05";
            else if(hour_str.equalsIgnoreCase("18"))
                final_hour="06";
            else if(hour_str.equalsIgnoreCase("19"))
                final_hour="07";
            else if(hour_str.equalsIgnoreCase("20"))
                final_hour="08";
            else if(hour_str.equalsIgnoreCase("21"))
                final_hour="09";
            else if(hour_str.equalsIgnoreCase("22"))
                final_hour="10";
            else if(hour_str.equalsIgnoreCase("23"))
                final_hour="11";

            else if(hour_str.equalsIgnoreCase("24"))
                final_hour="12";
            final_val = final_hour+":"+minute_str+" pm";
        }
        return final_val;
    }

    /**
     * The spinner listeners are attached before any adapter exists, and loadServicePackages runs
     * last, after getData has filled the labels from the fields set in onCreate.
     */
    private void initViews() {
        classes_txt=(TextView)findViewById(R.id.class_d);
        date_des_txt=(TextView)findViewById(R.id.date_des);
        time_des_txt=(TextView)findViewById(R.id.time_a);
        tainer_des_txt=(TextView)findViewById(R.id.trainer_des);

        sp1 = (Spinner) findViewById(R.id.service_package_appointment);
        sp2 = (Spinner) findViewById(R.id.session_type);
        sp1.setOnItemSelectedListener(this);
        sp2.setOnItemSelectedListener(this);
        special_instruction_value=(EditText)findViewById(R.id.special_instruction);
        add_appointment = (TextView) findViewById(R.id.add_appointment_class);
        cancel_appointmewnt = (TextView) findViewById(R.id.back_to_schedule_class);
        add_appointment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerForClass();
            }
        });
        cancel_appointmewnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
        loadServicePackages();

    }

    /**
     * Copies the class name, the date part, the 12-hour time and the instructor id into the
     * labels.
     */
    private void getData() {
        classes_txt.setText(ClassNAME);
        date_des_txt.setText(date_des);
        time_des_txt.setText(timenew);
        tainer_des_txt.setText(tainer_des);
        // Read again in registerForClass, because the field is empty when the screen opens.
        special_instructions=special_instruction_value.getText().toString().trim();
    }

    /**
     * The instructions are read at tap time. The request reuses the date, class, time and
     * instructor values read in onCreate plus the two spinner values, and its reply is handled
     * under WS_TAG_ADDAppointment_Class.
     */
    private void registerForClass() {
        special_instructions=special_instruction_value.getText().toString().trim();
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.backend.example/", "RegisterClassesMemberAddSchedule");
        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("Date", date);
        request.addProperty("ClassId", Classid);
        request.addProperty("ScheduledTime", time);
        request.addProperty("InstructorId", tainer_des);
        request.addProperty("ServicePackageValue",Service_Package);
        request.addProperty("SessionTypeValue",Session_Type);
        request.addProperty("SpecialInstructions",special_instructions );
        SoapData data = new SoapData("http://www.backend.example/RegisterClassesMemberAddSchedule", "RegisterClassesMemberAddSchedule"
                , "http://www.backend.example/", url, request, this, Constants.WS_TAG_ADDAppointment_Class);
        data.start();
    }

    /**
     * Tells the two spinners apart by view id. The row id is used as the list index, so the
     * adapter's ids must equal positions; for example a row with id 1 reads mList3.get(1).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.service_package_appointment:

                // Each package selection, including the first one made when the adapter is set,
                // starts a new session-type request for that package value.
                Service_Package = mList3.get((int) id);
                loadSessionTypes();
                break;

            case R.id.session_type:

                // Only stores the chosen value; nothing is requested until the add button is
                // tapped.
                Session_Type = mList4.get((int) id);

                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Asks for the packages that fit this user, instructor, date, class and time; the reply is
     * parsed under WS_TAG_ServicePackage_class and fills sp1.
     */
    private void loadServicePackages() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        // Creating Web Method
        SoapObject request = new SoapObject("http://www.backend.example/",
                "ServicePackageForRegisterClasses");
        String userId = UtilsNew.getPreferenceString(mContext,
                "UserId", "");
        UtilsNew
                .getPreferenceString(mContext, "AccessCode", "");
        // Setting property

        request.addProperty("UserId",userId);
        request.addProperty("InstructorId",tainer_des);
        request.addProperty("Date", date);
        request.addProperty("ClassId",Classid);
        request.addProperty("ScheduledTime",time);

        SoapData data = new SoapData("http://www.backend.example/ServicePackageForRegisterClasses",
                "ServicePackageForRegisterClasses", "http://www.backend.example/", url,
                request, this, Constants.WS_TAG_ServicePackage_class);
        data.start();
    }


    /**
     * Sends the current Service_Package with the user id as CurrentUser, so it must run after
     * onItemSelected has set that field; the reply fills sp2.
     */
    private void loadSessionTypes() {
        String url = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.backend.example/", "SessionTypeByServicePackageForRegisterClasses");
        request.addProperty("CurrentUser", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("ServicePackageValue", Service_Package);
        SoapData data = new SoapData("http://www.backend.example/SessionTypeByServicePackageForRegisterClasses", "SessionTypeByServicePackageForRegisterClasses", "http://www.backend.example/", url,
                request, this, Constants.WS_TAG_Session_Type_class);
        data.start();
    }

    /**
     * Handles the Soap response
     *
     * @param soapObject  response object
     * @param requestCode code of the request that produced the response
     */
    @Override
    public void onSoapResponse(SoapObject soapObject, int requestCode) {
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        Utils.show_Toast(mContext, "hello");
        // Dismissal follows the post, so the dialog closes even while handler is still parsing.
        // The reply travels with its message: a session-type list can still be out at a register.
        handler.sendMessage(handler.obtainMessage(requestCode, soapObject));
        progressBar.dismiss();
    }

    /**
     * Handles the Soap error
     *
     * @param e error message
     */
    @Override
    public void onSoapError(final String e) {
        // Errors are shown from runOnUiThread: the exact text "No data found" gets a toast and any
        // other text an alert.
        Log.e("SoapError", "SoapError" + e);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + e);
                } else
                    Utils.getAlertDialog(mContext, "" + e, new Handler()).show();
            }
        });
        progressBar.dismiss();
    }

    /**
     * Handler to update the UI for the Soap response
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries its own reply, so soapResponse is reassigned here before the
            // case chosen by msg.what reads it.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {
                case Constants.WS_TAG_ADDAppointment_Class:
                    SoapObject mChild = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + mChild.toString());
                    SoapObject mChild1 = (SoapObject) mChild.getProperty("DocumentElement");
                    Log.e("message", "" + mChild1.toString());
                    // The registration result is a single tblRegisterClassesMemberAddSchedule row,
                    // and its Message text is shown as a toast whatever it says.
                    SoapObject response = (SoapObject) mChild1.getProperty("tblRegisterClassesMemberAddSchedule");
                    Log.e("message", "" + response.toString());
                    String message = response.getPropertyAsString("Message");
                    UtilsNew.showToast(mContext, message);
                    // The class list in RegisterForClassFragment is reloaded before the screen
                    // closes through onBackPressed.
                    RegisterForClassFragment.loadClasses();
                    onBackPressed();
                    Log.e("message", "" + message);

                    break;
                case Constants.WS_TAG_ServicePackage_class:
                    mChild = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + mChild.toString());
                    mChild1 = (SoapObject) mChild
                            .getProperty("DocumentElement");
                    Log.e("message", "" + mChild1.toString());

                    // New lists replace any earlier ones, so a repeated reply never adds to old
                    // rows.
                    mList1 = new ArrayList<String>();
                    mList3 = new ArrayList<String>();


                    // Each child of DocumentElement is read as one package row, and mList1 and
                    // mList3 grow together so index i of one matches index i of the other; two
                    // rows A/1 and B/2 give [A, B] and [1, 2].
                    for (int i = 0; i < mChild1.getPropertyCount(); i++) {
                        mChild = (SoapObject) mChild1.getProperty(i);
                        String service_package_txt = mChild
                                .getPropertyAsString("ServicePackageText");
                        String service_package_value = mChild
                                .getPropertyAsString("ServicePackageValue");
                        String error = mChild
                                .getPropertyAsString("errorMessage");
                        String isDone = mChild
                                .getPropertyAsString("isDone");
                        // A row whose isDone is non-null and not "true" in any letter case is left
                        // out of the lists and opens its own alert, whose OK button leaves the
                        // screen; each such row opens a further alert.
                        if (isDone != null && !isDone.equalsIgnoreCase("true")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Message");
                            builder.setMessage(error);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            mList1.add(service_package_txt);
                            mList3.add(service_package_value);

                        }

                    }


                    // Setting a non-empty adapter makes the spinner select its first row and call
                    // onItemSelected, which loads session types for that package without a tap.
                    CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0,
                            mList1,mList3);
                    sp1.setAdapter(adapter);

                    break;
                case Constants.WS_TAG_Session_Type_class:
                    mChild = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + mChild.toString());
                    mChild1 = (SoapObject) mChild
                            .getProperty("DocumentElement");
                    Log.e("message", "" + mChild1.toString());

                    // Session rows get no isDone check; every row's text and value are added at
                    // the same index.
                    mList2 = new ArrayList<String>();
                    mList4 = new ArrayList<String>();


                    for (int i = 0; i < mChild1.getPropertyCount(); i++) {
                        mChild = (SoapObject) mChild1.getProperty(i);
                        String session_t = mChild
                                .getPropertyAsString("SessionTypeText");
                        String session_v = mChild
                                .getPropertyAsString("SessionTypeValue");
                        mList2.add(session_t);
                        mList4.add(session_v);

                    }

                    CustomSpinnerLightAdapter adapter2 = new CustomSpinnerLightAdapter(mContext, 0,
                            mList2,mList4);
                    // As with sp1, the first row is selected on its own, so Session_Type is set
                    // without the user touching sp2.
                    sp2.setAdapter(adapter2);
                    break;

            }

        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every back press, including those from handler and the package error alert, ends with
        // the bottom slide transition; the back button in initViews uses finish and skips it.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }
}
