/*
 * Loads the check-in history when the view is created and lists each visit's time and date in a
 * RecyclerView. loadCheckIns sends a SOAP GetCheckinDetail request with the stored AccessCode to a
 * URL made from the "url" preference followed by Constants.BASE_URL. onSoapResponse stores the
 * reply in soapResponse and posts an empty message whose what is the request tag; handler reads
 * that field, rebuilds mList and sets a new adapter. Errors go through the local runOnUiThread
 * helper as a toast or an alert. mContext is set in onCreate, which runs before onCreateView and
 * its request.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ViewCheckInAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ViewCheckInModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.ksoap2.serialization.SoapObject;

public class ViewCheckInFragment extends Fragment implements SoapListener {

    private View mView;
    private android.support.v7.widget.RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rv1;
    private ArrayList<String> mList1;
    private ArrayList<String> mList2;
    private Spinner sp1;
    private Spinner sp2;
    private ViewCheckInAdapter mAdapter;
    private String query;
    private String description;
    private String member;
    private String display_name;
    private String trainer;
    private SmoothProgressBar mPocketBar;
    /**
     * Set in onCreate so that initViews and loadCheckIns can read preferences and build views
     * before any reply arrives.
     */
    private Context mContext;
    SoapObject soapResponse;
    /**
     * Refilled from each response, which replaces the rows already here.
     */
    private List<ViewCheckInModel> mList = new ArrayList<ViewCheckInModel>();
    /**
     * time and date only hold the current row while the handler builds each ViewCheckInModel;
     * after parsing they keep the last row's values.
     */
    private String time, date, ClassName, ScheduleTime, ClassStatus, UnregisterText, Action, IsUnregister;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_view_check_in, container, false);
        initViews();
        return mView;
    }

    private void initViews()
    {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks()
        {
            @Override
            public void onStop()
            {
                mPocketBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart()
            {
                mPocketBar.setVisibility(View.VISIBLE);
            }
        });
        // The layout manager needs mContext, so this depends on onCreate having run first.
        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.rv_check_in);
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new FadeInAnimator());

        // loadCheckIns starts the progress bar itself; the start call after it has no further
        // effect while the bar is running.
        loadCheckIns();

        mPocketBar.progressiveStart();

    }


    private void loadCheckIns()
    {
        mPocketBar.progressiveStart();
        // The "url" preference is joined directly in front of BASE_URL. If the preference is
        // empty, BASE_URL is used on its own.
        final String FINAL_URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String accesscode = UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        final String NAMESPACE = "http://www.soap-service.example/";
        String SOAPACTION = NAMESPACE + "GetCheckinDetail";
        String METHOD_NAME = "GetCheckinDetail";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("AccessCode", accesscode);
        // WS_TAG_Check_IN comes back as requestCode in onSoapResponse and selects the handler's
        // only active branch.
        SoapData soapData = new SoapData(SOAPACTION, METHOD_NAME, NAMESPACE, FINAL_URL, request, ViewCheckInFragment.this, Constants.WS_TAG_Check_IN);
        soapData.start();
    }

    @Override
    public void onSoapResponse(SoapObject sResponse, int requestCode) {

        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" +sResponse);
        // The handler reads this field when the message is handled, not a copy, so a newer reply
        // stored before then is the one that gets parsed.
        soapResponse = sResponse;
        Utils.show_Toast(mContext,"hello");
        // The message carries only the tag; the reply itself travels through the soapResponse
        // field.
        handler.sendEmptyMessage(requestCode);
    }

    @Override
    public void onSoapError(final String msg) {

        Log.e("SoapError", "SoapError" + msg);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (msg.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + msg);
                }
                else
                {
                    Utils.getAlertDialog(mContext, "" + msg, new Handler()).show();
                }
            }
        });
        // The bar is stopped on every error, whether or not the activity is still attached.
        mPocketBar.progressiveStop();

    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Constants.WS_TAG_Check_IN:
                    // Each child of DocumentElement is one visit row, read by its TimeOfVisit and
                    // DateOfVisit properties.
                    SoapObject diffObj = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffObj.toString());
                    try
                    {
                        SoapObject docObj = (SoapObject) diffObj.getProperty("DocumentElement");
                        Log.e("message", "" + docObj.toString());

                        // The list is cleared first, so each reply replaces the rows shown instead
                        // of adding to them.
                        mList.clear();
                        for(int i=0; i<docObj.getPropertyCount();i++)
                        {
                            SoapObject row = (SoapObject) docObj.getProperty(i);
                            Log.e("message", "" +row.toString());
                            time = row.getPropertyAsString("TimeOfVisit");
                            date = row.getPropertyAsString("DateOfVisit");
                            mList.add(new ViewCheckInModel(time,date));
                        }

                        // A new adapter is created for each reply and set on the RecyclerView,
                        // which is then made visible.
                        mAdapter = new ViewCheckInAdapter(mContext,getActivity(), mList);
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        rv1.setVisibility(View.VISIBLE);

                    }
                    catch (Exception ex)
                    {
                        UtilsNew.showToast(mContext,"No Data Found");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * When the fragment is detached, getActivity() is null and the runnable is dropped, so no
     * message is shown.
     */
    private void runOnUiThread(Runnable runnable) {
        // SOAP errors arrive off the main thread; post to the activity when still attached
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }


}
