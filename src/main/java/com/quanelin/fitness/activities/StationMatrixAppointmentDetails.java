/*
 * Shows one scheduled slot passed in through the launching Intent and books a station-matrix
 * appointment for it over SOAP. On start it fills the header views and asks the service for
 * service packages. Choosing a package asks for that package's session types, and the add button
 * sends the chosen values with the typed note. Every request passes the activity as listener, and
 * each reply is forwarded to a main-thread Handler keyed by request id, which fills the spinner
 * lists or reacts to the booking result. The chosen package and session values live in shared
 * fields that the spinner listeners, the handler and addAppointment all read and overwrite.
 */
package com.quanelin.fitness.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.RegisterForClassFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is the listener for every SOAP request it starts.
 */
public class StationMatrixAppointmentDetails extends AppCompatActivity implements AdapterView.OnItemSelectedListener, SoapListener {
    private Context mContext;
    private EditText special_instruction_value,apps_note;
    private TextView add_appointment,cancel_appointmewnt,classes_txt,date_des_txt,time_des_txt,tainer_des_txt;
    /**
     * special_instructions holds the trimmed note and is read again on each add click;
     * servicePackageValue and sessionTypeValue hold the value half of the selected spinner
     * entries.
     */
    private String special_instructions,time_des,date_des,date,time,tainer_des,classes,sessionTypeValue,servicePackageValue;
    String sessionTypeItem,servicePackageItem;
    /**
     * ValueForServicePackages and ValueForSessionTypes are what addAppointment sends: the handler
     * sets them to the last row of each reply, and the spinner listeners replace them with the
     * user's selection.
     */
    private String service_type,ValueForServicePackages,Service_Package,Session_Type,Classid,ValueForSessionTypes,timenew;

    private Spinner servicePackageSpinner,sessionTypeSpinner;
    private ArrayList<String> mList1;
    private ArrayList<String>mList2;
    private ArrayList<String>mList3;
    private ArrayList<String>mList4;

    /**
     * Filled from Intent extras in onCreate; getStringExtra gives null for any extra the caller
     * left out, and these values are then used as they are in views and requests.
     */
    String Tid,TrackingNum,Action,ClassName,Time,ScheduleTime,date_only,timee_only;
    /**
     * Overwritten from each Handler message before the switch reads it, so every case works on the
     * reply that came with its own message.
     */
    SoapObject soapResponse;


    /**
     * Backing list of the package spinner's adapter, in reply row order.
     */
    ArrayList<String> servicePackageItems = new ArrayList<String>();
    /**
     * Raw Value of each package row, in the same order as servicePackageItems after a first reply.
     */
    ArrayList<String> TrackingNumValue = new ArrayList<String>();

    /**
     * Backing list of the session spinner; it is cleared both when a package is chosen and when a
     * session reply arrives.
     */
    ArrayList<String> sessionTypeItems = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_appointment_details_activity);
        // Keeps the soft keyboard hidden on entry even though the screen holds an EditText for the
        // note.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;
        // Each extra below is read once here; a missing one stays null and is passed along to the
        // text views and SOAP requests unchanged.
        Intent intent=getIntent();
        date_only=intent.getStringExtra("date_only");
        Tid=intent.getStringExtra("Tid");
        ScheduleTime=intent.getStringExtra("ScheduleTime");
        ClassName=intent.getStringExtra("ClassName");
        Action=intent.getStringExtra("Action");
        Time=intent.getStringExtra("Time");
        timee_only=intent.getStringExtra("timee_only");
        TrackingNum=intent.getStringExtra("TrackingNum");


        System.out.println("Vlaues coming: "+ClassName);

        // Must come after setContentView, because initViews looks views up by id and then sends
        // the first request.
        initViews();
    }



    /**
     * Turns a 24-hour "HHMM" string into "hh:mm am" or "hh:mm pm", using only the first four
     * characters. Hours 01 to 11 keep their digits with am; 12 and 24 give 12 pm; 13 to 23 drop
     * twelve and keep a leading zero. Example: "1430" splits into "14" and "30", fails the 1 to 11
     * test, maps to "02" and gives "02:30 pm"; "0915" gives "09:15 am". A string shorter than four
     * characters throws from substring, and a non-numeric hour throws NumberFormatException.
     */
    public  String getFinalTime(String x) {
        String Time="";
        String hour="";
        String result1 = x.substring(0, 2);
        String result2=x.substring(2, 4);

        // Integer.valueOf accepts a leading zero, so "09" counts as 9 and takes the am branch.
        if ((Integer.valueOf(result1)>0)&&(Integer.valueOf(result1)<12))
        {
            Time=result1+":"+result2+" am";
        }
        else
        {

            // Each check compares the two hour digits as text, so only exact two-digit strings
            // match.
            if (result1.equalsIgnoreCase("12"))
            {
                hour="12";
            }

            if (result1.equalsIgnoreCase("13"))
            {
                hour="01";
            }

            if (result1.equalsIgnoreCase("14"))
            {
                hour="02";
            }

            if (result1.equalsIgnoreCase("15"))
            {
                hour="03";
            }

            if (result1.equalsIgnoreCase("16"))
            {
                hour="04";
            }

            if (result1.equalsIgnoreCase("17"))
            {
                hour="05";
            }

            if (result1.equalsIgnoreCase("18"))
            {
                hour="06";
            }

            if (result1.equalsIgnoreCase("19"))
            {
                hour="07";
            }

            if (result1.equalsIgnoreCase("20"))
            {
                hour="08";
            }

            if (result1.equalsIgnoreCase("21"))
            {
                hour="09";
            }

            if (result1.equalsIgnoreCase("22"))
            {
                hour="10";
            }

            if (result1.equalsIgnoreCase("23"))
            {
                hour="11";
            }
            if (result1.equalsIgnoreCase("24"))
            {
                hour="12";
            }

            // The minutes are copied through unchanged; only the hour is rewritten.
            Time=hour+":"+result2+" pm";

        }

        return Time;

    }
    /**
     * Finds the views, attaches listeners for both spinners and both buttons, then starts loading.
     * The listeners are in place before any request is sent, so a reply that fills a spinner
     * already has its selection handler.
     */
    private void  initViews()
    {

        classes_txt=(TextView) findViewById(R.id.class_d);
        date_des_txt=(TextView) findViewById(R.id.date_des);
        time_des_txt=(TextView) findViewById(R.id.time_a);
        tainer_des_txt=(TextView) findViewById(R.id.trainer_des);


        servicePackageSpinner=(Spinner) findViewById(R.id.service_package_appointment);

        // This listener refers to sessionTypeSpinner, which is only looked up further down. That
        // works because the callback runs on the main thread after initViews has returned.
        servicePackageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {


                // Reads the entry at the spinner's current position rather than using arg2; both
                // point to the item just chosen.
                servicePackageItem = servicePackageSpinner.getItemAtPosition(servicePackageSpinner.getSelectedItemPosition()).toString();


                // Entries are "text///value"
                String[] separated = servicePackageItem.split("///");
                separated[0].trim();
                // Needs text after the separator: split drops trailing empty strings, so an entry
                // with an empty value has no element at index 1 and would throw here.
                servicePackageValue= separated[1].trim();

                ValueForServicePackages = servicePackageValue;

                System.out.println("dfff: "+ValueForServicePackages);


                // The last package's session types go at once, also when this one has none. Uses
                // servicePackageValue, which was just set from this selection, as the TrackingNumber.
                sessionTypeItems.clear();
                // Reset so that a booking sent before the new session reply arrives sends null
                // rather than a session from the previously chosen package.
                ValueForSessionTypes = null;
                // The adapter is absent until the first session reply has been handled, hence the
                // null check before telling it the list is now empty.
                if (sessionTypeSpinner.getAdapter() != null) {
                    ((ArrayAdapter) sessionTypeSpinner.getAdapter()).notifyDataSetChanged();
                }
                loadSessionTypes();

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



        sessionTypeSpinner=(Spinner) findViewById(R.id.session_type);

        sessionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {


                // Same lookup as the package spinner; the value half becomes the session that
                // addAppointment sends.
                sessionTypeItem = sessionTypeSpinner.getItemAtPosition(sessionTypeSpinner.getSelectedItemPosition()).toString();



                String[] separated2 = sessionTypeItem.split("///");
                separated2[0].trim();
                // Holds the same rule as the package entries: a non-empty value must follow "///".
                sessionTypeValue= separated2[1].trim();

                ValueForSessionTypes = sessionTypeValue;

               System.out.println("DFFFT: "+ValueForSessionTypes);




            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        special_instruction_value=(EditText) findViewById(R.id.special_instruction);
        add_appointment=(TextView) findViewById(R.id.add_appointment_class);
        cancel_appointmewnt=(TextView) findViewById(R.id.back_to_schedule_class);



        add_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Refreshes the header views from the extras before sending, with the same text
                // getData set.
                classes_txt.setText(ClassName);
                date_des_txt.setText(date_only);
                time_des_txt.setText(timee_only);
                tainer_des_txt.setText(Tid);

                // The note is read at click time, so whatever was typed after the screen opened
                // goes into the request.
                special_instructions = special_instruction_value.getText().toString().trim();

                addAppointment();
            }
        });

        cancel_appointmewnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without sending anything.
                finish();
            }
        });

        // getData starts the service-package request (19717), and loadClassServicePackages then starts its own
        // request (19722). No case in the handler reads the reply to 19722.
        getData();

        loadClassServicePackages();




    }

    /**
     * Fills the header from the extras and captures the note, then requests the service packages
     * for this trainer, class, date and time.
     */
    private void getData() {

        classes_txt.setText(ClassName);
        date_des_txt.setText(date_only);
        time_des_txt.setText(timee_only);
        tainer_des_txt.setText(Tid);

        special_instructions = special_instruction_value.getText().toString().trim();
        // Its reply fills the package spinner in the handler; choosing a package from it then
        // starts the session-type request.
        loadServicePackages();




    }

    /**
     * Sends the booking with the trainer, class, time and date extras, the chosen package and
     * session values, and the note. The reply returns under WS_AddStationMatrixAppointment, where
     * IsError decides between a success dialog and an error toast.
     */
    private void addAppointment() {

        // The endpoint is the URL stored in preferences under "url" followed by
        // Constants.BASE_URL; every request here builds it from the same key.
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.soap-service.example/", "AddStationMatrixAppointment");

        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("Action", Action);
        request.addProperty("requestedTid", Tid);
        request.addProperty("requestedClassId", ClassName);
        // Sends the Time extra, not timee_only, which only appears in the time view.
        request.addProperty("requestedTime", Time);
        request.addProperty("requestedDate", date_only);
        // Until a package is chosen this holds the last row of the package reply; after that it
        // holds the chosen one.
        request.addProperty("servicePackages", ValueForServicePackages);
        // May be null if sent after a package change and before the session reply or a session
        // choice.
        request.addProperty("sessionTypes", ValueForSessionTypes);
        request.addProperty("notes", special_instructions);

        SoapData soapData = new SoapData("http://www.soap-service.example/AddStationMatrixAppointment", "AddStationMatrixAppointment", "http://www.soap-service.example/", url, request, this, Constants.WS_AddStationMatrixAppointment);
        // The last constructor argument is the request id that the handler's switch matches on.
        soapData.start();

        System.out.println("ff: "+request);
    }


    /**
     * Asks for the session types of the chosen package, passing its value as TrackingNumber; the
     * reply replaces sessionTypeItems in the handler.
     */
    private void loadSessionTypes() { // 2nd dropdown Session types

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.soap-service.example/", "GetStationMatrixSessionTypes");

        request.addProperty("TrackingNumber", servicePackageValue);
        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));

        SoapData soapData = new SoapData("http://www.soap-service.example/GetStationMatrixSessionTypes", "GetStationMatrixSessionTypes", "http://www.soap-service.example/", url, request, this, Constants.WS_GetStationMatrixSessionTypes);
        soapData.start();
    }


    /**
     * Asks for the packages available for this trainer, class, date and Time; its id is the one
     * the handler's first case matches.
     */
    private void loadServicePackages() { // 1st Dropdown Service Packages

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.soap-service.example/", "GetStationMatrixServicePackages");

        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("requestedTid", Tid);
        request.addProperty("requestedClassId", ClassName);
        request.addProperty("Date", date_only);
        request.addProperty("scheduleTime", Time);


        SoapData soapData = new SoapData("http://www.soap-service.example/GetStationMatrixServicePackages", "GetStationMatrixServicePackages", "http://www.soap-service.example/", url, request, this, Constants.GetStationMatrixServicePackages);
        soapData.start();
    }

    /**
     * Builds its query from the tainer_des, date, Classid and time fields rather than from the
     * Intent extras.
     */
    private void loadClassServicePackages() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject soapObject = new SoapObject("http://www.soap-service.example/", "ServicePackageForRegisterClasses");
        String userId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        soapObject.addProperty("UserId", userId);
        soapObject.addProperty("InstructorId", tainer_des);
        soapObject.addProperty("Date", date);
        soapObject.addProperty("ClassId", Classid);
        soapObject.addProperty("ScheduledTime", time);

        SoapData soapData = new SoapData("http://www.soap-service.example/ServicePackageForRegisterClasses", "ServicePackageForRegisterClasses", "http://www.soap-service.example/", url, soapObject, this, Constants.WS_TAG_ServicePackage_class);
        soapData.start();

    }

    /**
     * Requests session types for the Service_Package field under WS_TAG_Session_Type_class. The
     * url is read through the application context and the user id through mContext, each under the
     * same keys as the other requests.
     */
    private void loadClassSessionTypes() {

        String url = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        SoapObject soapObject = new SoapObject("http://www.soap-service.example/", "SessionTypeByServicePackageForRegisterClasses");
        String userId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        soapObject.addProperty("CurrentUser", userId);
        soapObject.addProperty("ServicePackageValue", Service_Package);

        SoapData soapData = new SoapData("http://www.soap-service.example/SessionTypeByServicePackageForRegisterClasses", "SessionTypeByServicePackageForRegisterClasses", "http://www.soap-service.example/", url, soapObject, this, Constants.WS_TAG_Session_Type_class);
        soapData.start();

    }

    @Override
    public void onSoapResponse(SoapObject response, int id) {
        Log.e("SoapResponse", "SoapResponse" + response);
        // The reply travels with its message: the 19717 and 19722 replies can arrive together.
        handler.sendMessage(handler.obtainMessage(id, response));
    }

    /**
     * This Handler is created with the activity, so handleMessage runs on the main thread, where
     * views and dialogs may be touched. msg.what is the request id, msg.obj its reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            soapResponse = (SoapObject) msg.obj;

            switch (msg.what) {

                // Each child of DocumentElement is one package row with Text and Value properties;
                // if the diffgram wrapper is missing, the cast chain throws into the catch.
                case Constants.GetStationMatrixServicePackages:
                    try {
                        SoapObject responseDiffGram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + responseDiffGram.toString());
                        SoapObject responseDocumentElement = (SoapObject) responseDiffGram.getProperty("DocumentElement");
                        Log.e("message", "" + responseDocumentElement.toString());
                        // TrackingNumValue is cleared before the loop; servicePackageItems is not cleared
                        // here.
                        TrackingNumValue.clear();
                        for (int i = 0; i < responseDocumentElement.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) responseDocumentElement.getProperty(i);




                            String text= row.getPropertyAsString("Text");

                            String value = row.getPropertyAsString("Value");

                            servicePackageItems.add(text +"///"+value);
                            System.out.println("just des:::: "+text);

                            // A new adapter over the growing list is set for every row, so after
                            // the loop the spinner shows all rows. With zero rows no adapter is
                            // set and the spinner stays empty.
                            ArrayAdapter adapter = new ArrayAdapter(StationMatrixAppointmentDetails.this, R.layout.multiline_spinner_dropdown_item,servicePackageItems);
                            servicePackageSpinner.setAdapter(adapter);


                             TrackingNumValue.add(value);
                            // Ends as the last row's value, so a booking sent before any selection
                            // replaces it uses that package.
                            ValueForServicePackages= value;

                        } }catch (Exception e ) {
                        // A parse failure, such as a row without Text, stops the loop, and rows
                        // already added stay in the list.
                        e.printStackTrace();
                    }
                    break;


                // Same row layout as the package reply; the list is cleared first, so only the
                // current package's sessions remain.
                case Constants.WS_GetStationMatrixSessionTypes:
                    try {

                        SoapObject responseDiffGram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + responseDiffGram.toString());
                        SoapObject responseDocumentElement = (SoapObject) responseDiffGram.getProperty("DocumentElement");
                        Log.e("message", "" + responseDocumentElement.toString());
                        sessionTypeItems.clear();
                        for (int i = 0; i < responseDocumentElement.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) responseDocumentElement.getProperty(i);

                            String text= row.getPropertyAsString("Text");

                            String value = row.getPropertyAsString("Value");

                            sessionTypeItems.add(text +"///"+value);


                            System.out.println("just des2:::: "+text);

                            ArrayAdapter adapter = new ArrayAdapter(StationMatrixAppointmentDetails.this, android.R.layout.simple_spinner_dropdown_item,sessionTypeItems);
                            sessionTypeSpinner.setAdapter(adapter);




                            // As in the package case, the last row becomes the default session
                            // until the user picks one.
                            ValueForSessionTypes= value;

                        }
                    }

                    catch (Exception e ) {
                        e.printStackTrace();
                    }
                    break;

                // The booking result is the single tblStationAppointment row, whose IsError and
                // Error properties decide the outcome.
                case Constants.WS_AddStationMatrixAppointment:

                    try {

                        SoapObject responseDiffGram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + responseDiffGram.toString());
                        SoapObject responseDocumentElement = (SoapObject) responseDiffGram.getProperty("DocumentElement");
                        Log.e("message", "" + responseDocumentElement.toString());
                        SoapObject responseClass = (SoapObject) responseDocumentElement.getProperty("tblStationAppointment");


                        String iserror=responseClass.getPropertyAsString("IsError");
                        String Error=responseClass.getPropertyAsString("Error");



                        // Compared case-insensitively, so "No" or "no" also count as success; any
                        // other value takes the error branch.
                        if (iserror.equalsIgnoreCase("NO")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                            builder1.setMessage("Appointment Added Successfully.");
                            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                    // The activity closes only when OK is pressed, after the
                                    // dialog is dismissed.
                                    finish();
                                }
                            });




                            AlertDialog alert11 = builder1.create();
                            alert11.show();

                        }
                        else
                        {

                            // On failure the server's Error text is toasted and the screen closes
                            // at once, so the user must reopen it to try again.
                            Toast.makeText(mContext, Error, Toast.LENGTH_SHORT).show();
                            finish();

                        }


                    }
                    catch (Exception e ) {
                        e.printStackTrace();
                    }


                    break;

                // Handles a register-class booking reply: it shows the reply's Message, asks
                // RegisterForClassFragment to reload its classes through a static call, then
                // leaves through onBackPressed so the slide animation plays.
                case Constants.WS_TAG_ADDAppointment_Class:
                    SoapObject responseDiffGram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + responseDiffGram.toString());
                    SoapObject responseDocumentElement = (SoapObject) responseDiffGram.getProperty("DocumentElement");
                    Log.e("message", "" + responseDocumentElement.toString());
                    SoapObject responseClass = (SoapObject) responseDocumentElement.getProperty("tblRegisterClassesMemberAddSchedule");
                    Log.e("message", "" + responseClass.toString());

                    String message = responseClass.getPropertyAsString("Message");

                    UtilsNew.showToast(mContext, message);

                    RegisterForClassFragment.loadClasses();
                    onBackPressed();


                    Log.e("message", "" + message);

                    break;

            }
        }
    };

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!error.equals("No data found")) {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }

            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide_in_bottom and slide_out_bottom animations replace
        // the default exit transition.
        overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
    }
}
