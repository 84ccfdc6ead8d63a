/*
 * Lists station-matrix schedule rows, each showing a class name, an action, a length in minutes
 * and a 12-hour start time, and turns a row tap into one of two SOAP calls. The tap copies the
 * row's values into shared adapter fields. An "Unregister" action asks for confirmation and then
 * calls unregisterMember; any other action calls getAppointmentDetails. Both requests name this
 * adapter as SoapListener, which stores the reply in soapResponse and posts the request's id to
 * the Handler, where the reply is parsed. A details reply opens StationMatrixAppointmentDetails
 * using the shared fields, and a successful unregister redraws the list and calls callbackAPI.
 */
package com.quanelin.fitness.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.fitness.CallbackAPI;
import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.StationMatrixAppointmentDetails;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ScheduleStationMatrixModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ScheduleStationMatrixAdapter extends RecyclerView.Adapter<ScheduleStationMatrixAdapter.ViewHolder> implements SoapListener {
    /**
     * Receives "Unregistered" after a successful unregister. It starts null, so the owner must
     * assign it before that reply is handled, or the call throws inside the handler's catch.
     */
    public CallbackAPI callbackAPI = null;
    SoapObject soapResponse;
    /**
     * These hold the most recently tapped row's values. The request builders and the Handler read
     * them later, so a second tap before a reply arrives changes what the first reply's handler
     * passes on.
     */
    String ClassName, Tid, Date, Time, Action, TimeOnly, ScheduleTime;
    private List<ScheduleStationMatrixModel> mList;
    private Context mContext;
    /**
     * Both requests share one dialog reference. Each new request replaces it, and the Handler or
     * onSoapError dismisses whichever dialog is stored at that moment.
     */
    private ProgressDialog dialog;
    public ScheduleStationMatrixAdapter(Context context, List<ScheduleStationMatrixModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_view_schedule_matrix, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.description.setText(mList.get(position).getClassName());
            holder.status.setText(mList.get(position).getAction());
            // The date view shows the row's length, so a length of 45 is shown as "45 minutes".
            holder.date.setText(mList.get(position).getLength() + " minutes");
            holder.time.setText(getFinalTime(mList.get(position).getTime()));

            // ScheduleDateTime is expected to hold a date and a time separated by a space.
            // items[0] becomes the date sent as scheduleDate or schedDate, and items[1] becomes
            // the time-only extra. With no space, items[1] throws, the outer catch prints it, and
            // the click listener below is not set in this bind.
            String[] items = mList.get(position).getScheduleDateTime().split(" ");
            final String date_only = items[0].trim();
            final String timee_only = items[1].trim();

            // These assignments are overwritten by the click handler before any request is sent.
            // Only the values set at click time reach getAppointmentDetails, unregisterMember and
            // the handler.
            ClassName = mList.get(position).getClassName();
            Tid = mList.get(position).getTid();
            Date = date_only;
            Time = mList.get(position).getTime();


            // The listener captures position and the split values, so a tap uses the row exactly
            // as it was bound.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {
                        ClassName = mList.get(position).getClassName();
                        Tid = mList.get(position).getTid();
                        Date = date_only;
                        Time = mList.get(position).getTime();
                        Action = mList.get(position).getAction();
                        TimeOnly = timee_only;
                        ScheduleTime = mList.get(position).getLength();

                        // The action is compared without regard to case, and only "Unregister"
                        // goes through the confirmation dialog.
                        if(Action.equalsIgnoreCase("Unregister")){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);

                            alertDialog.setMessage("Do you want to Unregister?");


                            alertDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The request runs only when the user presses OK;
                                            // CANCEL closes the dialog and sends nothing.
                                            unregisterMember();

                                        }
                                    });

                            alertDialog.setNegativeButton("CANCEL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                            alertDialog.create().show();
                        }else {
                            getAppointmentDetails();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Converts a string whose first four characters are "HHmm" into 12-hour text: "0930" -> "09:30
     * am", "1200" -> "12:00 pm", "1745" -> "05:45 pm". Hours 01 to 11 keep their digits and get
     * am, while hours 12 to 23 map through the chain below and get pm. A string shorter than four
     * characters throws, as does a non-numeric hour, and the bind's try catches both.
     */
    public String getFinalTime(String time) {
        String shour = time.substring(0, 2);
        String sminute = time.substring(2, 4);
        String phour = "";

        String returnString = "";
        if (Integer.valueOf(shour) > 0 && Integer.valueOf(shour) < 12) {
            returnString = shour + ":" + sminute + " am";
        } else {
            if (shour.equalsIgnoreCase("12")) {
                phour = "12";
            } else if (shour.equalsIgnoreCase("13")) {
                phour = "01";
            } else if (shour.equalsIgnoreCase("14")) {
                phour = "02";
            } else if (shour.equalsIgnoreCase("15")) {
                phour = "03";
            } else if (shour.equalsIgnoreCase("16")) {
                phour = "04";
            } else if (shour.equalsIgnoreCase("17")) {
                phour = "05";
            } else if (shour.equalsIgnoreCase("18")) {
                phour = "06";
            } else if (shour.equalsIgnoreCase("19")) {
                phour = "07";
            } else if (shour.equalsIgnoreCase("20")) {
                phour = "08";
            } else if (shour.equalsIgnoreCase("21")) {
                phour = "09";
            } else if (shour.equalsIgnoreCase("22")) {
                phour = "10";
            } else if (shour.equalsIgnoreCase("23")) {
                phour = "11";
            }
            returnString = phour + ":" + sminute + " pm";
        }
        return returnString;
    }


    /**
     * Requests appointment details for the tapped row with reply id 19720. The method name and
     * SOAP action string end in a trailing space, which is sent as written. The progress dialog
     * shown here is dismissed by the 19720 handler or on an error.
     */
    private void getAppointmentDetails() {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please Wait...");
        dialog.show();

        String BASEURL = UtilsNew.getPreferenceString(mContext, "url", "");
        String URL = BASEURL + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");

        SoapObject request = new SoapObject("http://www.soapservice.example/", "GetStationMatrixAppointmentDetails ");
        request.addProperty("UserId", UserId);
        request.addProperty("requestedClassId", ClassName);
        request.addProperty("requestedTid", Tid);
        request.addProperty("scheduleDate", Date);
        request.addProperty("scheduleTime", Time);

        SoapData sd = new SoapData("http://www.soapservice.example/GetStationMatrixAppointmentDetails ",
                "GetStationMatrixAppointmentDetails ", "http://www.soapservice.example/", URL, request,
                this, Constants.WS_GetStationMatrixAppointmentDetails);
        sd.start();

        System.out.println("ff: " + request);

    }


    /**
     * Sends StationMatrixUnregisterMember for the tapped row with reply id
     * WS_StationMatrixUnregisterMember. Its parameter names (userID, tid, schedDate, schedTime,
     * classId) differ from the details request, but the values come from the same shared fields.
     * It shows its own progress dialog, which the handler or onSoapError closes.
     */
    private void unregisterMember() {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please Wait...");
        dialog.show();

        String BASEURL = UtilsNew.getPreferenceString(mContext, "url", "");
        String URL = BASEURL + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");

        SoapObject request = new SoapObject("http://www.soapservice.example/", "StationMatrixUnregisterMember");
        request.addProperty("userID", UserId);
        request.addProperty("tid", Tid);
        request.addProperty("schedDate", Date);
        request.addProperty("schedTime", Time);
        request.addProperty("classId", ClassName);

        SoapData sd = new SoapData("http://www.soapservice.example/StationMatrixUnregisterMember",
                "StationMatrixUnregisterMember", "http://www.soapservice.example/", URL, request,
                this, Constants.WS_StationMatrixUnregisterMember);
        sd.start();

        System.out.println("StationMatrixUnregisterMember: " + request);

    }


    /**
     * The Handler is created without an explicit Looper, so it delivers on the thread that built
     * the adapter. Each case reads the reply stored in soapResponse and walks diffgram, then
     * DocumentElement, then a named table object.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case Constants.WS_GetStationMatrixAppointmentDetails: {
                    try {
                        // The dialog is dismissed first so it closes even when the parsing below
                        // throws.
                        dialog.dismiss();
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");

                        Log.e("message", "" + diffgram.toString());
                        SoapObject dsobject = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + dsobject.toString());
                        SoapObject appointment = (SoapObject) dsobject.getProperty("tblStationAppointment");
                        Log.e("message", "" + appointment.toString());

                        // An IsError of "NO", in any case, means success; any other value shows
                        // the reply's Error text as a long toast.
                        String isError = appointment.getPropertyAsString("IsError");

                        if (isError.equalsIgnoreCase("NO")) {

                            String className = appointment.getPropertyAsString("className");
                            String scheduleDate = appointment.getPropertyAsString("scheduleDate");
                            String scheduleTime = appointment.getPropertyAsString("scheduleTime");
                            String purchaseNowButton = appointment.getPropertyAsString("purchaseNowButton");
                            String TrackingNum = appointment.getPropertyAsString("TrackingNumber");


                            // Every extra except TrackingNum comes from the fields set at tap
                            // time, not from the reply.
                            Intent intent = new Intent(mContext, StationMatrixAppointmentDetails.class);
                            intent.putExtra("date_only", Date);
                            intent.putExtra("Tid", Tid);
                            intent.putExtra("ScheduleTime", ScheduleTime);
                            intent.putExtra("ClassName", ClassName);
                            intent.putExtra("Action", Action);
                            intent.putExtra("Time", Time);
                            intent.putExtra("timee_only", TimeOnly);
                            intent.putExtra("TrackingNum", TrackingNum);


                            mContext.startActivity(intent);

                        } else {
                            String Message = appointment.getPropertyAsString("Error");
                            Toast.makeText(mContext, Message, Toast.LENGTH_LONG).show();


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case Constants.WS_StationMatrixUnregisterMember:
                    try {
                        dialog.dismiss();
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");

                        Log.e("message", "" + diffgram.toString());
                        SoapObject dsobject = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + dsobject.toString());
                        SoapObject error_object = (SoapObject) dsobject.getProperty("tblUnregisterMember");

                        String IsDone = error_object.getPropertyAsString("IsDone");
                        String Error = error_object.getPropertyAsString("Error");
                        // Only an IsDone of "YES", in any case, gives feedback; any other value
                        // leaves the list as it was and shows no message.
                        if (IsDone.equalsIgnoreCase("YES")) {
                            Toast.makeText(mContext, "Unregistered Successfully.", Toast.LENGTH_SHORT).show();
                            // mList is not changed here; the redraw and the callback follow the
                            // success toast.
                            notifyDataSetChanged();
                            callbackAPI.mCallback("Unregistered");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject aResponse, int what) {
        Log.e("SoapResponse", "SoapResponse" + aResponse);
        System.out.println("SoapResponse: " + aResponse);
        // The response is stored before posting, since the handler reads the field. A reply
        // missing diffgram or DocumentElement is caught and printed in either case.
        soapResponse = aResponse;
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onSoapError(final String aError) {
        Log.e("SoapError", "SoapError" + aError);
        // On a SOAP error the progress dialog from getAppointmentDetails or unregisterMember is
        // closed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // The match is exact and case-sensitive: "No data found" gives a toast, and every
                // other error gives an alert dialog.
                if (aError.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + aError);
                } else {
                    Utils.getAlertDialog(mContext, "" + aError, new Handler()).show();
                }
            }
        });
    }

    /**
     * The runnable is posted to the same Handler, so it runs on the adapter's construction thread
     * after any messages already queued.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }


    /**
     * The holder looks up its views once per inflated row, and the time view reuses the id
     * time_schedule_pt.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView date;
        public TextView status;
        public TextView time;
        LinearLayout ll;

        public ViewHolder(View v) {
            super(v);
            description = (TextView) v.findViewById(R.id.description);
            date = (TextView) v.findViewById(R.id.date);
            status = (TextView) v.findViewById(R.id.status);
            ll = (LinearLayout) v.findViewById(R.id.ll);
            time = (TextView) v.findViewById(R.id.time_schedule_pt);

        }
    }
}
