/*
 * Loads a video catalogue from a SOAP web service and shows it in a RecyclerView, with a category
 * spinner, a query-mode spinner and an optional custom search panel. When the view is built it
 * sends three requests back to back: categories, videos, and intensity/duration options. Replies
 * arrive through the SoapListener callbacks and are posted to a Handler, which switches on the
 * request tag and parses the diffgram rows into spinner lists or PlaylistItem entries. Selection
 * callbacks store the chosen category and show or hide the custom panel. The search button turns
 * the spinner labels into codes, clears the list and sends a new video request that reads those
 * shared fields.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter1;
import com.quanelin.fitness.adapter.VideosAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PlaylistItem;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Displays the list of videos, filtered by category and optional search fields
 */
public class VideosFragment2 extends Fragment implements SoapListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    //View Objects
    private View mView;
    /**
     * Custom search inputs; getData copies their text into video_ids, titles and authors each time
     * a video request is built.
     */
    private EditText video_id, title, author;
    private TextView textalert, intesity_text, dur_text;
    /**
     * sp1 picks the category and sp2 the query mode; the intensity and duration spinners are read
     * only when the search button is pressed.
     */
    private Spinner sp1, sp2, intesity_spinner, dur_spinner;
    private RecyclerView rv1;
    /**
     * Holds the custom search fields; onItemSelected sets its height to wrap content in custom
     * mode and to a fixed 500 pixels otherwise.
     */
    private LinearLayout linearLayout;
    private Button search_btn;

    private LinearLayoutManager mLayoutManager;
    private Context mContext;

    /**
     * Category values sent to the server, index-aligned with mList3, so one spinner position picks
     * the matching value.
     */
    private ArrayList<String> mList1;

    /**
     * Query-mode labels built in initViews; positions 0 and 1 are both "ALL Videos" and position 2
     * opens the custom panel.
     */
    private ArrayList<String> mList2;
    private ArrayList<String> mList3;

    /**
     * Intensity labels with the prompt at index 0; mList4 and mList5 hold the same entries and are
     * passed together to the intensity spinner's adapter.
     */
    private ArrayList<String> mList4;
    private ArrayList<String> mList5;

    /**
     * The same pairing for duration labels, used by the duration spinner.
     */
    private ArrayList<String> mList7;
    private ArrayList<String> mList8;

    /**
     * Videos shown in the list; the video-list reply appends to it, so onClick clears it before
     * each new search.
     */
    private List<PlaylistItem> mList = new ArrayList<PlaylistItem>();

    private VideosAdapter mAdapter;

    /**
     * Static, so one bar is shared by every instance, and initViews points it at the newest view;
     * initViews and onClick start it, and handleMessage and onSoapError stop it.
     */
    public static SmoothProgressBar mPocketBar;

    /**
     * Reply object of the message being handled; overwritten on each message.
     */
    SoapObject soapResponse;

    /**
     * Scratch values for the row being parsed; after a reply only the last row's values remain.
     */
    private String ID, Titile, URL, Thumbnail;

    private String IDValue, TextValue;

    /**
     * Codes sent by loadVideos; onClick sets them from the spinner labels and the
     * intensity/duration reply resets both to empty strings.
     */
    private String Intensity_id, Duration_id;

    private String IntensityValue, CategoryId, Query, video_ids, authors, DurationValue, titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView, because initViews uses it for the adapters, the layout
        // manager and the stored server URL.
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        // Must follow the inflate, because every view lookup in initViews goes through mView.
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Ties visibility to the animation, so the bar is visible only between progressiveStart
        // and the end of progressiveStop.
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

        sp1 = (Spinner) mView.findViewById(R.id.search);
        textalert = (TextView) mView.findViewById(R.id.textalert);
        sp2 = (Spinner) mView.findViewById(R.id.search1);
        video_id = (EditText) mView.findViewById(R.id.video_title);

        linearLayout = (LinearLayout) mView.findViewById(R.id.linlayout);
        title = (EditText) mView.findViewById(R.id.title);
        search_btn = (Button) mView.findViewById(R.id.search_bt);
        search_btn.setOnClickListener(this);
        intesity_text = (TextView) mView.findViewById(R.id.intesity_text);
        intesity_spinner = (Spinner) mView.findViewById(R.id.intesity_spinner);

        dur_text = (TextView) mView.findViewById(R.id.dur_text);
        dur_spinner = (Spinner) mView.findViewById(R.id.dur_spinner);

        author = (EditText) mView.findViewById(R.id.author);

        sp2 = (Spinner) mView.findViewById(R.id.search1);

        // Attached before any adapter exists; sp1 gets its adapter only when the category reply
        // arrives, so CategoryId is unset until then.
        sp1.setOnItemSelectedListener(this);
        sp2.setOnItemSelectedListener(this);
        // The three requests do not wait for each other; replies can come in any order and the
        // handler tells them apart by tag.
        loadVideoCategories();


        mList2 = null;
        mList2 = new ArrayList<String>();

        // Two identical entries at 0 and 1 both mean the non-custom mode; only index 2 opens the
        // custom panel.
        mList2.add(0, "ALL Videos");
        mList2.add(1, "ALL Videos");
        mList2.add(2, "CUSTOM QUERY ...");


        mPocketBar.progressiveStart();

        CustomSpinnerLightAdapter1 adapter = new CustomSpinnerLightAdapter1(mContext, 0, mList2);
        sp2.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView1);

        rv1.setHasFixedSize(true);
        rv1.getVisibility();

        rv1.setLayoutManager(mLayoutManager);

        rv1.setItemAnimator(new DefaultItemAnimator());
        // At this first call CategoryId, Intensity_id and Duration_id have not been assigned,
        // because no spinner has reported a selection and the button has not been pressed.
        loadVideos();
        mPocketBar.progressiveStart();

        loadIntensityAndDuration();
        mPocketBar.progressiveStart();


        // onItemSelected has no case for these ids, so changing them does nothing until the search
        // button reads their labels.
        intesity_spinner.setOnItemSelectedListener(this);
        dur_spinner.setOnItemSelectedListener(this);

    }

    private void loadVideos() {
        // Refreshes the text fields first so the request carries what is currently typed.
        getData();

        // Server address is the stored "url" preference, empty if unset, followed by
        // Constants.BASE_URL.
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject Request = new SoapObject("http://www.video-service.example/", "GetVideoList");
        // Fixed at "3" for every video request; the other properties carry the current filter
        // fields.
        Request.addProperty("VideoTileCategory", "3");
        Request.addProperty("title", titles);
        Request.addProperty("author", authors);
        Request.addProperty("videoId", video_ids);
        Request.addProperty("category", CategoryId);
        Request.addProperty("Intensity", Intensity_id);
        Request.addProperty("Duration", Duration_id);
        // The tag comes back with the reply through onSoapResponse and selects the video-list case
        // in the handler.
        new SoapData("http://www.video-service.example/GetVideoList", "GetVideoList", "http://www.video-service.example/", url, Request, this, Constants.WS_TAG_Videos).start();
    }

    private void getData() {
        video_ids = video_id.getText().toString();
        titles = title.getText().toString();
        authors = author.getText().toString();

    }

    private void loadVideoCategories() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        // No properties are added, so the request asks for the whole category list.
        SoapObject Request = new SoapObject("http://www.video-service.example/", "GetCategoryListforVideo");

        new SoapData("http://www.video-service.example/GetCategoryListforVideo", "GetCategoryListforVideo", "http://www.video-service.example/", url, Request, this, Constants.WS_TAG_Videos_Category).start();

    }

    private void loadIntensityAndDuration() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject Request = new SoapObject("http://www.video-service.example/", "GetIntensitynDuration");

        // Its tag routes the reply to the case that fills both the intensity and the duration
        // spinners.
        new SoapData("http://www.video-service.example/GetIntensitynDuration", "GetIntensitynDuration", "http://www.video-service.example/", url, Request, this, Constants.WS_GetIntensitynDuration).start();
    }

    // 19505: video list, 19506: category list, 19730: intensity and duration options; the bar is
    // stopped here on the UI thread, after any restart by the case
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onSoapResponse posts the reply as msg.obj, so it is cast before any case reads it.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {

                case Constants.WS_TAG_Videos:
                    try {
                        // Rows sit under diffgram and then DocumentElement; a missing property or
                        // failed cast jumps to the catch, which hides the list.
                        SoapObject Result = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + Result.toString());
                        SoapObject ds = (SoapObject) Result.getProperty("DocumentElement");
                        Log.e("message", "" + ds.toString());

                        // Rows are appended, not swapped in: with 3 items already present and 2
                        // rows returned, mList holds 5, which is why onClick clears it first.
                        for (int i = 0; i < ds.getPropertyCount(); i++) {

                            SoapObject row = (SoapObject) ds.getProperty(i);
                            ID = row.getPropertyAsString("ID");
                            Titile = row.getPropertyAsString("Title");
                            URL = row.getPropertyAsString("URL");
                            Thumbnail = row.getPropertyAsString("Thumbnail");
                            mList.add(new PlaylistItem(Titile, URL, ID, Thumbnail));
                        }

                        textalert.setVisibility(View.INVISIBLE);
                        // A new adapter is built over the same mList for every reply; setAdapter
                        // makes the RecyclerView redraw from it.
                        mAdapter = new VideosAdapter(mContext, VideosFragment2.this, mList);
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        rv1.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        // On any parse failure the list is hidden and textalert keeps its previous
                        // visibility.
                        rv1.setVisibility(View.GONE);
                    }
                    break;

                case Constants.WS_TAG_Videos_Category:
                    try {

                        SoapObject Result = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + Result.toString());
                        SoapObject ds = (SoapObject) Result.getProperty("DocumentElement");
                        Log.e("message", "" + ds.toString());
                        mList1 = null;
                        mList1 = new ArrayList<String>();

                        mList3 = null;
                        mList3 = new ArrayList<String>();

                        // "ALL" goes in at index 0 of both lists so that each server row lands at
                        // the same index in each.
                        mList1.add(0, "ALL");

                        mList3.add(0, "ALL");

                        // Example: one row with Value "7" and Text "Yoga" gives mList1 ["ALL","7"]
                        // and mList3 ["ALL","Yoga"]; choosing "Yoga" at position 1 sets CategoryId
                        // to "7".
                        for (int i = 0; i < ds.getPropertyCount(); i++) {

                            SoapObject row = (SoapObject) ds.getProperty(i);
                            // Value feeds mList1 and Text feeds mList3; the spinner shows the Text
                            // and the category sent to the server is read from mList1 (Value).
                            IDValue = row.getPropertyAsString("Value");
                            TextValue = row.getPropertyAsString("Text");
                            mList1.add(IDValue);

                            mList3.add(TextValue);

                        }

                        mPocketBar.progressiveStart();

                        CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0, mList3, mList1);
                        sp1.setAdapter(adapter);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    break;

                case Constants.WS_GetIntensitynDuration:
                    try {
                        SoapObject Result = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + Result.toString());
                        // This reply keeps its rows under dsIntensityDuration rather than
                        // DocumentElement, and its fields are the lowercase "value" and "text".
                        SoapObject ds = (SoapObject) Result.getProperty("dsIntensityDuration");
                        Log.e("message", "" + ds.toString());
                        mList4 = null;
                        mList4 = new ArrayList<String>();

                        mList5 = null;
                        mList5 = new ArrayList<String>();

                        mList7 = null;
                        mList7 = new ArrayList<String>();

                        mList8 = null;
                        mList8 = new ArrayList<String>();
                        mList4.add(0, "Select Intensity");
                        mList5.add(0, "Select Intensity");
                        mList7.add(0, "Select Duration");
                        mList8.add(0, "Select Duration");
                        for (int i = 0; i < ds.getPropertyCount(); i++) {

                            SoapObject row = (SoapObject) ds.getProperty(i);


                            // Only the text label is added to the lists; onClick later maps the
                            // chosen label back to a code.
                            IDValue = row.getPropertyAsString("value");
                            TextValue = row.getPropertyAsString("text");

                            // Entries mentioning minutes are durations, the rest are intensities
                            if (TextValue.contains("minutes")) {
                                mList7.add(TextValue);
                                mList8.add(TextValue);

                            } else {
                                mList4.add(TextValue);
                                mList5.add(TextValue);
                            }

                            System.out.println("PRINTTT: " + mList5);
                        }

                        mPocketBar.progressiveStart();
                        CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0, mList4, mList5);
                        intesity_spinner.setAdapter(adapter);

                        CustomSpinnerLightAdapter adapter1 = new CustomSpinnerLightAdapter(mContext, 0, mList7, mList8);
                        dur_spinner.setAdapter(adapter1);

                        // Both codes are reset to empty strings, the same value onClick sends when
                        // the prompt at index 0 is chosen.
                        Intensity_id = "";
                        Duration_id = "";

                        System.out.println("jdkfksw" + Intensity_id + Duration_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            mPocketBar.progressiveStop();
        }
    };

    @Override
    public void onSoapResponse(SoapObject object, int id) {
        // The tag becomes msg.what and the reply msg.obj; a tag with no matching case only stops
        // the bar.
        Log.e("SoapResponse", "SoapResponse" + object);
        // The response is handed to the UI thread with its message, as the three requests are
        // out at once.
        handler.sendMessage(handler.obtainMessage(id, object));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // The error text is handled on the UI thread through the helper below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // "No data found" appears as a short toast; any other text opens an alert dialog.
                if (error.equals("No data found")){
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
                mPocketBar.progressiveStop();
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // getActivity returns null once the fragment is detached; the runnable is then dropped, so
        // no message appears and the bar is not stopped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves all four spinners and dispatches on view id; only the category and
        // query spinners have cases.
        switch (parent.getId()) {

            case R.id.search:
                // The row id is used as an index into mList1, which assumes the spinner adapter
                // reports the position as the id; position 0 yields the literal "ALL".
                CategoryId = mList1.get((int) id);
                break;

            case R.id.search1:

                // Query holds the chosen label, e.g. "CUSTOM QUERY ..." at position 2.
                Query = mList2.get(position);
                // Position 2 shows the text fields and both spinners and removes their labels with
                // GONE; positions 0 and 1 hide all of them with INVISIBLE, which keeps their
                // space.
                if (position >= 2) {


                    ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    linearLayout.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams imgparmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    video_id.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    author.setVisibility(View.VISIBLE);

                    intesity_spinner.setVisibility(View.VISIBLE);
                    intesity_text.setVisibility(View.GONE);
                    dur_spinner.setVisibility(View.VISIBLE);
                    dur_text.setVisibility(View.GONE);

                } else {

                    ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                    // Layout heights are in pixels, so the panel's size depends on screen density.
                    layoutParams.height = 500;
                    linearLayout.setLayoutParams(layoutParams);

                    video_id.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.INVISIBLE);
                    author.setVisibility(View.INVISIBLE);

                    intesity_spinner.setVisibility(View.INVISIBLE);
                    intesity_text.setVisibility(View.INVISIBLE);
                    dur_spinner.setVisibility(View.INVISIBLE);
                    dur_text.setVisibility(View.INVISIBLE);
                }

                break;

        }

    }

    /**
     * With nothing selected, CategoryId and Query keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        // Only the search button has a case; clicks on other views do nothing.
        switch (v.getId()) {


            case R.id.search_bt:

                // The progress bar is started again after loadVideos; each response or error stops
                // it.
                mPocketBar.progressiveStart();
                // Text fields are read before the request is built, because loadVideos reads the
                // video id, title and author fields that getData fills.
                getData();
                // mAdapter is null until the first video reply arrives, hence the check before
                // notifying.
                mList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();

                // Intensity is matched on the visible label, ignoring case; any label other than
                // Low, High or Medium, including the prompt or no options yet, sends an empty
                // string.
                if (String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("Low")
                        ) {
                    // The match ignores case, so a label "low" also sends "Low".
                    Intensity_id =  "Low";
                } else if (String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("High")
                        ) {
                    Intensity_id =  "High";
                } else if (String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("Medium")
                        ) {
                    Intensity_id =  "Medium";
                } else {
                    Intensity_id = "";
                }


                // Duration labels are mapped to the lower bound of their range, e.g. "15 - 20
                // minutes" becomes "15" and "> 30 minutes" becomes "30"; unmatched labels (or no
                // options yet) send an empty string, so the labels must match the server's exactly.
                if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("5 - 10 minutes")
                        ) {
                    Duration_id =  "5";
                } else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("15 - 20 minutes")
                        ) {
                    Duration_id =  "15";
                } else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("25 - 30 minutes")
                        ) {
                    Duration_id =  "25";
                } else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("> 30 minutes")
                        ) {
                    Duration_id =  "30";
                } else {
                    Duration_id = "";
                }
                // Builds the request from CategoryId, the two codes just set and the text fields;
                // the reply refills the cleared list through the handler.
                loadVideos();
                mPocketBar.progressiveStart();

                break;
        }


    }

}
