/*
 * Shows one day's scheduled classes for the signed-in user, with two arrows that step the day back
 * or forward. initViews sets today's label, wires the list and calls loadSchedule. loadSchedule
 * sends a ViewClientSchedule SOAP request with the stored user id and the label text. The
 * listener's onSoapResponse stops the progress bar and posts the reply to a Handler, which parses
 * each row into mList and attaches a fresh ViewScheduleAdapter. Everything is shared through
 * static fields, so onCreate must set mContext, and initViews must set date, rv1 and mPocketBar,
 * before loadSchedule runs; errors are shown on the main thread as a toast or a dialog.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ViewScheduleAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblViewClientSchedule;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ViewScheduleFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the day being shown; incrementDate and decrementDate move it one day at a time, and
     * year, month and day copy its fields after each move, with month kept zero-based as Calendar
     * returns it.
     */
    private Calendar calendar;
    private int year, month, day;
    public static Context mContext;
    private View mView;
    public static ImageView increment_date;
    public static ImageView decrement_date;
    public static TextView date, no_data;
    /**
     * Scratch fields the response handler overwrites for every row before building its
     * TblViewClientSchedule, so after a reply they hold the last row's values.
     */
    public static String time, date_str, description, trainer, UnregisterText, ClassStatus,
            Action, ScheduleTime, IsUnregister, ClassName, Connect;

    /**
     * Rows for the shown day, shared by the fragment and the listener; the handler clears and
     * refills this same list, and each new adapter is built on it.
     */
    public static List<TblViewClientSchedule> mList = new ArrayList<>();
    public static RecyclerView rv1;
    public static ViewScheduleAdapter mAdapter;
    public static RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the most recent request; each loadSchedule call replaces it with a new SoapData.
     */
    public static SoapData soapdata;
    public static SmoothProgressBar mPocketBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept in a static field because the static loadSchedule and the listener
        // read it for preferences, toasts and adapters.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_view_schedule, container, false);
        initViews();
        return mView;
    }

    private void initViews() {

        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // The drawable callbacks tie visibility to the animation, so the bar becomes visible when
        // progressiveStart begins it and is hidden when progressiveStop ends it.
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

        date = (TextView) mView.findViewById(R.id.date);
        decrement_date = (ImageView) mView.findViewById(R.id.decrement_date);
        increment_date = (ImageView) mView.findViewById(R.id.increment_date);

        decrement_date.setOnClickListener(this);
        increment_date.setOnClickListener(this);

        // Starts from the device's current date; this calendar is kept for the later one-day
        // steps.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        setDate();

        // The layout manager and list view are set up before loadSchedule so the response handler
        // can attach an adapter to rv1.
        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
        no_data = (TextView) mView.findViewById(R.id.no_data);
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
        loadSchedule();
        // loadSchedule has already started the bar; this second call repeats the start on the same
        // bar.
        mPocketBar.progressiveStart();
    }

    private void setDate() {
        String monthC = "";
        String dayC = "";

        // Calendar.MONTH is zero-based, so 1 is added before padding. monthC receives the padded
        // month and dayC the padded day. For example, month 2 and day 5 give "03/05/" followed
        // by the year, which matches the "MM/dd/yyyy" pattern below.
        if ((month + 1) < 10) {
            monthC = "0"+(month+1);
        } else {
            monthC = ""+(month+1);
        }

        if (day < 10) {
            dayC = "0"+day;
        } else {
            dayC = ""+day;
        }

        String storedTime = monthC+"/"+dayC+"/"+year;
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        // No Locale is passed, so both parsing and the weekday and month names in the label follow
        // the device's default locale.
        SimpleDateFormat outputFormat = new SimpleDateFormat("EE MMM dd, yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            // On a parse failure the trace is printed and cal keeps the current time, so the label
            // would show today's date.
            cal.setTime(inputFormat.parse(storedTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(outputFormat.format(cal.getTime()));
    }

    private void incrementDate() {
        // Calendar.add rolls over month and year, so month 11 day 31 becomes month 0 day 1 of the
        // next year, which the padding below turns into 01/01/ followed by the new year.
        calendar.add(Calendar.DATE,1);//Add One
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthC = "";
        String dayC = "";

        if ((month + 1) < 10) {
            monthC = "0"+(month+1);
        } else {
            monthC = ""+(month+1);
        }

        if (day < 10) {
            dayC = "0"+day;
        } else {
            dayC = ""+day;
        }

        String storedTime = monthC+"/"+dayC+"/"+year;
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("EE MMM dd, yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(inputFormat.parse(storedTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(outputFormat.format(cal.getTime()));
        // The previous day's rows are dropped and rv1 is hidden until the reply arrives;
        // loadSchedule reads the label set just above, so the request names the new day.
        mList.clear();
        if (mList.size() == 0) {
            loadSchedule();
            mAdapter = new ViewScheduleAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setVisibility(View.GONE);
        } else {
            loadSchedule();
            mAdapter = new ViewScheduleAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setAdapter(mAdapter);
            rv1.setVisibility(View.VISIBLE);
        }

    }

    private void decrementDate() {
        // Going back from month 2 day 1 lands on the last day of month 1, which is 28 or 29
        // depending on the year.
        calendar.add(Calendar.DATE,-1);//minus
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthC = "";
        String dayC = "";

        if ((month + 1) < 10) {
            monthC = "0"+(month+1);
        } else {
            monthC = ""+(month+1);
        }

        if (day < 10) {
            dayC = "0"+day;
        } else {
            dayC = ""+day;
        }

        String storedTime = monthC+"/"+dayC+"/"+year;
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("EE MMM dd, yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(inputFormat.parse(storedTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(outputFormat.format(cal.getTime()));
        // As in incrementDate, rows are cleared and rv1 hidden until the reply for the new label
        // is handled.
        mList.clear();
        if (mList.size() == 0) {
            loadSchedule();
            mAdapter = new ViewScheduleAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setVisibility(View.GONE);
        } else {
            loadSchedule();
            mAdapter = new ViewScheduleAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setAdapter(mAdapter);
            rv1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static so the static listener and the date handlers share one path; it needs mContext, date
     * and mPocketBar set first. Each call starts a new SoapData whose reply goes to a new
     * SoapListnerObject.
     */
    public static void loadSchedule() {
        mPocketBar.progressiveStart();
        // The endpoint is the stored url preference with Constants.BASE_URL appended.
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;

        String UserID = UtilsNew.getPreferenceString(mContext, "UserId", "");
        // FDate is sent as the label text in the "EE MMM dd, yyyy" display format, not a numeric
        // date. That is why setDate runs before loadSchedule in initViews, and why the date buttons
        // set the label before requesting.
        String Date = date.getText().toString();
        String REQUEST_TYPE = "ViewClientSchedule";
        // The request element is ViewClientSchedule in this namespace, carrying UserId and FDate
        // as its two properties.
        SoapObject mRequest = new SoapObject("http://www.schedule-service.example/", REQUEST_TYPE);
        mRequest.addProperty("UserId", UserID);
        mRequest.addProperty("FDate", Date);

        // The tag Constants.WS_TAG_MemberSchedulePT given here is what handleMessage checks in
        // msg.what, since onSoapResponse uses the tag it receives as the message code.
        soapdata = new SoapData("http://www.schedule-service.example/"+ REQUEST_TYPE, REQUEST_TYPE,
                "http://www.schedule-service.example/", URL, mRequest, new ViewScheduleFragment.SoapListnerObject(), Constants.WS_TAG_MemberSchedulePT);
        soapdata.start();

        System.out.println("SOAPPARAMS:" + mRequest);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.decrement_date:
                decrementDate();
                break;
            case R.id.increment_date:
                incrementDate();
                break;
        }
    }

    /**
     * Static nested, so it reaches the fragment's views and list only through the static fields;
     * the last reply is also kept in soapResponse.
     */
    static class SoapListnerObject implements SoapListener {
        public static SoapObject soapResponse;

        /**
         * A Handler built with no Looper binds to the thread that constructs it. SoapListnerObject
         * is created inside loadSchedule, which runs from view setup and click handling. So
         * handleMessage runs on that thread and may touch rv1 and mAdapter.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only the tag given to SoapData in loadSchedule is handled; other tags are
                // ignored.
                if (msg.what == Constants.WS_TAG_MemberSchedulePT) {
                    soapResponse = (SoapObject) msg.obj;
                    // Each reply replaces the rows, so an earlier day's or view's rows go.
                    mList.clear();
                    try {
                        // The expected shape is a diffgram holding a DocumentElement whose
                        // children are one row each; if a level is missing or a cast fails, the
                        // catch below leaves mList with whatever rows were added before the
                        // failure.
                        SoapObject parent = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + parent.toString());
                        SoapObject result = (SoapObject) parent.getProperty("DocumentElement");
                        Log.e("message", "" + result.toString());


                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            SoapObject item = (SoapObject) result.getProperty(i);
                            Log.e("message", "" + item.toString());

                            time = item.getPropertyAsString("Time");
                            description = item.getPropertyAsString("Description");
                            trainer = item.getPropertyAsString("Tid");
                            date_str = item.getPropertyAsString("Date");
                            UnregisterText = item.getPropertyAsString("UnregisterText");
                            ClassStatus = item.getPropertyAsString("ClassStatus");
                            Action = item.getPropertyAsString("Action");
                            ScheduleTime = item.getPropertyAsString("ScheduleTime");
                            IsUnregister = item.getPropertyAsString("IsUnregister");
                            // A ClassName of NODATA, and a Connect whose string form is anyType{},
                            // the text ksoap2 gives for an empty element, are both stored as empty
                            // strings in the row.
                            if(!item.getPropertyAsString("ClassName").equalsIgnoreCase("NODATA")){
                                ClassName = item.getPropertyAsString("ClassName");
                            }else{
                                ClassName = "";
                            }
                            if(item.getPropertyAsString("Connect").equalsIgnoreCase("anyType{}")){
                                Connect = "";
                            }else{
                                Connect = item.getPropertyAsString("Connect");
                            }

                            mList.add(new TblViewClientSchedule(ClassStatus,time, date_str, trainer,
                                    description, UnregisterText, ScheduleTime, IsUnregister,
                                    Action, ClassName, Connect));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With no rows, rv1 is hidden and keeps whatever adapter it had; with rows, a
                    // new adapter over mList is attached and rv1 is shown.
                    if (mList.size() == 0) {
                        mAdapter = new ViewScheduleAdapter(mContext, mList);
                        mAdapter.notifyItemRangeRemoved(0, mList.size());
                        mAdapter.notifyDataSetChanged();
                        rv1.setVisibility(View.GONE);
                    } else {
                        mAdapter = new ViewScheduleAdapter(mContext, mList);
                        mAdapter.notifyItemRangeRemoved(0, mList.size());
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        rv1.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        @Override
        public void onSoapResponse(SoapObject object, int tag) {
            // The bar is stopped before the message is posted, so it stops even when the tag does
            // not match the one handleMessage checks.
            mPocketBar.progressiveStop();
            Log.e("SoapResponse", "SoapResponse" + object);
            // The reply travels with its message, as two date taps can have two requests out.
            com.quanelin.fitness.utils.Utils.show_Toast(mContext, "hello");
            System.out.println("SOAPPARAMS:" + object);
            // obtainMessage puts the tag in what and the SoapObject in obj, and handleMessage
            // reads both back from there.
            handler.sendMessage(handler.obtainMessage(tag, object));
        }

        @Override
        public void onSoapError(String error) {
            Log.e("SoapError", "SoapError" + error);
            // Posting to the main looper shows the toast or dialog on the UI thread, whichever
            // thread calls onSoapError.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact text No data found gets a toast; any other error text gets an
                    // alert dialog.
                    if (error.equals("No data found")) {
                        com.quanelin.fitness.utils.Utils.show_Toast(mContext, "" + error);
                    } else {
                        com.quanelin.fitness.utils.Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                    }
                }
            });


            mPocketBar.progressiveStop();
        }

        // Runs the given task on the main thread
        private void runOnUiThread(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
