/*
 * Shows a member's assessment graphs. Building the view sends a graph request with no group and a
 * request for the group list, each run by a SoapData worker that calls back onSoapResponse. The
 * response is posted to the handler with its tag as the what code: the group-list branch fills
 * groupNames and groupIds and sets the spinner adapter, and the graph branch builds GraphMain
 * lists for the RecyclerView. Picking a spinner item stores its ID in selectedGroupId and sends
 * the graph request again for that group. The progress bar is started and stopped around each
 * step, and its callbacks show or hide it.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter2;
import com.quanelin.fitness.adapter.ViewGraphAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.DetailGraph;
import com.quanelin.fitness.model.GraphMain;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own SOAP listener and spinner listener, so network callbacks and selection events
 * both arrive at this one object.
 */
public class ViewGraphFragment extends Fragment implements SoapListener, AdapterView.OnItemSelectedListener {
    private View mView;

    private Context mContext;
    private ArrayList<String> groupNames;
    private RecyclerView rv1;
    private Spinner sp1;
    private SmoothProgressBar mPocketBar;

    /**
     * Holds the group IDs in the same order as the spinner texts in groupNames, so a spinner position
     * indexes straight into it. It is refilled on each WS_TAG_Graph_List response, as groupNames is.
     */
    ArrayList<String> groupIds = new ArrayList<>();
    /**
     * Written for each row while the group-list response is parsed, so afterwards they hold the
     * last row's values.
     */
    String groupName, groupId;
    /**
     * XValue and YValue are likewise overwritten for each point, and selectedGroupId stays null
     * until the first spinner selection.
     */
    private String selectedGroupId, XValue, YValue;
    /**
     * Set from each message's obj in the handler, not by onSoapResponse, whose parameter of the
     * same name shadows it.
     */
    SoapObject soapResponse;
    int valueid;
    private RecyclerView.LayoutManager mLayoutManager;
    public ViewGraphAdapter mAdapter;


    /**
     * Replaced on each 19509 response, so the chosen group's graphs replace the earlier ones.
     */
    List<GraphMain> listGraphMain = new ArrayList<>();

    /**
     * Built with the no-arg Handler constructor, so messages run on the thread that created the
     * fragment (the main thread) and the response can touch views, the progress bar too. The
     * what code sent by onSoapResponse picks the branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            soapResponse = (SoapObject) msg.obj;
            // The stop after the switch hides the bar again once the chosen branch has finished.
            mPocketBar.progressiveStart();

            // Declared outside the row loop, so a graph row without MainText reuses the previous
            // row's text.
            String mainText = null;
            switch (msg.what) {
                case Constants.WS_TAG_Graph_List:

                    try {
                        // Expects diffgram, then DocumentElement, then one child per group with
                        // Text and Value; a missing level throws before the lists are reset and is
                        // caught below, so the spinner keeps its old contents.
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());
                        SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");

                        Log.e("message", "" + documentElement.toString());
                        // groupNames is replaced and groupIds cleared on each response, so the two
                        // lists stay aligned.
                        groupNames = null;
                        groupNames = new ArrayList<>();
                        groupIds.clear();
                        for (int i = 0; i < documentElement
                                .getPropertyCount(); i++) {
                            SoapObject current = (SoapObject) documentElement.getProperty(i);
                            groupName = current.getPropertyAsString("Text");
                            groupId = current.getPropertyAsString("Value");

                            // Added in pairs, so index i means the same group in both lists; rows
                            // (A,1) and (B,2) give [A,B] and [1,2].
                            groupNames.add(groupName);
                            groupIds.add(groupId);
                        }

                        mPocketBar.progressiveStart();
                        // The adapter gets both lists, so a spinner position matches its entry in
                        // groupIds when onItemSelected looks it up.
                        CustomSpinnerLightAdapter2 dataAdapter1 = new CustomSpinnerLightAdapter2(mContext,
                                0, groupNames, groupIds);
                        sp1.setAdapter(dataAdapter1);
                        mPocketBar.progressiveStop();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case Constants.WS_TAG_Graph:

                    try {
                        mPocketBar.progressiveStop();

                        // Declared outside the row loop, so a row without DetailGraph reuses the
                        // previous row's points.
                        SoapObject detailGraph = null;
                        listGraphMain = new ArrayList<>();

                        // Each top-level property of the response is one graph: a MainText label
                        // plus a DetailGraph whose children are its points.
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {

                            SoapObject current = (SoapObject) soapResponse.getProperty(i);
                            if (current.hasProperty("MainText"))
                                mainText = current.getPropertyAsString("MainText");
                            if (current.hasProperty("DetailGraph"))
                                detailGraph = (SoapObject) current.getProperty("DetailGraph");

                            List<DetailGraph> listDetailGraph = new ArrayList<>();

                            // Each point supplies XValue and YValue as strings, stored without
                            // parsing; a DetailGraph with three points gives one GraphMain holding
                            // three DetailGraph entries.
                            for (int j = 0; j < detailGraph
                                    .getPropertyCount(); j++) {
                                SoapObject point = (SoapObject) detailGraph.getProperty(j);
                                XValue = point.getPropertyAsString("XValue");
                                YValue = point.getPropertyAsString("YValue");
                                listDetailGraph.add(new DetailGraph(XValue, YValue));
                            }
                            listGraphMain.add(new GraphMain(mainText, listDetailGraph));
                        }
                        // Zero when the group has no graphs; the earlier group's graphs are hidden.
                        if (listGraphMain.size() == 0) {
                            rv1.setVisibility(View.GONE);
                            Toast.makeText(mContext, "No Data Found.", Toast.LENGTH_SHORT).show();
                        } else {
                            // A new adapter is made and attached for each response, so the list
                            // shows only this response's graphs.
                            mAdapter = new ViewGraphAdapter(listGraphMain);
                            mAdapter.notifyDataSetChanged();  // Notify the adapter, that the data has been changed.
                            rv1.setAdapter(mAdapter);
                            rv1.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
            }
            // Runs after either branch, including when its parsing threw and was caught.
            mPocketBar.progressiveStop();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once and used for preferences, adapters, toasts and dialogs.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews finds every view through mView, so the layout must be inflated before it runs.
        mView = inflater.inflate(R.layout.fragment_graph, container, false);
        initViews();

        return mView;
    }

    private void initViews() {

        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Ties visibility to the animation, so progressiveStart shows the bar and progressiveStop
        // hides it when the animation stops.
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

        sp1 = (Spinner) mView.findViewById(R.id.spinnergraph);
        // Registered before any adapter is set, so selections in the list filled from the
        // group-list response reach onItemSelected.
        sp1.setOnItemSelectedListener(this);

        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView_graph);
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());

        // Runs before any spinner selection, so selectedGroupId is still null and groupID goes out
        // unset. The drop-down request is sent right after it.
        loadGraphs();

        mPocketBar.progressiveStart();
        loadGraphGroups();


    }

    /**
     * Builds the group-list request from the stored server url plus Constants.BASE_URL and the
     * stored user ID; each preference falls back to an empty string.
     */
    private void loadGraphGroups() {
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String methodName = "GetMemberAssesmentGraphDropDownList";
        String namespace = "http://www.fitservice.example/";
        String soapaction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("uid", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        // The tag given here comes back as 'which' in onSoapResponse and selects the handler
        // branch.
        SoapData data = new SoapData(soapaction, methodName, namespace, url, request, this, Constants.WS_TAG_Graph_List);
        data.start();
        System.out.println("SOAP3: " + request);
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
     * Sends the graph request for the current selectedGroupId; its response comes back tagged
     * WS_TAG_Graph.
     */
    private void loadGraphs() {
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String userID = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String methodName = "GetMemberAssesmentGraphList";
        String namespace = "http://www.fitservice.example/";
        String soapaction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("uid", userID);
        request.addProperty("groupID", selectedGroupId);
        SoapData data = new SoapData(soapaction, methodName, namespace, url, request, this, Constants.WS_TAG_Graph);
        data.start();
        System.out.println("SOAP1: " + request);
    }


    @Override
    public void onSoapResponse(SoapObject soapResponse, int which) {
        // Called from the SoapData worker, so the response travels with its message to the
        // main-thread handler to be parsed, as the two requests are out at once; the handler
        // starts and stops the bar there.
        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        System.out.println("SOAP2: " + soapResponse);
        // obtainMessage puts the tag in what and the response in obj.
        handler.sendMessage(handler.obtainMessage(which, soapResponse));

    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);

        // Posted because the error arrives from the worker; if the fragment is detached,
        // runOnUiThread drops the task and the bar is left as it was.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error.equals("No data found"))
                    Utils.show_Toast(mContext, "" + error);
                else
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                mPocketBar.progressiveStop();
            }
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the view ID, so only the graph spinner starts a load.
        switch (parent.getId()) {
            case R.id.spinnergraph:
                try {
                    mPocketBar.progressiveStart();
                    // Maps the spinner position to its group ID.
                    selectedGroupId = groupIds.get(position);
                    // Not reached if groupIds.get threw, for example for position 2 when only two
                    // IDs are stored; then no request is sent.
                    loadGraphs();
                    // loadGraphs only starts the request, so the bar stops before the response
                    // comes in.
                    mPocketBar.progressiveStop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    // Runs the given task on the hosting activity's UI thread, if attached.
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
