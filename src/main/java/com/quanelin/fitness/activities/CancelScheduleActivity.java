/*
 * Shows one booked session and lets the member cancel it through a SOAP call. onCreate reads a
 * serialized ProviderModel from the "model" extra. It keeps the raw date, time and trainer values
 * for the request and a 12-hour form of the time for display, then initViews fills the labels and
 * wires the two buttons. Tapping cancel sends CancelAppointment, and onSoapResponse stores the
 * reply in soapResponse and posts its request code to handler. Handler parses the reply and, on
 * success, clears and reloads the static lists of SchedulePTFragment before leaving the screen.
 */
package com.quanelin.fitness.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.SchedulePTFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ProviderModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own SoapListener, so the SoapData started in cancelAppointment reports back to
 * onSoapResponse or onSoapError on this instance.
 */
public class CancelScheduleActivity extends AppCompatActivity implements SoapListener {
    private ImageView submit;
    private Context mContext;
    private Dialog dialog;
    private ArrayList<String> image_urls;

    private TextView apps_date;
    private TextView apps_time, apps_lenght;
    private TextView apps_trainer;
    private EditText apps_note;
    private TextView cancel_appointment;
    private TextView back_to_schedule;

    /**
     * app_date, app_time and app_trainer are sent unchanged in the cancel request; timenew is only
     * the displayed form of app_time.
     */
    private String app_date, app_lenght, app_trainer, app_note, app_time, timenew;
    /**
     * Set by onSoapResponse just before the message is posted and read by handler; it holds only
     * the latest reply.
     */
    SoapObject soapResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_schedule);
        mContext = CancelScheduleActivity.this;
        Bundle bundle = getIntent().getExtras();
        // Without extras these fields stay null, so the labels get null text and a cancel would
        // pass null values to addProperty.
        if (bundle != null) {
            ProviderModel model = (ProviderModel) bundle.getSerializable("model");
            // Only the part of getTime() before the first space is kept as the date, so a value
            // holding a date and a time separated by a space keeps just the date part.
            app_date = model.getTime().split(" ")[0];
            timenew = getFinalTime(model.getDateT());
            app_time = model.getDateT();
            app_trainer = model.getTrainerId();


        }

        initViews();
    }

    /**
     * Turns a string whose first four characters are HHmm into a 12-hour label. For example "0930"
     * passes the 1 to 11 test and gives "09:30 am", while "1545" fails it and hour 15 maps to
     * "03", giving "03:45 pm". Hours 12 and 24 both become "12" with pm. Input shorter than four
     * characters throws StringIndexOutOfBoundsException, and a non-numeric hour throws
     * NumberFormatException.
     */
    public String getFinalTime(String scheduled_time) {
        String final_val = "", final_hour = "";
        String hour_str = scheduled_time.substring(0, 2);
        String minute_str = scheduled_time.substring(2, 4);

        if (Integer.valueOf(hour_str) > 0 && Integer.valueOf(hour_str) < 12)
            final_val = hour_str + ":" + minute_str + " am";
        else {

            if (hour_str.equalsIgnoreCase("12"))
                final_hour = "12";
            else if (hour_str.equalsIgnoreCase("13"))
                final_hour = "01";
            else if (hour_str.equalsIgnoreCase("14"))
                final_hour = "02";
            else if (hour_str.equalsIgnoreCase("15"))
                final_hour = "03";
            else if (hour_str.equalsIgnoreCase("16"))
                final_hour = "04";
            else if (hour_str.equalsIgnoreCase("17"))
                final_hour = "05";
            else if (hour_str.equalsIgnoreCase("18"))
                final_hour = "06";
            else if (hour_str.equalsIgnoreCase("19"))
                final_hour = "07";
            else if (hour_str.equalsIgnoreCase("20"))
                final_hour = "08";
            else if (hour_str.equalsIgnoreCase("21"))
                final_hour = "09";
            else if (hour_str.equalsIgnoreCase("22"))
                final_hour = "10";
            else if (hour_str.equalsIgnoreCase("23"))
                final_hour = "11";

            else if (hour_str.equalsIgnoreCase("24"))
                final_hour = "12";
            final_val = final_hour + ":" + minute_str + " pm";
        }
        return final_val;
    }

    /**
     * Must run after setContentView and after onCreate has read the fields, because getData copies
     * those fields into the labels looked up just above it.
     */
    private void initViews() {
        apps_date = (TextView) findViewById(R.id.datee);
        apps_time = (TextView) findViewById(R.id.time_app);
        apps_trainer = (TextView) findViewById(R.id.trainers);
        getData();


        cancel_appointment = (TextView) findViewById(R.id.cancel_appointment);
        back_to_schedule = (TextView) findViewById(R.id.back_to_schedule);
        cancel_appointment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAppointment();
            }
        });
        // finish closes the screen directly without going through onBackPressed, so this path
        // skips the slide animation.
        back_to_schedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Sends the cancel appointment request for the selected schedule
     */
    private void cancelAppointment() {
        // The dialog opened here is closed again in both onSoapResponse and onSoapError.
        dialog = Utils.showDialog(mContext);
        // The endpoint is the stored "url" preference followed by Constants.BASE_URL; with no
        // stored value only BASE_URL remains.
        String url = UtilsNew.getPreferenceString(getApplicationContext(), "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject("http://www.backend.example/", "CancelAppointment");
        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("requestedDate", app_date);
        request.addProperty("requestedTime", app_time);
        request.addProperty("requestedTid", app_trainer);
        // The request code must match the case in handler so the response is parsed.
        SoapData data = new SoapData("http://www.backend.example/CancelAppointment", "CancelAppointment"
                , "http://www.backend.example/", url, request, this, Constants.WS_TAG_CancelAppointment);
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
        Utils.dismissDialog(dialog);
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        // The field must be set before the message is sent, because handler reads soapResponse
        // rather than anything carried in the message.
        soapResponse = soapObject;
        Utils.show_Toast(mContext, "hello");
        // Only the request code travels in the message, and handler acts on no code other than
        // WS_TAG_CancelAppointment.
        handler.sendEmptyMessage(requestCode);
    }

    /**
     * Handles the Soap error
     *
     * @param e error message
     */
    @Override
    public void onSoapError(final String e) {
        Log.e("SoapError", "SoapError" + e);
        // The toast and the alert are built inside runOnUiThread, so they are created on the UI
        // thread whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exact text "No data found" gets a short toast; every other error text opens
                // an alert dialog.
                if (e.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + e);
                } else
                    Utils.getAlertDialog(mContext, "" + e, new Handler()).show();
            }
        });
        Utils.dismissDialog(dialog);

    }

    /**
     * Handler to update the UI for the Soap response
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.WS_TAG_CancelAppointment:
                    // The reply is read through the nested diffgram, DocumentElement and
                    // tblGuestRegister objects, and the row's isDone value decides the outcome.
                    SoapObject mChild = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + mChild.toString());
                    SoapObject mChild1 = (SoapObject) mChild.getProperty("DocumentElement");
                    Log.e("message", "" + mChild1.toString());
                    SoapObject response = (SoapObject) mChild1.getProperty("tblGuestRegister");
                    Log.e("message", "" + response.toString());
                    String message = response.getPropertyAsString("errorMessage");
                    String is_done = response.getPropertyAsString("isDone");
                    // Success is the text "Yes" in any letter case; anything else shows
                    // errorMessage in an alert and keeps the screen open.
                    if (is_done.equalsIgnoreCase("Yes")){
                        // The fragment's static lists are cleared first, then loadTrainers and
                        // loadSlots are called, and only after that does the screen close.
                        SchedulePTFragment.mList.clear();
                        SchedulePTFragment.mList1.clear();


                        SchedulePTFragment.loadTrainers();
                        SchedulePTFragment.loadSlots();
                        // Goes through the overridden onBackPressed, so the slide-out animation
                        // plays.
                        onBackPressed();
                    }else {
                        Utils.getAlertDialog(mContext,message);

                        Log.e("message", "" + message);
                    }
                    break;


            }

        }
    };

    /**
     * Shows the date part, the 12-hour time and the trainer id exactly as onCreate read them.
     */
    private void getData(){
        apps_date.setText(app_date);
        apps_time.setText(timenew);
        apps_trainer.setText(app_trainer);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the default back handling, so the bottom slide transition runs on every
        // back press, including the one called from handler.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }
}
