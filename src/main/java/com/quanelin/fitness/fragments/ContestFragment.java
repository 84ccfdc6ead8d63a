/*
 * Shows contest results for the signed-in member. On start it asks the server for the contest list
 * and fills the spinner with it. Each spinner choice sets contestType and sends two requests, one
 * for the member's own rank and time and one for the leaderboard. Every request goes through send,
 * and every reply comes back through onSoapResponse carrying its request's tag. The reply is then
 * posted to the handler, whose switch on that tag parses the diffgram rows and updates the views.
 * The progress bar starts with each request and stops on any reply or error.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ContestAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ContestData;
import com.quanelin.fitness.model.ContestData1;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Contest results: the contests in a spinner; for the chosen one, the member's own rank and time
 * (ContestData) and the leaderboard (ContestData1 rows through ContestAdapter).
 */
public class ContestFragment extends Fragment implements SoapListener, AdapterView.OnItemSelectedListener {

    /**
     * Prefix of each request element and, joined with the method name, of the SOAP action.
     */
    private static final String NAMESPACE = "http://www.fitservice.example/";

    private Context mContext;
    private View mView;
    private RecyclerView rv1;
    private ContestAdapter mAdapter;
    /**
     * Leaderboard rows, cleared and refilled on every leaderboard reply; a new ContestAdapter is
     * built over this same list each time.
     */
    private List<ContestData1> mList = new ArrayList<>();
    /**
     * Contest names in spinner order; the spinner's adapter is built over this list, so a spinner
     * position indexes it directly in onItemSelected.
     */
    private ArrayList<String> contestTypes = new ArrayList<>();
    private Spinner contest_spinner;
    private TextView user_rank, user_time, no_data;
    private SmoothProgressBar mPocketBar;
    /**
     * The contest chosen in the spinner, sent with both the rank and the leaderboard requests;
     * null until the first selection.
     */
    private String contestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks every view up in mView, so it must run after this inflate.
        mView = inflater.inflate(R.layout.fragment_contest, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Keeps the bar on screen only while it animates, so progressiveStart and progressiveStop
        // alone control whether it is seen.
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

        contest_spinner = (Spinner) mView.findViewById(R.id.contest_spinner);
        // Selections come back to onItemSelected, which sends the two per-contest requests.
        contest_spinner.setOnItemSelectedListener(this);
        user_rank = (TextView) mView.findViewById(R.id.user_rank);
        user_time = (TextView) mView.findViewById(R.id.user_time);
        no_data = (TextView) mView.findViewById(R.id.no_data);

        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(new LinearLayoutManager(mContext));
        rv1.setItemAnimator(new DefaultItemAnimator());

        // The bar runs until the contest list reply or an error stops it.
        mPocketBar.progressiveStart();
        loadContests();
    }

    /** The contests the member can see. */
    private void loadContests() {
        String METHOD_NAME = "GetContestList";
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        // The member id comes from the stored session; if none is stored, an empty string is sent.
        soapRequest.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        send(METHOD_NAME, soapRequest, Constants.WS_TAG_Contest_List);
    }

    /** The member's own rank and time in the chosen contest. */
    private void loadMemberRank() {
        String METHOD_NAME = "GetMemberContestRank";
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        soapRequest.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        soapRequest.addProperty("ContestType", contestType);
        send(METHOD_NAME, soapRequest, Constants.WS_TAG_ContestData);
    }

    /** The chosen contest's leaderboard. */
    private void loadLeaderboard() {
        String METHOD_NAME = "GetContestLeaderboard";
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        soapRequest.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        // Uses the same contestType as loadMemberRank, so both replies describe the same contest
        // unless the selection changes in between.
        soapRequest.addProperty("ContestType", contestType);
        send(METHOD_NAME, soapRequest, Constants.WS_TAG_ContestData1);
    }

    private void send(String METHOD_NAME, SoapObject soapRequest, int tag) {
        // The endpoint is the stored server address with Constants.BASE_URL appended; with no
        // stored address only BASE_URL remains.
        String urlLink = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        // The SOAP action is the namespace plus the method name; tag comes back unchanged as what
        // in onSoapResponse, which is how the handler tells the three replies apart.
        new SoapData(NAMESPACE + METHOD_NAME, METHOD_NAME, NAMESPACE, urlLink, soapRequest, this, tag).start();
    }

    @Override
    public void onSoapResponse(SoapObject soapResponse, int what) {
        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        // Each reply travels with its own message, as two requests are out at once.
        handler.sendMessage(handler.obtainMessage(what, soapResponse));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // Posted to the main looper so the bar and the dialog are touched on the main thread
        // whatever thread reports the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPocketBar.progressiveStop();
                // The server's no-data message is shown as a short toast; any other error gets a
                // dialog with an OK button.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    /** The rows under diffgram/DocumentElement; an empty reply has none. */
    private static SoapObject rows(Object response) {
        // A reply without diffgram or DocumentElement makes these ksoap2 lookups throw, and the
        // callers' catch blocks turn that into an empty result.
        SoapObject diffgram = (SoapObject) ((SoapObject) response).getProperty("diffgram");
        return (SoapObject) diffgram.getProperty("DocumentElement");
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; msg.what is the request tag and msg.obj the SoapObject reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply stops the bar, including the first of the two per-contest replies.
            mPocketBar.progressiveStop();
            switch (msg.what) {
                case Constants.WS_TAG_Contest_List:
                    // Cleared first so that a repeated list reply replaces the names rather than
                    // appending to them.
                    contestTypes.clear();
                    // Rows are read until one fails; names read before a failure are kept, and if
                    // none are read the no-contests text is shown.
                    try {
                        SoapObject table = rows(msg.obj);
                        for (int i = 0; i < table.getPropertyCount(); i++) {
                            contestTypes.add(((SoapObject) table.getProperty(i)).getPropertyAsString("ContestType"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (contestTypes.isEmpty()) {
                        no_data.setText("No contests");
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        // Setting the adapter selects the first contest, which loads its results.
                        contest_spinner.setAdapter(new ArrayAdapter<String>(mContext,
                                android.R.layout.simple_spinner_dropdown_item, contestTypes));
                    }
                    break;

                case Constants.WS_TAG_ContestData:
                    ContestData data = null;
                    try {
                        // Only the first row is read; an empty or malformed reply throws here and
                        // leaves data null, which shows the no-result text.
                        SoapObject row = (SoapObject) rows(msg.obj).getProperty(0);
                        data = new ContestData(row.getPropertyAsString("ContestType"),
                                row.getPropertyAsString("UserRank"), row.getPropertyAsString("UserTime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        user_rank.setText("You have no result in this contest yet.");
                        user_time.setText("");
                    } else {
                        user_rank.setText("Your rank: " + data.getUserRank());
                        user_time.setText("Your time: " + data.getUserTime());
                    }
                    break;

                case Constants.WS_TAG_ContestData1:
                    // Cleared before parsing, so a failure part way through leaves only the rows
                    // this reply has yielded so far.
                    mList.clear();
                    try {
                        SoapObject table = rows(msg.obj);
                        for (int i = 0; i < table.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) table.getProperty(i);
                            mList.add(new ContestData1(row.getPropertyAsString("RowNo"),
                                    row.getPropertyAsString("UserName"),
                                    row.getPropertyAsString("ActivityDistance"),
                                    row.getPropertyAsString("TimeTaken")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is set even when the list is empty, so the previous contest's
                    // rows do not stay behind the no-data text.
                    mAdapter = new ContestAdapter(mContext, mList);
                    rv1.setAdapter(mAdapter);
                    if (mList.isEmpty()) {
                        rv1.setVisibility(View.GONE);
                        no_data.setText("No results yet");
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        // Both visibilities are reset so that the message left by an earlier empty
                        // contest is hidden again.
                        rv1.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // For example, choosing the second spinner entry sets contestType to contestTypes.get(1)
        // and sends that name with both requests.
        contestType = contestTypes.get(position);
        // Both requests go out one after the other; their replies can arrive in either order and
        // each is handled by its own tag.
        mPocketBar.progressiveStart();
        loadMemberRank();
        loadLeaderboard();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
