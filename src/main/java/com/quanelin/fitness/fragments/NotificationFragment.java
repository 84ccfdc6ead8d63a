/*
 * Fetches the user's pushed notifications from a SOAP service and lists them newest first in a
 * RecyclerView. onCreate keeps the activity as the context, onCreateView inflates the layout, and
 * initViews sets up the progress bar and list before calling loadNotifications. loadNotifications
 * reads the base URL and user id from preferences and starts a SoapData request with a fresh
 * SoapListnerObject. The listener stores the response and messages its Handler, which parses the
 * rows into mList, sorts them and attaches a new adapter; errors are posted to the same Handler to
 * show a toast or dialog, and both paths stop the bar.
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

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.NotificationAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.NotoficationModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Every view, the context, the adapter and the list are static so the static loadNotifications and the
 * static listener can reach them; a second instance overwrites them. Each fetch replaces the rows
 * of mList.
 */
public class NotificationFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public static View mView;
    public static Context mContext;
    public static SmoothProgressBar mPocketBar;
    private LinearLayoutManager mLayoutManager;
    public static RecyclerView rv1;
    public static NotificationAdapter mAdapter;
    public static List<NotoficationModel> mList = new ArrayList<>();

    public NotificationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadNotifications and the listener read this static context, so onCreate of some
        // instance must have run before loadNotifications is called from anywhere else.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored before initViews is called, because initViews finds every child view through
        // mView.
        mView = inflater.inflate(R.layout.notification_fragment, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Ties visibility to the animation: the bar shows when the drawable reports that it
        // started and hides when it reports that it stopped.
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
        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
        // Lets the RecyclerView skip re-measuring itself when the adapter's content changes.
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
        // The request is started before the bar animates; the response's handler stops the bar,
        // and progressiveStart then makes it visible through the onStart callback.
        loadNotifications();
        mPocketBar.progressiveStart();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public static void loadNotifications() {
        // The preference holds the leading part and Constants.BASE_URL is appended, so with no
        // saved "url" the endpoint is Constants.BASE_URL alone.
        String URL = UtilsNew.getPreferenceString(mContext, "url", "");
        URL = URL + Constants.BASE_URL;

        // The saved user id, read with an empty default, is the request's only parameter, added
        // under "UserId".
        String UserID = UtilsNew.getPreferenceString(mContext, "UserId", "");

        String METHOD_NAME = "PushedMessagesList";
        String SOAP_ACTION = "http://www.fitservice.example/PushedMessagesList";
        // The namespace and method name here must match SOAP_ACTION, which is that namespace
        // followed by the method name.
        SoapObject request = new SoapObject("http://www.fitservice.example/", METHOD_NAME);
        request.addProperty("UserId", UserID);

        // Each call makes a new listener, and with it a new Handler bound to the calling thread;
        // the listener forwards the id it receives as msg.what, and handleMessage acts only when
        // that id equals this tag.
        new SoapData(SOAP_ACTION, METHOD_NAME, "http://www.fitservice.example/", URL, request, new SoapListnerObject(), Constants.WS_TAG_Notofication).start();
    }


    static class SoapListnerObject implements SoapListener {
        /**
         * Static, so handleMessage reads whichever response was stored last, not one tied to its
         * own message.
         */
        public static SoapObject soapResponse;

        @Override
        public void onSoapResponse(SoapObject response, int id) {
            Log.e("SoapResponse", "SoapResponse" + response);
            soapResponse = response;
            Utils.show_Toast(mContext, "hello");
            // Only the id is sent; parsing and every view change happen in handleMessage on the
            // Handler's thread.
            handler.sendEmptyMessage(id);

        }

        @Override
        public void onSoapError(String error) {
            Log.e("SoapError", "SoapError" + error);
            runOnUiThread(new Runnable() {
                public void run() {
                    // "No data found" is treated as a plain empty result and gets a short toast;
                    // any other error text opens a dialog.
                    if (error.equals("No data found"))
                        Utils.show_Toast(mContext, "" + error);
                    else
                        Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                    mPocketBar.progressiveStop();
                }

            });

        }

        // The handler is created on the UI thread, so posting to it runs the task there.
        private void runOnUiThread(Runnable runnable) {
            handler.post(runnable);
        }

        /**
         * Reads diffgram, then DocumentElement; every child of DocumentElement is one notification
         * row read by its named fields. The bar is stopped here, on the UI thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Any other message id is ignored, which leaves the bar running and the list
                // unchanged.
                if (msg.what == Constants.WS_TAG_Notofication) {
                    mPocketBar.progressiveStop();
                    // Cleared before the empty check, so an empty response also drops the rows
                    // from the previous fetch.
                    mList.clear();
                    SoapObject diffGram = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + diffGram.toString());
                        // A diffgram with no children prints as "anyType{}", ksoap2's text for an
                        // empty SoapObject; that case hides the list and shows a toast instead of
                        // parsing.
                        if (!diffGram.toString().equalsIgnoreCase("anyType{}")) {

                        SoapObject element = (SoapObject) diffGram.getProperty("DocumentElement");
                        Log.e("message", "" + element.toString());

                        for (int i = 0; i < element.getPropertyCount(); i++) {
                            SoapObject itemNew = (SoapObject) element.getProperty(i);
                            String Message = itemNew.getPropertyAsString("Message");
                            String WorkflowMessageID = itemNew.getPropertyAsString("MessageId");
                            String DisplayName = itemNew.getPropertyAsString("SentBy");
                            String PushDate = itemNew.getPropertyAsString("PushDate");
                            String PushTime = itemNew.getPropertyAsString("PushTime");
                            String unReadNotificationStatus = itemNew.getPropertyAsString("unReadNotificationStatus");
                            // The constructor takes these in a different order from the reads:
                            // message, sender, date, time, unread status, then message id.
                            mList.add(new NotoficationModel(Message, DisplayName, PushDate, PushTime, unReadNotificationStatus, WorkflowMessageID));
                        }

                        // Newest notifications first
                        Collections.sort(mList, new Comparator<NotoficationModel>() {
                            @Override
                            public int compare(NotoficationModel lhs, NotoficationModel rhs) {
                                String lhsPushDate = lhs.getPushDate() + " " + lhs.getPushTime();
                                String rhsPushDate = rhs.getPushDate() + " " + rhs.getPushTime();
                                // Both default to the moment of the comparison, so a pair with an
                                // unparseable date compares as if it had been pushed now.
                                Date lhsDate = new Date();
                                Date rhsDate = new Date();
                                // The pattern expects, for example, "03/15/2020 02:30 PM": month
                                // first, a 12-hour hour and an English AM/PM marker, whatever the
                                // device's language.
                                SimpleDateFormat sdformat1 = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                                try {
                                    // If the left string fails to parse, the right one is never
                                    // parsed, so both keep their defaults and the pair compares as
                                    // nearly equal.
                                    lhsDate = sdformat1.parse(lhsPushDate);
                                    rhsDate = sdformat1.parse(rhsPushDate);
                                } catch (ParseException pe) {
                                    pe.printStackTrace();
                                }
                                // Reversed order gives newest first: with lhs on the 15th and rhs
                                // on the 16th of the same month, rhsDate is later, the result is
                                // positive, and lhs sorts after rhs.
                                return rhsDate.compareTo(lhsDate);
                            }
                        });
                        mAdapter = new NotificationAdapter(mContext, mList);
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        // Restores visibility after an earlier empty response set the list to
                        // GONE.
                        rv1.setVisibility(View.VISIBLE);
                    } else {
                        rv1.setVisibility(View.GONE);
                        UtilsNew.showToast(mContext, "No Notifications");
                    }
                }
            }


        };

    }

}
