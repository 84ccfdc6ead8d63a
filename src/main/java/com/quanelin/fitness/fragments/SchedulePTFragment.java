/*
 * Runs a screen where a member picks a trainer and a day, and lists that trainer's
 * personal-training slots fetched over SOAP. initViews shows a blocking progress dialog, writes
 * today's date and calls loadTrainers. The trainer reply fills the spinner and calls loadSlots for
 * the first trainer, and the slot reply fills the RecyclerView. Later, picking a trainer or
 * stepping the date with the arrow buttons calls loadSlots again with the shown date text and
 * TrainerId. The fragment, the static request methods and the nested listener share state through
 * static fields, and the listener's handler routes each reply by its request tag.
 */
package com.quanelin.fitness.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter1;
import com.quanelin.fitness.adapter.SchedulePTAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ProviderModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own spinner and click listener, and initViews wires both to their views.
 */
public class SchedulePTFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    static ProgressDialog progressBar;
    /**
     * Holds the slots for the shown trainer and day. The slot reply swaps in a new list object, so
     * an adapter built on an earlier list does not see later rows.
     */
    public static List<ProviderModel> mList = new ArrayList<ProviderModel>();
    public static SchedulePTAdapter mAdapter;
    public static RecyclerView rv1;
    public static RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds trainer IDs by spinner position, kept parallel to mList1_DisplayNAme. After a trainer
     * reply, index 0 is a copy of index 1.
     */
    public static ArrayList<String> mList1;
    public static ArrayList<String> mList1_DisplayNAme;
    /**
     * TrainerId is the value loadSlots sends. The reply loops write each row's TrainerId into it,
     * so after a slot reply it holds the last row's value until the spinner or the trainer reply
     * sets it again.
     */
    public static String TrainerId, DisplayName, time, reserve, traineriddd;
    public static Spinner sp1;
    public static TextView heading, date;
    /**
     * Mirrors the fields of calendar, with month zero-based as Calendar.MONTH returns it; setDate
     * adds one when it formats the month.
     */
    private int day, year, month;
    public static ImageView decrement_date;
    private static ImageView increment_date;
    public static String datevalue, newDate;
    /**
     * calendar holds the day shown in date; incrementDate and decrementDate move it one day at a
     * time and then read it back.
     */
    public static Calendar calendar, calendar1;
    /**
     * Set in onCreate; the static load methods and the listener need it before any request is
     * built.
     */
    public static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept static so the static request methods and the nested listener can reach it. It
        // refers to the activity of the fragment that last ran onCreate.
        mContext = getActivity();
    }

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_schedule_pt, container, false);
        // initViews looks its views up in mView, so mView must be inflated first.
        initViews();
        return mView;
    }

    private void initViews() {
        // The dialog is static and shared with both SOAP calls, so it must exist before
        // loadTrainers and loadSlots run, and they dismiss it on every reply or error.
        progressBar = new ProgressDialog(mContext);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        // Stays up until the trainer reply or an error dismisses it.
        progressBar.show();
        sp1 = (Spinner) mView.findViewById(R.id.spinner_trainer);
        sp1.setOnItemSelectedListener(this);
        date = (TextView) mView.findViewById(R.id.date);
        heading = (TextView) mView.findViewById(R.id.heading);
        heading.setText("Register For PT");
        decrement_date = (ImageView) mView.findViewById(R.id.decrement_date);
        increment_date = (ImageView) mView.findViewById(R.id.increment_date);

        decrement_date.setOnClickListener(this);
        increment_date.setOnClickListener(this);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The date text must be set before loadTrainers, which sends it as the request date.
        setDate();
        loadTrainers();
        mLayoutManager = new LinearLayoutManager(mContext);
        // The RecyclerView is set up after loadTrainers has started. The reply is delivered through
        // the handler, so it cannot run before this method returns on the UI thread.
        rv1 = (RecyclerView) mView.findViewById(R.id.rv_find_mycar);
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_trainer:
                // Position 0 is the duplicated first trainer, whose slots the trainer reply
                // already loaded, so selecting it sends nothing.
                if (position != 0) {
                    try {
                        // Looks up the ID at the same position as the shown name, relying on the
                        // two lists being kept parallel.
                        TrainerId = mList1.get(position);
                        // Clearing first leaves the list empty, so the view stays hidden until the
                        // slot reply arrives and the handler builds and attaches a new adapter.
                        mList.clear();
                        if (mList.size() == 0) {
                            loadSlots();
                            mAdapter = new SchedulePTAdapter(mContext, mList);
                            mAdapter.notifyItemRangeRemoved(0, mList.size());
                            mAdapter.notifyDataSetChanged();
                            rv1.setVisibility(View.GONE);
                        } else {
                            loadSlots();
                            mAdapter = new SchedulePTAdapter(mContext, mList);
                            mAdapter.notifyItemRangeRemoved(0, mList.size());
                            mAdapter.notifyDataSetChanged();
                            rv1.setAdapter(mAdapter);
                            rv1.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows the date as MM/dd/yyyy, for example month 2 (March, zero-based) and day 5 give
     * "03/05/2024". loadSlots and loadTrainers read this text back as the request date, so the
     * format must match what the service expects.
     */
    private void setDate() {
        String month_val = "";
        String day_val = "";
        if (month + 1 < 10) {
            month_val = "0" + (month + 1);
        } else {
            month_val = "" + (month + 1);
        }

        if (day < 10) {
            day_val = "0" + day;
        } else {
            day_val = "" + day;
        }

        date.setText(month_val + "/" + day_val + "/" + year);
    }

    /**
     * Moves the shown day forward by one and builds its MM/dd/yyyy text. A day not before today is
     * shown and its slots reloaded; otherwise a toast appears and the decrement button is
     * disabled.
     */
    private void incrementDate() {
        String day_val = "";
        String month_val = "";
        calendar.add(Calendar.DATE, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (month + 1 < 10) {
            month_val = "0" + (month + 1);
        } else {
            month_val = "" + (month + 1);
        }
        if (day < 10) {
            day_val = "0" + day;
        } else {
            day_val = "" + day;
        }
        String inc_date = month_val + "/" + day_val + "/" + year;
        String currentdate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Today's text in the same format, used below when the parsed day equals today.
        currentdate = dateFormat.format(System.currentTimeMillis());
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date_new = null;
        try {
            // The text is built just above in the parser's own pattern.
            date_new = inputFormat.parse(inc_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date();
        // The parsed day is midnight, while today carries the current time. If today is the 5th,
        // stepping to the 6th gives a later midnight, so compareTo is negative and the day is
        // accepted. Stepping back to the 5th gives an earlier midnight and falls to the text check
        // below.
        if (today.compareTo(date_new) <= 0) {

            date.setText(month_val + "/" + day_val + "/" + year);
            // Moving forward again allows stepping back, so the decrement button is re-enabled.
            decrement_date.setClickable(true);
            mList.clear();
            if (mList.size() == 0) {
                loadSlots();
                mAdapter = new SchedulePTAdapter(mContext, mList);
                mAdapter.notifyItemRangeRemoved(0, mList.size());
                mAdapter.notifyDataSetChanged();
                rv1.setVisibility(View.GONE);
            } else {
                loadSlots();
                mAdapter = new SchedulePTAdapter(mContext, mList);
                mAdapter.notifyItemRangeRemoved(0, mList.size());
                mAdapter.notifyDataSetChanged();
                rv1.setAdapter(mAdapter);
                rv1.setVisibility(View.VISIBLE);
            }
        } else {

            // Catches the current day itself, which the comparison above rejects because its
            // midnight is before now.
            if (currentdate.equalsIgnoreCase(inc_date)) {

                date.setText(month_val + "/" + day_val + "/" + year);
                decrement_date.setClickable(true);

                mList.clear();

                if (mList.size() == 0) {
                    loadSlots();
                    mAdapter = new SchedulePTAdapter(mContext, mList);
                    mAdapter.notifyItemRangeRemoved(0, mList.size());
                    mAdapter.notifyDataSetChanged();
                    rv1.setVisibility(View.GONE);
                } else {
                    loadSlots();
                    mAdapter = new SchedulePTAdapter(mContext, mList);
                    mAdapter.notifyItemRangeRemoved(0, mList.size());
                    mAdapter.notifyDataSetChanged();
                    rv1.setAdapter(mAdapter);
                    rv1.setVisibility(View.VISIBLE);
                }
            } else {

                UtilsNew.showToast(mContext, "You can go to past date");
                // Blocks further presses until a later accepted step makes the button clickable
                // again.
                decrement_date.setClickable(false);

            }

        }
    }

    /**
     * Same checks as incrementDate, one day back. Stepping before today is refused, the decrement
     * button is made unclickable, and the calendar goes back to the shown date.
     */
    private void decrementDate() {
        String day_val = "";
        String month_val = "";
        calendar.add(Calendar.DATE, -1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (month + 1 < 10) {
            month_val = "0" + (month + 1);
        } else {
            month_val = "" + (month + 1);
        }
        if (day < 10) {
            day_val = "0" + day;
        } else {
            day_val = "" + day;
        }
        String inc_date = month_val + "/" + day_val + "/" + year;
        String currentdate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        currentdate = dateFormat.format(System.currentTimeMillis());
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date_new = null;
        try {
            date_new = inputFormat.parse(inc_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date();
        // Same test as in incrementDate. If today is the 5th, stepping back to the 5th passes only
        // through the text check below, and stepping back to the 4th is refused.
        if (today.compareTo(date_new) <= 0) {

            date.setText(month_val + "/" + day_val + "/" + year);
            decrement_date.setClickable(true);
            mList.clear();
            if (mList.size() == 0) {
                loadSlots();
                mAdapter = new SchedulePTAdapter(mContext, mList);
                mAdapter.notifyItemRangeRemoved(0, mList.size());
                mAdapter.notifyDataSetChanged();
                rv1.setVisibility(View.GONE);
            } else {
                loadSlots();
                mAdapter = new SchedulePTAdapter(mContext, mList);
                mAdapter.notifyItemRangeRemoved(0, mList.size());
                mAdapter.notifyDataSetChanged();
                rv1.setAdapter(mAdapter);
                rv1.setVisibility(View.VISIBLE);
            }
        } else {

            // Accepts stepping back onto today, since its midnight is earlier than the current
            // time.
            if (currentdate.equalsIgnoreCase(inc_date)) {

                date.setText(month_val + "/" + day_val + "/" + year);
                decrement_date.setClickable(true);

                mList.clear();

                if (mList.size() == 0) {
                    loadSlots();
                    mAdapter = new SchedulePTAdapter(mContext, mList);
                    mAdapter.notifyItemRangeRemoved(0, mList.size());
                    mAdapter.notifyDataSetChanged();
                    rv1.setVisibility(View.GONE);
                } else {
                    loadSlots();
                    mAdapter = new SchedulePTAdapter(mContext, mList);
                    mAdapter.notifyItemRangeRemoved(0, mList.size());
                    mAdapter.notifyDataSetChanged();
                    rv1.setAdapter(mAdapter);
                    rv1.setVisibility(View.VISIBLE);
                }
            } else {

                UtilsNew.showToast(mContext, "You can go to past date");
                decrement_date.setClickable(false);
                calendar.add(Calendar.DATE, 1);

            }

        }
    }

    /**
     * Requests the trainer list for the shown date and the stored user. The reply comes back
     * through a new listener's handler under the MemberSchedulePTDropdownList tag. It relies on
     * mContext and date being set, and on the dialog already shown by initViews.
     */
    public static void loadTrainers() {
        String serverUrl = UtilsNew.getPreferenceString(mContext, "url", "");
        String NAMESPACE = "http://www.schedulesoft.example/";
        // The server address comes from the "url" preference plus Constants.BASE_URL; a missing
        // preference leaves only the base part.
        final String URL =serverUrl+ Constants.BASE_URL;

        String UserId=UtilsNew.getPreferenceString(mContext, "UserId", "");

        // Keeps the sent date in the static datevalue as well as in the request.
        datevalue = date.getText().toString();

        String method = "MemberSchedulePTDropdownList";
        SoapObject request = new SoapObject(NAMESPACE, method);
        request.addProperty("Date", datevalue);
        request.addProperty("UserId",UserId);

        String soapAction = NAMESPACE + method;
        // The last argument is the tag that onSoapResponse passes on as the handler message code.
        SoapData soapData = new SoapData(soapAction, method, NAMESPACE, URL , request, new SoapListnerObject(),Constants.MemberSchedulePTDropdownList);
        soapData.start();
        System.out.println("djscn: "+request);
    }
    /**
     * Requests the slots for the shown date, the stored user and TrainerId. It shows the shared
     * dialog, which the listener dismisses when a reply or error arrives.
     */
    public static void loadSlots() {
        progressBar.show();
        String serverUrl=UtilsNew.getPreferenceString(mContext, "url", "");
        String FinalUrl=serverUrl+Constants.BASE_URL;

        String UserId=UtilsNew.getPreferenceString(mContext, "UserId", "");
        String NAMESPACE = "http://www.schedulesoft.example/";
        String method = "MemberSchedulePT2";
        SoapObject request = new SoapObject(NAMESPACE, method);

        datevalue = date.getText().toString();

        request.addProperty("Date", datevalue);
        request.addProperty("UserId",UserId);
        // The property name is spelled TrainerID, while the value comes from the TrainerId field.
        request.addProperty("TrainerID", TrainerId);
        String soapAction = NAMESPACE + method;
        // Uses the WS_TAG_SchedulePT tag, so the handler's slot case parses the reply.
        SoapData soapData = new SoapData(soapAction, method, NAMESPACE, FinalUrl, request, new SoapListnerObject(),Constants.WS_TAG_SchedulePT);
        soapData.start();
    }

    /**
     * Takes the first two characters as the hour and the next two as minutes, and keeps the hour
     * digits as given. For example "0930" gives "09:30am" and "1415" gives "14:15pm". Input
     * shorter than four characters or not starting with two digits throws.
     */
    public String getFinalTime(String timeWithSeconds){
        String time="";
        String hourValue=timeWithSeconds.substring(0,2);
        String minutesValue=timeWithSeconds.substring(2,4);

        // Only hours 1 to 11 get "am"; 00 and 12 and above get "pm".
        if(Integer.valueOf(hourValue)>0 && Integer.valueOf(hourValue)<12){
            time=hourValue+":"+minutesValue+"am";
        }else{
            time=hourValue+":"+minutesValue+"pm";
        }
        return time;
    }
    @Override
    public void onClick(View v) {
        // Sends each arrow button to the matching one-day step.
        switch (v.getId()) {
            case R.id.increment_date:
                incrementDate();
                break;
            case R.id.decrement_date:
                decrementDate();
                break;
        }

    }

    /**
     * Receives one SOAP reply or error per request, since loadTrainers and loadSlots each build a
     * new instance. It passes the reply to its own handler by request tag.
     */
    static class SoapListnerObject implements SoapListener {

        /**
         * Set before the message is sent, so the handler reads this request's reply when it runs.
         */
        SoapObject soapResponse;

        @Override
        public void onSoapResponse(SoapObject response, int Method) {
            // Dismissed before parsing, so a parse error in the handler leaves no dialog up.
            progressBar.dismiss();
            Log.e("SoapResponse", "SoapResponse" + response);
            this.soapResponse = response;
            Utils.show_Toast(mContext,"hello");
            // The request tag becomes msg.what and selects the case in handleMessage.
            handler.sendEmptyMessage(Method);
            }

        @Override
        public void onSoapError(final String error) {
            Log.e("SoapError", "SoapError" + error);
            // UI work such as toasts and dialogs is posted through the handler instead of run on
            // the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result gets a short toast, while any other error text gets a modal
                    // alert.
                    if(error.equals("No data found")){
                        Utils.show_Toast(mContext,""+error);
                    }else {
                        Utils.getAlertDialog(mContext,""+error,new Handler()).show();
                    }
                }
            });
            progressBar.dismiss();
        }

        // Runs on the thread that created this listener, through its handler.
        private void runOnUiThread(Runnable runnable) {
            handler.post(runnable);
        }

        /**
         * Created with the no-argument constructor, so it is bound to the looper of the thread that
         * builds this listener, which is the UI thread when loadSlots or loadTrainers is called
         * from the fragment.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each case unwraps diffgram, then DocumentElement, then one child object per row,
                // and reads the named columns from each row.
                switch (msg.what){
                    case Constants.MemberSchedulePTDropdownList:
                        try {
                            SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                            Log.e("message","" + diffgram.toString());
                            SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                            Log.e("message","" + documentElement.toString());
                            // Fresh lists replace the old ones, so IDs and names from an earlier
                            // reply do not mix with this one.
                            mList1=null;
                            mList1 = new ArrayList<String>();
                            mList1_DisplayNAme=new ArrayList<String>();
                            for (int i = 0; i < documentElement.getPropertyCount(); i++) {
                                SoapObject row = (SoapObject) documentElement.getProperty(i);

                                // Each row writes into the shared TrainerId, and the ID is set
                                // again from the list after the loop.
                                TrainerId = row.getPropertyAsString("TrainerId");
                                DisplayName = row.getPropertyAsString("DisplayName");

                                mList1.add(TrainerId);
                                mList1_DisplayNAme.add(DisplayName);

                            }
                            // Position 0 repeats the first trainer; selecting it does not reload.
                            mList1.add(0,mList1.get(0));
                            mList1_DisplayNAme.add(0,mList1_DisplayNAme.get(0));
                            CustomSpinnerLightAdapter1 adapter1 = new CustomSpinnerLightAdapter1(mContext, 0,
                                    mList1_DisplayNAme);
                            // The new adapter starts at position 0, which onItemSelected skips, so
                            // the first trainer's slots are requested below.
                            sp1.setAdapter(adapter1);
                            TrainerId = mList1.get(0);
                            // The progress dialog is shown again here; each loadSlots reply
                            // dismisses it in onSoapResponse or onSoapError.
                            loadSlots();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case Constants.WS_TAG_SchedulePT:
                        try {
                            SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                            Log.e("message","" + diffgram.toString());
                            SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                            Log.e("message","" + documentElement.toString());
                            System.out.println("message: " + documentElement.toString());
                            // The old list is emptied before it is replaced, so any adapter still
                            // holding it shows no rows.
                            mList.clear();
                            mList=null;
                            mList = new ArrayList<ProviderModel>();

                            for (int i = 0; i < documentElement.getPropertyCount(); i++) {
                                SoapObject row = (SoapObject) documentElement.getProperty(i);
                                 time = row.getPropertyAsString("DateT");
                                 reserve = row.getPropertyAsString("LinkData");
                                 TrainerId = row.getPropertyAsString("TrainerId");
                                String Time_Removeseconds= row.getPropertyAsString("Time");
                                String cancelText= row.getPropertyAsString("CancelText");
                                // Each row becomes one ProviderModel built from DateT, LinkData,
                                // TrainerId, Time and CancelText, in that order.
                                mList.add(new ProviderModel(time, reserve, TrainerId, Time_Removeseconds,cancelText));
                            }
                            // With no rows, the new adapter is not attached and the list stays
                            // hidden.
                            if (mList.size() == 0) {
                                mAdapter = new SchedulePTAdapter(mContext, mList);
                                mAdapter.notifyItemRangeRemoved(0, mList.size());
                                mAdapter.notifyDataSetChanged();
                                rv1.setVisibility(View.GONE);
                            } else {
                                mAdapter = new SchedulePTAdapter(mContext, mList);
                                mAdapter.notifyItemRangeRemoved(0, mList.size());
                                mAdapter.notifyDataSetChanged();
                                // A new adapter is attached on every non-empty reply rather than
                                // updating the old one in place.
                                rv1.setAdapter(mAdapter);
                                rv1.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
