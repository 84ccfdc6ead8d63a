/*
 * Lists the classes scheduled for one day, starting from today, and lets the arrows move one day
 * at a time. Each step moves calendar, rewrites the date label and calls the static loadClasses.
 * loadClasses sends the label's text as the Date of a ClassesSchedule request, with a new
 * SoapListnerObject as listener. That listener's constructor installs a fresh static handler. The
 * reply turns each DocumentElement row into a TblClasses in the static mList and attaches a new
 * adapter. Because the request reads the label, the label must be set before loadClasses runs.
 */
package com.quanelin.fitness.fragments;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.RegisterForClassAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblClasses;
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

/**
 * Shows the class schedule for one day. The arrows move the day forward or back, and each move
 * requests the ClassesSchedule list for the date shown. Views, list, adapter and handler are
 * static so that the static loadClasses and the static listener class can reach them.
 */
public class RegisterForClassFragment extends Fragment implements
        View.OnClickListener {


    /**
     * Reassigned on every onCreateView, so the static views belong to the most recently created
     * view hierarchy.
     */
    public static View mView;
    public static Context mContext;
    public Context mContext1;
    public static SmoothProgressBar mPocketBar;
    /**
     * Replaced with a new adapter on every reload rather than updated in place.
     */
    public static RegisterForClassAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public static RecyclerView rv1;
    public static TextView date;
    /**
     * Assigned only in the SoapListnerObject constructor, so it stays null until loadClasses has
     * run once; listener callbacks post to whichever handler was installed last.
     */
    public static Handler handler;
    private ImageView decrement_date, increment_date, getDecrement_date;
    /**
     * Copies of calendar's fields, refreshed after every step; month is zero-based as in Calendar,
     * so the label code adds 1.
     */
    private int day;
    private int year;
    private int month;
    /**
     * Holds the displayed day; Calendar.add handles month and year roll-over, e.g. one day after
     * the last day of a month gives day 1 of the next month.
     */
    private Calendar calendar;
    public static TextView tv_text;
    /**
     * Shared by all instances and reused: rows are cleared and refilled in place, and every new
     * adapter is built on this same list.
     */
    public static List<TblClasses> mList = new ArrayList<TblClasses>();

    /**
     * Scratch values for the row being parsed; after a reply they hold the last row's values.
     */
    public static String time, time2, classid, capacity, length, InstructorId,
            DescriptionShort;

    public RegisterForClassFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it refers to the activity of the most recently created instance.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.register_for_class_frgment, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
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

        // Starts at the device's current date in the default time zone.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The label must be written before loadClasses, which sends its text as the request date.
        setDate();

        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView_class);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
        // The first request goes out here; no adapter is attached until its reply arrives.
        loadClasses();

        mPocketBar.progressiveStart();

    }

    /**
     * Builds a zero-padded MM/dd/yyyy string from the fields, parses it back and formats it as
     * short weekday, short month, day and year; e.g. month 0 and day 5 give "01/05/" plus the
     * year. If parsing fails, c2 keeps the current time, so the label shows today.
     */
    private void setDate() {

        // month + 1 gives the calendar month; a month or day under 10 gets a leading 0.
        String LastDate = (((month + 1) < 10) ? "0" + (month + 1)
                : (month + 1) + "") + "/" + ((day < 10) ? "0" + day : day + "")
                + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // Both formats use the default locale, so weekday and month names follow the device
        // language, and that text is what loadClasses sends.
        SimpleDateFormat sdf2 = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(sdf.parse(LastDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(sdf2.format(c2.getTime()));

    }

    /* increamenting date if pressed on right arrow */
    private void incrementDate() {

        // Calendar.add rolls month and year as needed, so the copied fields always form a valid
        // date.
        calendar.add(Calendar.DAY_OF_MONTH, +1);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String LastDate = (((month + 1) < 10) ? "0" + (month + 1)
                : (month + 1) + "") + "/" + ((day < 10) ? "0" + day : day + "")
                + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(sdf.parse(LastDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(sdf2.format(c2.getTime()));

        // After clearing, the first branch runs: a reload starts, an adapter over the now empty
        // list is built, and the RecyclerView stays hidden until the reply shows it again.
        mList.clear();
        if (mList.size() == 0) {
            loadClasses();
            mAdapter = new RegisterForClassAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setVisibility(View.GONE);
        } else {

            loadClasses();
            mAdapter = new RegisterForClassAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setAdapter(mAdapter);
            rv1.setVisibility(View.VISIBLE);
        }
    }

    /* decreamenting date if pressed on left arrow */
    private void decrementDate() {
        // Same steps as incrementDate with one day subtracted, keeping the label, the fields and
        // the request date in step.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String LastDate = (((month + 1) < 10) ? "0" + (month + 1)
                : (month + 1) + "") + "/" + ((day < 10) ? "0" + day : day + "")
                + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(sdf.parse(LastDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(sdf2.format(c2.getTime()));

        mList.clear();
        if (mList.size() == 0) {
            loadClasses();
            mAdapter = new RegisterForClassAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setVisibility(View.GONE);
        } else {

            loadClasses();

            mAdapter = new RegisterForClassAdapter(mContext, mList);
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mAdapter.notifyDataSetChanged();
            rv1.setAdapter(mAdapter);
            rv1.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }



    /**
     * Static so the listener can reach it without an instance; it reads the static mContext and
     * date label, so a view must have been created first.
     */
    public static void loadClasses() {
        if (mPocketBar != null) {
            mPocketBar.progressiveStart();
        }
        // Endpoint is the stored url plus BASE_URL; a missing UserId is sent as an empty string.
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        UtilsNew.getPreferenceString(mContext, "Date", "");

        SoapObject request = new SoapObject("http://www.soapservice.example/",
                "ClassesSchedule");

        // The Date sent is the label's display text in the EE MMM dd, yyyy pattern, not the
        // MM/dd/yyyy string.
        request.addProperty("Date", date.getText().toString());
        request.addProperty("UserId", UserId);

        // A new listener per request; its constructor replaces the static handler before the
        // request starts.
        SoapData soapData = new SoapData("http://www.soapservice.example/ClassesSchedule",
                "ClassesSchedule", "http://www.soapservice.example/", URL,
                request, new SoapListnerObject(), Constants.WS_TAG_CLASS);

        soapData.start();
        System.out.println("PARS: " + request);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.increment_date:
                incrementDate();
                break;
            case R.id.decrement_date:
                decrementDate();
            default:
                break;
        }

    }

    /**
     * Static nested listener with no reference to the fragment, so it reaches views, list and
     * context only through the static fields.
     */
    static class SoapListnerObject implements SoapListener   {

        /**
         * Reply for this listener's request, read by the handler created in this listener's
         * constructor.
         */
        SoapObject soapResponse;

        @Override
        public void onSoapResponse(SoapObject pSoapObject, int caseName) {

            // The bar stops on any reply; row parsing and view updates are handed to handler by
            // the tag in msg.what.
            mPocketBar.progressiveStop();
            Log.e("SoapResponse", "SoapResponse" + pSoapObject);

            // Stored before the message is sent because handleMessage reads this field, not the
            // message.
            soapResponse = pSoapObject;
            handler.sendEmptyMessage(caseName);
            System.out.println("PARS: Res:  " + pSoapObject);

        }

        // Runs the given task on the thread of the fragment's handler
        private void runOnUiThread(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void onSoapError(final String error) {
            Log.e("SoapError", "SoapError" + error);
            // Errors are shown through handler; "No data found" becomes a toast, any other text a
            // dialog, and the bar is stopped either way.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error.equals("No data found")) {
                        Utils.show_Toast(mContext, "" + error);
                    } else {
                        Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                    }

                }
            });
            mPocketBar.progressiveStop();
        }

        SoapListnerObject() {

            // The handler is created on the thread that calls loadClasses, and handleMessage runs
            // on that thread's looper.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // ClassesSchedule response
                        case Constants.WS_TAG_CLASS:
                            try {
                                SoapObject Result = (SoapObject) soapResponse
                                        .getProperty("diffgram");
                                Log.e("message", "" + Result.toString());

                                // Only a diffgram with at least one property is parsed; otherwise
                                // mList and the adapter stay as they were.
                                if (Result != null
                                        && Result.getPropertyCount() > 0) {
                                    SoapObject Result2 = (SoapObject) Result
                                            .getProperty("DocumentElement");
                                    Log.e("message", "" + Result2.toString());

                                    // Cleared again here so repeated replies do not stack rows;
                                    // each child of DocumentElement is read as one class row by
                                    // field name.
                                    mList.clear();
                                    for (int i = 0; i < Result2.getPropertyCount(); i++) {
                                        SoapObject mRecord = (SoapObject) Result2
                                                .getProperty(i);
                                        time = mRecord
                                                .getPropertyAsString("ScheduledTimeDisplay");
                                        time2 = mRecord
                                                .getPropertyAsString("ScheduledEndTimeDisplay");
                                        classid = mRecord
                                                .getPropertyAsString("ClassId");
                                        capacity = mRecord
                                                .getPropertyAsString("Capacity");
                                        length = mRecord
                                                .getPropertyAsString("Length");
                                        InstructorId = mRecord
                                                .getPropertyAsString("InstructorId");
                                        DescriptionShort = mRecord
                                                .getPropertyAsString("DescriptionShort");

                                        String description = mRecord
                                                .getPropertyAsString("Description");

                                        String ScheduledDate = mRecord
                                                .getPropertyAsString("ScheduledDate");

                                        String ActionTextData = mRecord
                                                .getPropertyAsString("ActionTextData");

                                        String ActionLinkData = mRecord
                                                .getPropertyAsString("ActionLinkData");

                                        String ScheduledTime = mRecord
                                                .getPropertyAsString("ScheduledTime");

                                        String ClassIdDisplay = mRecord
                                                .getPropertyAsString("ClassIdDisplay");

                                        // Values are passed by position, ClassIdDisplay first and
                                        // description last, so their order has to follow the
                                        // TblClasses constructor's parameters.
                                        TblClasses item = new TblClasses(
                                                ClassIdDisplay, classid, time, time2, capacity, length,
                                                InstructorId, DescriptionShort, ScheduledDate,
                                                ActionTextData, ScheduledTime, ActionLinkData,
                                                description);

                                        mList.add(item);

                                    }

                                    // With no rows the RecyclerView is hidden; otherwise a new
                                    // adapter over mList is attached and the view shown.
                                    if (mList.size() == 0) {
                                        mAdapter = new RegisterForClassAdapter(
                                                mContext, mList);
                                        mAdapter.notifyItemRangeRemoved(0, mList.size());
                                        mAdapter.notifyDataSetChanged();
                                        rv1.setVisibility(View.GONE);
                                    } else {
                                        mAdapter = new RegisterForClassAdapter(
                                                mContext, mList);
                                        mAdapter.notifyItemRangeRemoved(0, mList.size());
                                        mAdapter.notifyDataSetChanged();
                                        rv1.setAdapter(mAdapter);
                                        rv1.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // A parsing error is only printed, so the screen keeps its
                                // previous state; the bar was already stopped in onSoapResponse.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
        }

    }


}
