/*
 * Lists workout videos of one tile category from a SOAP web service and lets the user narrow them
 * with a custom query. When the view is created, it sends three requests at once: categories,
 * videos, and intensity and duration options. Each request is tagged with a request code, and
 * onSoapResponse passes the reply to the main-thread handler. The handler parses the diffgram by
 * that code and fills either the recycler view or the spinners. The second spinner shows or hides
 * the query form, and the search button copies the text fields and spinner labels into the query
 * fields that loadVideos sends, then sends the video request again.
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
 * Serves as the SOAP listener, the search button's click listener and the item listener for all
 * four spinners, telling callers apart by request code or view id.
 */
public class VideosFragment1 extends Fragment implements SoapListener,View.OnClickListener,android.widget.AdapterView.OnItemSelectedListener {
    private View mView;
    private Context mContext;
    private RecyclerView rv1;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows shown in the recycler view; the handler appends every parsed video here, and only the
     * search button clears it.
     */
    private List<PlaylistItem> mList =new ArrayList<>();
    private VideosAdapter mAdapter;

    private TextView textalert;
    /**
     * mList1 and mList3 hold category values and labels, mList4 and mList5 intensity, mList7 and
     * mList8 duration, and mList2 the options of the second spinner.
     */
    private ArrayList<String> mList1,mList2,mList3,mList4,mList5,mList7,mList8;
    private Spinner sp1,sp2,intesity_spinner,dur_spinner;
    private EditText video_id,title,author;
    /**
     * Static, so the one bar is shared by every instance; its callbacks tie visibility to the
     * drawable's start and stop.
     */
    public static SmoothProgressBar mPocketBar;
    private String ID,Titile,URL,DurationValue,IntensityValue,Thumbnail,IDValue,TextValue,Query;
    /**
     * Query parameters that loadVideos sends; CategoryId, Intensity_id and Duration_id stay null
     * until a spinner selection or a search sets them, which is their state when initViews first
     * calls loadVideos.
     */
    private String video_ids,titles,authors,CategoryId,Intensity_id,Duration_id;
    private TextView intesity_text;
    private TextView dur_text;
    private Button search_btn;
    private LinearLayout linearLayout;
    /** The video tile category this screen lists; VideosFragment shows category "1". */
    String videoTileCategory = "2";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for adapters, preferences, toasts and dialogs used
        // later.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        initViews();
        return mView;
    }


    private void initViews() {
        // Visibility follows the drawable's own start and stop, so a progressiveStop hides the bar
        // only once its animation has ended.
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

        sp1 = (Spinner)mView.findViewById(R.id.search);
        textalert=(TextView)mView.findViewById(R.id.textalert);
        sp2=(Spinner)mView.findViewById(R.id.search1);
        video_id =(EditText)mView.findViewById(R.id.video_title);

        linearLayout= (LinearLayout) mView.findViewById(R.id.linlayout);

        title =(EditText)mView.findViewById(R.id.title);
        search_btn=(Button) mView.findViewById(R.id.search_bt);
        search_btn.setOnClickListener(this);
        author =(EditText)mView.findViewById(R.id.author);
        sp2=(Spinner)mView.findViewById(R.id.search1);


        intesity_text=(TextView)mView.findViewById(R.id.intesity_text);
        intesity_spinner = (Spinner)mView.findViewById(R.id.intesity_spinner);
        dur_text = (TextView) mView.findViewById(R.id.dur_text);
        dur_spinner = (Spinner) mView.findViewById(R.id.dur_spinner);
        // Listeners are set before any adapter, so each spinner's initial selection reaches
        // onItemSelected.
        sp1.setOnItemSelectedListener(this);
        sp2.setOnItemSelectedListener(this);
        loadVideoCategories();
        mList2 = null;
        mList2 = new ArrayList<>();
        // Positions 0 and 1 both mean all videos and position 2 the custom query; onItemSelected
        // relies on this order through its pos >= 2 test.
        mList2.add(0,"ALL Videos");
        mList2.add(1,"ALL Videos");
        mList2.add(2,"CUSTOM QUERY ...");
        // Started here for the category request just sent; the handler stops it when a reply is
        // handled.
        mPocketBar.progressiveStart();
        CustomSpinnerLightAdapter1 adapter = new CustomSpinnerLightAdapter1(mContext, 0,
                mList2);
        sp2.setAdapter(adapter);


        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView1);
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
        // On this first call the text fields are still empty, so title, author and video id go out
        // as empty strings.
        loadVideos();

        mPocketBar.progressiveStart();
        loadIntensityAndDuration();
        mPocketBar.progressiveStart();

        intesity_spinner.setOnItemSelectedListener(this);
        dur_spinner.setOnItemSelectedListener(this);



    }



    /**
     * Builds a GetVideoList request with seven properties from the current query fields and runs
     * it through SoapData; the reply returns through onSoapResponse under WS_TAG_Videos.
     */
    private void loadVideos() {
        getData();
        // The endpoint is the stored "url" preference placed before Constants.BASE_URL; with no
        // preference the empty default leaves just BASE_URL.
        String url= UtilsNew.getPreferenceString(mContext, "url", "") +Constants.BASE_URL ;
        final SoapObject soapObject = new SoapObject("http://www.vendor.example/", "GetVideoList");
        soapObject.addProperty("VideoTileCategory", videoTileCategory);
        soapObject.addProperty("title",titles);
        soapObject.addProperty("author",authors);
        soapObject.addProperty("videoId",video_ids);
        soapObject.addProperty("category",CategoryId );
        soapObject.addProperty("Intensity",Intensity_id);
        soapObject.addProperty("Duration",Duration_id);

        new SoapData("http://www.vendor.example/GetVideoList", "GetVideoList", "http://www.vendor.example/", url, soapObject, this,Constants.WS_TAG_Videos).start();

    }

    /**
     * Copies the three EditText values into the query fields; an empty field yields an empty
     * string rather than null.
     */
    private void getData() {

        video_ids = video_id.getText().toString();
        titles   =  title.getText().toString();
        authors  =  author.getText().toString();


    }

    /**
     * Sends a request with no properties; its reply, tagged WS_TAG_Videos_Category, fills the
     * category spinner.
     */
    private void loadVideoCategories() {

        String url= UtilsNew.getPreferenceString(mContext, "url", "") +Constants.BASE_URL ;
        final SoapObject soapObject = new SoapObject("http://www.vendor.example/", "GetCategoryListforVideo");
        new SoapData("http://www.vendor.example/GetCategoryListforVideo", "GetCategoryListforVideo", "http://www.vendor.example/", url, soapObject, this,Constants.WS_TAG_Videos_Category).start();


    }

    /**
     * Its reply, tagged WS_GetIntensitynDuration, fills both the intensity and duration spinners
     * from one response.
     */
    private void loadIntensityAndDuration() {

        String url= UtilsNew.getPreferenceString(mContext, "url", "") +Constants.BASE_URL ;
        final SoapObject soapObject = new SoapObject("http://www.vendor.example/", "GetIntensitynDuration");
        new SoapData("http://www.vendor.example/GetIntensitynDuration", "GetIntensitynDuration", "http://www.vendor.example/", url, soapObject, this,Constants.WS_GetIntensitynDuration).start();


    }

    /**
     * Holds the reply of the message being handled; each handleMessage call overwrites it.
     */
    SoapObject result;
    @Override
    public void onSoapResponse(SoapObject soapResponse, int requestType) {
        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        // The request code doubles as the Message what value, so the handler's switch cases must
        // match the codes passed to SoapData: 19505 videos, 19506 categories, 19730 intensity and
        // duration. The reply travels with its message, as the three requests are out at once.
        handler.sendMessage(handler.obtainMessage(requestType, soapResponse));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // Goes through the helper below, so an error that arrives after the fragment has left its
        // activity is dropped.
        runOnUiThread(new Runnable() {
            public void run() {
                // The plain no-data case gets a short toast; every other error text opens a
                // dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
                mPocketBar.progressiveStop();
            }
        });
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only the query-mode and category spinners are handled here; intensity and duration fall
        // to default, and their labels are read when the search button is clicked.
        switch (adapterView.getId()) {
            case R.id.search1:    Query =mList2.get(pos);
                // Position 2 expands the form to wrap its content and shows the inputs while
                // hiding the two label texts; positions 0 and 1 collapse it.
                if (pos >=2){
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    linearLayout.setLayoutParams(params);
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                    video_id.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    author.setVisibility(View.VISIBLE);
                    intesity_spinner.setVisibility(View.VISIBLE);
                    intesity_text.setVisibility(View.GONE);
                    dur_spinner.setVisibility(View.VISIBLE);

                    dur_text.setVisibility(View.GONE);

                }else {
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    // Layout heights are in raw pixels, so this fixed 500 does not scale with
                    // screen density.
                    params.height = 500;
                    linearLayout.setLayoutParams(params);
                    // INVISIBLE keeps each field's space, so the collapsed form still fills the
                    // fixed height.
                    video_id.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.INVISIBLE);
                    author.setVisibility(View.INVISIBLE);
                    intesity_spinner.setVisibility(View.INVISIBLE);
                    intesity_text.setVisibility(View.INVISIBLE);
                    dur_spinner.setVisibility(View.INVISIBLE);
                    dur_text.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.search:
                // The category spinner shows mList3 (Text), and CategoryId is taken from mList1
                // (Value) by row id, so index 0 gives "ALL" and later rows the category's Value.
                CategoryId =mList1.get((int) id);
                break;
            default: break;
        }




    }

    /**
     * Leaves Query and CategoryId at their previous values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // Parses each SOAP response according to the request code it was sent with, then stops the
    // bar here on the UI thread, after any restart by the case
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the reply that onSoapResponse attached to this message.
            result = (SoapObject) msg.obj;
            switch (msg.what){
                case Constants.WS_TAG_Videos:
                    try {

                        // Expects a diffgram wrapper holding DocumentElement rows with ID, Title,
                        // URL and Thumbnail; any missing piece (no video found) throws and the
                        // catch hides the list.
                        SoapObject pass = (SoapObject) result.getProperty("diffgram");
                        Log.e("message", "" + pass.toString());
                        SoapObject prop = (SoapObject) pass.getProperty("DocumentElement");
                        Log.e("message", "" + prop.toString());
                        // Each child of DocumentElement is one video row; rows are appended, so
                        // earlier results stay unless the search button cleared mList first.
                        for (int j = 0; j < prop.getPropertyCount(); j++) {
                            SoapObject obj = (SoapObject) prop.getProperty(j);
                            ID= obj.getPropertyAsString("ID");
                            Titile=obj.getPropertyAsString("Title");
                            URL=obj.getPropertyAsString("URL");
                            Thumbnail=obj.getPropertyAsString("Thumbnail");
                            mList.add(new PlaylistItem(Titile, URL,ID, Thumbnail));

                        }
                        textalert.setVisibility(View.INVISIBLE);
                        // A new adapter wraps the same mList on every reply, replacing whatever
                        // adapter the view held.
                        mAdapter = new VideosAdapter(mContext, VideosFragment1.this,mList);
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        rv1.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // textalert keeps its previous visibility here, so after an earlier
                        // success it stays invisible.
                        rv1.setVisibility(View.GONE);
                    }

                    break;
                case Constants.WS_TAG_Videos_Category:

                    try {
                        SoapObject pass1 = (SoapObject) result.getProperty("diffgram");
                        Log.e("message", "" + pass1.toString());
                        SoapObject prop1 = (SoapObject) pass1.getProperty("DocumentElement");
                        Log.e("message", "" + prop1.toString());
                        mList1= null;
                        mList1 = new ArrayList<>();
                        mList3= null;
                        mList3= new ArrayList<>();

                        // Putting "ALL" at index 0 in both lists keeps them aligned, so spinner
                        // row i maps to value i; for example, the first service row, with Value
                        // "3" and Text "Yoga", lands at position 1 in each.
                        mList1.add(0,"ALL");
                        mList3.add(0,"ALL");

                        for (int j = 0; j < prop1.getPropertyCount(); j++) {
                            SoapObject obj1 = (SoapObject) prop1.getProperty(j);
                            IDValue = obj1.getPropertyAsString("Value");
                            TextValue = obj1.getPropertyAsString("Text");

                            mList1.add(IDValue);
                            mList3.add(TextValue);

                        }
                        mPocketBar.progressiveStart();
                        CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0,
                                mList3,mList1);
                        sp1.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                    break;

                case Constants.WS_GetIntensitynDuration:
                    try {
                        SoapObject mainResponse = (SoapObject) result.getProperty("diffgram");
                        Log.e("message", "" + mainResponse.toString());
                        // Intensity and duration rows sit under dsIntensityDuration rather than
                        // DocumentElement.
                        SoapObject prop0 = (SoapObject) mainResponse.getProperty("dsIntensityDuration");
                        Log.e("message", "" + prop0.toString());

                        mList4= null;
                        mList4 = new ArrayList<>();
                        mList5= null;
                        mList5= new ArrayList<>();
                        mList7= null;
                        mList7 = new ArrayList<>();
                        mList8= null;
                        mList8= new ArrayList<>();
                        // Each pair gets the same header at index 0, so labels and values stay
                        // aligned as rows are added.
                        mList4.add(0,"Select Intensity");
                        mList5.add(0,"Select Intensity");
                        mList7.add(0,"Select Duration");
                        mList8.add(0,"Select Duration");

                        for (int i = 0; i < prop0.getPropertyCount();i++){
                            SoapObject obj = (SoapObject) prop0.getProperty(i);
                            IDValue  = obj.getPropertyAsString("value");
                            TextValue = obj.getPropertyAsString("text");
                            // The split is by label text alone: "15 - 20 minutes" goes to the
                            // duration lists and "Low" to the intensity lists; the value read
                            // above is not stored in either.
                            if(TextValue.contains("minutes")){
                                mList7.add(TextValue);
                                mList8.add(TextValue);


                            }else{
                                mList4.add(TextValue);

                                mList5.add(TextValue);


                            }
                            System.out.println("PRINTTT: "+mList5);
                        }

                        mPocketBar.progressiveStart();
                        CustomSpinnerLightAdapter adapter = new CustomSpinnerLightAdapter(mContext, 0,
                                mList4,mList5);
                        intesity_spinner.setAdapter(adapter);

                        CustomSpinnerLightAdapter adapter1 = new CustomSpinnerLightAdapter(mContext, 0,
                                mList7,mList8);
                        dur_spinner.setAdapter(adapter1);
                        // Clears any earlier choice; onClick sets both again from the spinner
                        // labels before each search.
                        Intensity_id ="";
                        Duration_id ="";
                        System.out.println("jdkfksw"+Intensity_id + Duration_id);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;

            }
            // Runs for every message, including a code the switch does not match, and also after a
            // case that failed to parse.
            mPocketBar.progressiveStop();
        }


    };





    @Override
    public void onClick(final View view) {

        switch (view.getId()){

            case R.id.search_bt:
                // Shows progress for the video request sent below; the handler stops it when the
                // reply is handled.
                mPocketBar.progressiveStart();
                // Reads the text fields before clearing results so loadVideos sends the current
                // inputs; loadVideos reads them again itself.
                getData();

                // Emptying the list first means the handler's append leaves only the new results,
                // and notifying removes the old rows from view at once.
                mList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                // Maps the shown label back to the value sent to the service; anything other than
                // Low, High or Medium, including the "Select Intensity" header or no options yet,
                // sends an empty string.
                if(String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("Low")) {
                    Intensity_id = "Low";
                }else if (String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("High")){
                    Intensity_id = "High";
                }else if (String.valueOf(intesity_spinner.getSelectedItem()).equalsIgnoreCase("Medium")){
                    Intensity_id = "Medium";
                }else{
                    Intensity_id="";}


                // Duration labels map to their lower bound, e.g. "15 - 20 minutes" sends "15" and
                // "> 30 minutes" sends "30"; unmatched labels (or no options yet) send an empty
                // string, so these strings must match the server text exactly.
                if(String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("5 - 10 minutes")) {
                    Duration_id = "5";
                }else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("15 - 20 minutes")){
                    Duration_id = "15";
                }else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("25 - 30 minutes")){
                    Duration_id = "25";
                }else if (String.valueOf(dur_spinner.getSelectedItem()).equalsIgnoreCase("> 30 minutes")){
                    Duration_id = "30";
                }else{
                    Duration_id="";}
                // CategoryId goes out as last set by the category spinner, together with the two
                // values mapped above.
                loadVideos();
                mPocketBar.progressiveStart();
                break;

        }
    }

    /**
     * getActivity returns null once the fragment is detached, and the runnable is then skipped
     * rather than posted.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
