/*
 * Shows a station schedule for one day, chosen by date, station category and station, and fetches
 * it from a SOAP service into a RecyclerView. initViews wires the widgets, writes today's date
 * into the date view and requests the category list. Each reply reaches onSoapResponse and is
 * handed to the handler, which fills the spinners in turn and then draws the matrix rows. The date
 * arrows, the search button and the row callback all re-read the spinners and call
 * loadStationMatrix. The date TextView is the one source of the request date: its display text is
 * parsed back before each matrix request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.fitness.CallbackAPI;
import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ScheduleStationMatrixAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ScheduleStationMatrixModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ScheduleStationMatrix extends Fragment implements View.OnClickListener,
        SoapListener, AdapterView.OnItemSelectedListener {

    /**
     * Started before every request and stopped on every reply or error; the drawable callbacks set
     * up in initViews make visibility follow those start and stop calls.
     */
    public static SmoothProgressBar mPocketBar;
    public static Context mContext;
    private View mView;

    public static SoapData soapdata;
    /**
     * Static and reused by every matrix reply: it is cleared and refilled, then handed to a new
     * adapter.
     */
    public static List<ScheduleStationMatrixModel> mList = new ArrayList<>();
    /**
     * ClassName is overwritten for each matrix row as it is parsed, so after a reply it holds the
     * last row's value or an empty string.
     */
    public static String ClassName, Action, trainer, description, time;

    /**
     * Overwritten by the handler with each message payload, so it only holds the reply being
     * handled right now.
     */
    SoapObject soapResponse;
    public static RecyclerView rv1;
    public static RecyclerView.LayoutManager mLayoutManager;
    public static ScheduleStationMatrixAdapter mAdapter;
    public static ImageView decrement_date,increment_date;
    public static TextView date, no_data;
    Button btn_srch;
    /**
     * calendar is the selected day; year, month and day copy its fields after each change, with
     * month zero-based as in Calendar.
     */
    private Calendar calendar;
    private int year, month, day;
    private String datenew;
    private Spinner country_Name,country_Name2;
    ArrayList<String> categoryNames=new ArrayList<String>();
    ArrayList<String> stationNames=new ArrayList<String>();
    ArrayList<String> stationValues=new ArrayList<String>();

    /**
     * Values sent with the matrix request; both stay null until a spinner listener, the search
     * button, an arrow or the station reply reads them.
     */
    String category,station;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored statically and used for toasts, preferences and the layout manager, so it refers
        // to the activity this fragment was last created in.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.schedule_station_matrix, container, false);
        // The views must exist before the category request that initViews sends returns, so this
        // runs before the view is handed back.
        initViews();
        return mView;
    }

    private void initViews() {

        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // progressiveStart and progressiveStop only drive the animation; these callbacks show and
        // hide the bar when it actually starts and finishes.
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
        btn_srch = (Button) mView.findViewById(R.id.btn_srch);

        decrement_date.setOnClickListener(this);
        increment_date.setOnClickListener(this);

        // Calendar.getInstance gives the current local date and time; only the day fields are kept
        // for display and requests.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The text written here is what loadStationMatrix later parses, so the first request uses
        // today unless an arrow changed it.
        setDate();


        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
        no_data = (TextView) mView.findViewById(R.id.no_data);
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());

        country_Name=(Spinner) mView.findViewById(R.id.country_Name);
        country_Name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is treated as the prompt row and ignored, so category keeps its
                // earlier value; picking position 2 stores that entry's display text.
                if(i>0)
                {
                    category =country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        country_Name2=(Spinner) mView.findViewById(R.id.country_Name2);
        country_Name2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i>0)
                {
                    // The position indexes stationValues, so the stored station is the service
                    // value code, not the visible name; position 3 gives stationValues.get(3).
                    station =stationValues.get(country_Name2.getSelectedItemPosition()).toString();
                    System.out.println("jhdbvk: "+station);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_srch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                // The button reads both spinners afresh instead of trusting the listeners, so
                // position 0 is read here too and caught by the prompt checks below; with no
                // selection the spinner reports position -1 and these reads throw.
                category =country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();
                station =stationValues.get(country_Name2.getSelectedItemPosition()).toString();
                System.out.println("jhdbvk: "+station);


                datenew = date.getText().toString();
                // The prompt texts end with a space and are compared ignoring case; only when
                // neither prompt matches is the matrix requested.
                if(category.equalsIgnoreCase("Select Station Category ")){
                    Toast.makeText(mContext, "Select Any Station Category ", Toast.LENGTH_SHORT).show();
                }

                else if(station.equalsIgnoreCase("Select Station Id ")){
                    Toast.makeText(mContext, "Select Any Station Id ", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Any exception while building the request is printed and dropped, so the
                    // click then changes nothing on screen.
                    try {
                        loadStationMatrix();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        });
        // Called last so the spinners, date view and progress bar are all ready when the category
        // reply arrives and starts the chain.
        loadStationCategories();
    }

    /**
     * Set Date
     */
    private void setDate() {


        // Builds a zero-padded MM/dd/yyyy string: month index 8 and day 7 give "09/07/" followed
        // by the four-digit year.
        String dateToDisplay = (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "/" +
                (day < 10 ? "0" + day : "" + day) + "/" + year;

        // The string is parsed with the first pattern and shown with the second; both use the
        // default locale, which matches loadStationMatrix, so the display text parses back there.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c = Calendar.getInstance();
        try {
            // On a ParseException c keeps the current time, so today is shown instead.
            c.setTime(sdf.parse(dateToDisplay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(dateFormatter.format(c.getTime()));
    }

    /**
     * Increment Date
     */
    private void incrementDate() {
        // Calendar.add rolls over month and year ends, so adding one day to the last day of a
        // month gives day 1 of the next month.
        calendar.add(Calendar.DATE, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateToDisplay = (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "/" +
                (day < 10 ? "0" + day : "" + day) + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dateToDisplay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(dateFormatter.format(c.getTime()));
        // After the new day is shown, the same reads and prompt checks as the search button run,
        // so moving the date refetches the matrix; the outer catch lets the date change even when
        // a spinner read throws.
        try {
            category =country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();
            station =stationValues.get(country_Name2.getSelectedItemPosition()).toString();
            System.out.println("jhdbvk: "+station);
            datenew = date.getText().toString();
            if(category.equalsIgnoreCase("Select Station Category ")){
                Toast.makeText(mContext, "Select Any Station Category ", Toast.LENGTH_SHORT).show();
            }

            else if(station.equalsIgnoreCase("Select Station Id ")){
                Toast.makeText(mContext, "Select Any Station Id ", Toast.LENGTH_SHORT).show();
            }
            else {

                try {
                    loadStationMatrix();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Decrement date
     */
    private void decrementDate() {
        // Subtracting one day rolls back across month and year starts, so day 1 becomes the
        // previous month's last day.
        calendar.add(Calendar.DATE, -1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateToDisplay = (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "/" +
                (day < 10 ? "0" + day : "" + day) + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EE MMM dd, yyyy");

        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dateToDisplay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setText(dateFormatter.format(c.getTime()));
        // Same refetch as in incrementDate, with the same checks and the same outer catch.
        try {

            category =country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();
            station =stationValues.get(country_Name2.getSelectedItemPosition()).toString();
            System.out.println("jhdbvk: "+station);

            datenew = date.getText().toString();
            if(category.equalsIgnoreCase("Select Station Category ")){
                Toast.makeText(mContext, "Select Any Station Category ", Toast.LENGTH_SHORT).show();
            }

            else if(station.equalsIgnoreCase("Select Station Id ")){
                Toast.makeText(mContext, "Select Any Station Id ", Toast.LENGTH_SHORT).show();
            }
            else {

                try {
                    loadStationMatrix();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
       // Requests the matrix with the current spinner values. If no selection has been read yet,
       // category and station are still null.
       loadStationMatrix();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Sends the matrix request for the current date view, category and station; the reply returns
     * through onSoapResponse under the matrix request code.
     */
    private void loadStationMatrix() {

        mPocketBar.progressiveStart();
        String namespace = "http://www.stationservice.example/";
        String methodName = "GetStationMatrixData";
        String soapAction = "http://www.stationservice.example/GetStationMatrixData";
        // The stored "url" preference is prefixed to BASE_URL; with no stored value the empty
        // default leaves BASE_URL alone.
        String url = UtilsNew.getPreferenceString(mContext, "url", "")+ Constants.BASE_URL;

        // The date goes out exactly as the view shows it: the display pattern is parsed and
        // reformatted as MM/dd/yyyy for the service.
        String s1 = date.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("EE MMM dd, yyyy");
        Date dateNew = null;
        try {
            dateNew = format.parse(s1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String datenew = new SimpleDateFormat("MM/dd/yyyy").format(dateNew);
        System.out.println("jfkewsnfk:" +datenew);

        // category and station are sent as last read; before any read they are still null.
        SoapObject soapParams = new SoapObject(namespace, methodName);
        soapParams.addProperty("UserId", UtilsNew.getPreferenceString(mContext,"UserId",""));
        soapParams.addProperty("category", category);
        soapParams.addProperty("stations", station);
        soapParams.addProperty("scheduleDateCalendar",datenew);

        // The fragment is passed as the listener, so the reply or error comes back to
        // onSoapResponse or onSoapError, tagged with the request code that selects the handler
        // case.
        new SoapData(soapAction, methodName, namespace, url, soapParams, this, Constants.WS_GetStationMatrixData).start();
        System.out.println("soapparams: " + soapParams);
    }


    /**
     * Sends only the stored UserId; the category reply starts the chain that loads stations and
     * then the matrix.
     */
    private void loadStationCategories() {

        mPocketBar.progressiveStart();
        String namespace = "http://www.stationservice.example/";
        String methodName = "GetStationCategoryList";
        String soapAction = "http://www.stationservice.example/GetStationCategoryList";
        String url = UtilsNew.getPreferenceString(mContext, "url", "")+ Constants.BASE_URL;


        SoapObject soapParams = new SoapObject(namespace, methodName);
        soapParams.addProperty("UserId", UtilsNew.getPreferenceString(mContext,"UserId",""));
        new SoapData(soapAction, methodName, namespace, url, soapParams, this, Constants.WS_GetStationCategoryList).start();
    }
    /**
     * Called only from the category reply case, so stations are requested after the category
     * spinner has been filled.
     */
    private void loadStations() {

        mPocketBar.progressiveStart();
        String namespace = "http://www.stationservice.example/";
        String methodName = "GetStationList";
        String soapAction = "http://www.stationservice.example/GetStationList";
        String url = UtilsNew.getPreferenceString(mContext, "url", "")+ Constants.BASE_URL;


        SoapObject soapParams = new SoapObject(namespace, methodName);
        soapParams.addProperty("UserId", UtilsNew.getPreferenceString(mContext,"UserId",""));
        new SoapData(soapAction, methodName, namespace, url, soapParams, this, Constants.WS_GetStationList).start();
        System.out.println("soapParams: "+soapParams);
    }

    /**
     * Request codes form a chain: 19714 (categories) fills the first spinner and then calls
     * loadStations, 19715 (stations) fills the second spinner and then calls loadStationMatrix,
     * and 19716 draws the matrix. Changing a code means changing both the SoapData call and its
     * case here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Each reply is read as diffgram, then DocumentElement, then one child object per row.
            soapResponse = (SoapObject) message.obj;
            switch (message.what) {
                case Constants.WS_GetStationCategoryList: {
                    try {
                        // A missing or mistyped element throws and is caught below, which also
                        // skips loadStations and ends the chain.
                        SoapObject newSoap = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message",""+newSoap.toString());

                        SoapObject docSoap = (SoapObject) newSoap.getProperty("DocumentElement");
                        Log.e("message",""+docSoap.toString());

                        // A recreated view asks again, so each reply replaces the list.
                        categoryNames.clear();
                        for(int i=0;i<docSoap.getPropertyCount();i++)
                        {

                            SoapObject objSoap = (SoapObject) docSoap.getProperty(i);

                            String  text = objSoap.getPropertyAsString("DisplayText");
                            String value = objSoap.getPropertyAsString("Value");


                            System.out.println("just des:::: "+text .toString());
                            // categoryNames holds display text only. The category sent to the
                            // service is this same text, read back from the spinner.
                            categoryNames.add(text);

                            // The adapter is replaced on every row, so the one set last holds all
                            // the categories.
                            country_Name.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, categoryNames));

                        }

                        loadStations();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
                case Constants.WS_GetStationList: {
                    try {
                        // A failure anywhere in this case skips the matrix request that ends it.
                        SoapObject newSoap = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message",""+newSoap.toString());

                        SoapObject docSoap = (SoapObject) newSoap.getProperty("DocumentElement");
                        Log.e("message",""+docSoap.toString());

                        stationNames.clear();
                        stationValues.clear();
                        for(int i=0;i<docSoap.getPropertyCount();i++)
                        {


                            SoapObject objSoap = (SoapObject) docSoap.getProperty(i);

                            String  text = objSoap.getPropertyAsString("DisplayText");
                            String value = objSoap.getPropertyAsString("Value");


                            System.out.println("just des2:::: "+text.toString());
                            // stationNames and stationValues are filled together and must
                            // keep the same length and order, because a spinner position is used
                            // as an index into the value list.
                            stationNames.add(text);
                            stationValues.add(value);

                            country_Name2.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, stationNames));

                        }
                        // Reads whatever the spinners now report and requests the matrix, without
                        // the prompt checks the search button and arrows apply.
                        category =country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();
                        station =stationValues.get(country_Name2.getSelectedItemPosition()).toString();
                        System.out.println("jhdbvk: "+station);

                        datenew= date.getText().toString();
                        try {
                            loadStationMatrix();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

                case Constants.WS_GetStationMatrixData: {

                    try {
                        SoapObject newSoap = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message",""+newSoap.toString());

                        // With no DocumentElement the reply carries no rows, so the list is hidden
                        // and the no-data text is shown.
                        if (newSoap.hasProperty("DocumentElement")) {
                            SoapObject docSoap = (SoapObject) newSoap.getProperty("DocumentElement");
                            Log.e("message",""+docSoap.toString());
                            // Cleared before refilling so rows from an earlier day or station do
                            // not stay.
                            mList.clear();
                            for (int i = 0; i < docSoap.getPropertyCount(); i++) {

                                SoapObject objSoap = (SoapObject) docSoap.getProperty(i);
                                Log.e("message",""+objSoap.toString());


                                String length = objSoap.getPropertyAsString("Length");
                                String action = objSoap.getPropertyAsString("Action");

                                // ClassName is optional and defaults to an empty string; the other
                                // fields are read as required, and a missing one throws,
                                // abandoning the rest of the reply.
                                if (objSoap.hasProperty("ClassName"))
                                    ClassName = objSoap.getPropertyAsString("ClassName");
                                else
                                    ClassName = "";



                                String Tid = objSoap.getPropertyAsString("Tid");
                                String scheduleDateTime = objSoap.getPropertyAsString("ScheduleDateTime");
                                String dateTime = objSoap.getPropertyAsString("Time");
                                String trackingNo = objSoap.getPropertyAsString("TrackingNum");


                                mList.add(new ScheduleStationMatrixModel(ClassName,length,action,Tid,scheduleDateTime,dateTime));
                            }
                            // A new adapter is built for each reply; its callback re-requests the
                            // matrix with the current date, category and station, so a row action
                            // refreshes the list.
                            mAdapter = new ScheduleStationMatrixAdapter(mContext, mList);
                            mAdapter.callbackAPI=new CallbackAPI() { @Override public void mCallback(String mTagId) {
                                loadStationMatrix();
                            }
                            };

                            // The list is shown and the no-data text hidden only after a reply
                            // that carries rows.
                            rv1.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                            rv1.setAdapter(mAdapter);
                        } else {
                            rv1.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject response, int HandleCode) {
        // Stopped before dispatch, since one reply ends one request.
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + response);
        System.out.println("soap response: "+response);
        Utils.show_Toast(mContext,"hello");
        // The reply travels with its message, as the category and matrix requests are out at once.
        handler.sendMessage(handler.obtainMessage(HandleCode, response));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the exact text "No data found" gets a short toast; every other error opens
                // an alert dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else{
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
        // Runs at once on the calling thread, not inside the posted runnable.
        mPocketBar.progressiveStop();
    }

    /**
     * Only the two arrow images use this listener; the search button has its own.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.decrement_date:
                decrementDate();
                break;
            case R.id.increment_date:
                incrementDate();
                break;

        }
    }

    /**
     * Posts to this fragment's handler, so the runnable runs on the looper of the thread that
     * created the fragment, not through the activity.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
