/*
 * Shows a spinner of class-series categories and a list of the series for the chosen category,
 * both fetched over SOAP. initViews sends the category request first. Its reply fills the spinner
 * and sends series requests, and the spinner listener sends another series request whenever a
 * category is picked. SoapData reports back through onSoapResponse or onSoapError. The response is
 * kept in soapResponse and its request code is posted to handler, whose switch parses the reply on
 * the handler's thread and updates the spinner, category, mList and the RecyclerView.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.RegisterPurchaseClassServiceAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.RegisterPurchaseClassSeriesModel;
import com.quanelin.fitness.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own SoapListener, so both requests share the same callbacks and are told apart only
 * by the request code given to SoapData.
 */
public class RegisterPurchaseClassServiceFragment extends Fragment implements SoapListener, AdapterView.OnItemSelectedListener {

    private Context mContext;
    private View mView;
    private RecyclerView rv1;
    private String display_name, member;
    /**
     * One list reused across series replies: it is cleared and refilled, then handed to a fresh
     * adapter.
     */
    private List<RegisterPurchaseClassSeriesModel> mList = new ArrayList<>();
    private RegisterPurchaseClassServiceAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SmoothProgressBar mPocketBar;
    private Spinner country_Name;
    /**
     * Latest reply, written by onSoapResponse and read later by handler when the posted message is
     * processed.
     */
    SoapObject soapResponse;
    /**
     * Category name sent by loadClassSeries, set from the spinner's selected item either by a user
     * pick or after the category reply rebuilds the spinner.
     */
    String category;

    /**
     * Value strings from the category reply, in reply order, backing the spinner adapter.
     */
    ArrayList<String> categoryNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toasts, dialogs and adapters; onCreate runs once the fragment is attached, so
        // getActivity() has an activity here.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase_layout, container, false);
        initViews();
        return mView;
    }

    private void initViews() {

        /* SmoothProgressBar setup. */

        mPocketBar = mView.findViewById(R.id.pocketProgressBar);
        // Ties visibility to the drawable's animation, so the bar shows while started and hides
        // once progressiveStop finishes it.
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
        rv1 = mView.findViewById(R.id.recyclerView);
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());

        // Sent before country_Name is looked up; the reply only touches the spinner later, when
        // handler processes it.
        loadCategories();

        country_Name = (Spinner) mView.findViewById(R.id.country_Name);
        country_Name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the item at the spinner's current selection, which is the position passed
                // in, and uses it as the category for the series request.
                category = country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();

                loadClassSeries();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Started after the category request is sent; onSoapResponse and onSoapError each stop it.
        mPocketBar.progressiveStart();
    }

    /**
     * Sends the current value of category as "Category". The reply comes back with request code
     * 19710.
     */
    private void loadClassSeries() {

        String methodName = "GetProgramClassSeriesList";
        String url = Constants.BASE_URL3;
        String namespace = "http://www.classservice.example/";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("Category", category);
        // The SOAP action is namespace plus method name; this fragment is the listener, and the
        // request code routes the reply to the series case in handler.
        new SoapData(namespace + methodName, methodName, namespace, url, request, this, Constants.WS_GetProgramClassSeriesList).start();

    }

    private void loadCategories() {

        String methodName = "GetProgramClassSeriesCategoryList";
        String url = Constants.BASE_URL3;
        String namespace = "http://www.classservice.example/";
        SoapObject request = new SoapObject(namespace, methodName);
        // Carries no properties; its request code routes the reply to the category case in
        // handler.
        new SoapData(namespace + methodName, methodName, namespace, url, request, this, Constants.WS_GetProgramClassSeriesCategoryList).start();

    }

    /**
     * The spinner uses the anonymous listener set in initViews, not these interface methods, so
     * they stay empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSoapResponse(SoapObject result, int request_code) {

        mPocketBar.progressiveStop();

        Log.e("SoapResponse", "SoapResponse" + result);
        // Kept in a field because the message sent below carries only the request code.
        soapResponse = result;

        Utils.show_Toast(mContext, "hello");

        // The request code becomes msg.what; a code matching neither case in handler is ignored.
        handler.sendEmptyMessage(request_code);

    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // Posted through handler so the toast or dialog is built on the handler's thread. The text
        // "No data found" gets a short toast; any other error opens an alert dialog.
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

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Built at field initialisation with no looper argument, so it runs on the looper of the
     * thread that creates the fragment. Each case reads soapResponse, so it relies on
     * onSoapResponse having stored the reply before posting.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Category list response
                case Constants.WS_GetProgramClassSeriesCategoryList:

                    try {
                        // Rows sit under diffgram and then DocumentElement; a failure to find or
                        // cast either lands in the catch below and is only printed.
                        final SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());
                        final SoapObject DocumentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", "" + DocumentElement.toString());

                        // Cleared first, so a second category reply (a recreated view) replaces
                        // the names instead of repeating them.
                        categoryNames.clear();
                        // Each row sends its own series request, so a reply with three categories
                        // sends three GetProgramClassSeriesList calls, each with the category
                        // selected after that row's adapter rebuild.
                        for (int i = 0; i < DocumentElement.getPropertyCount(); i++) {

                            SoapObject response = (SoapObject) DocumentElement.getProperty(i);

                            final String description = response.getPropertyAsString("Text");
                            final String value = response.getPropertyAsString("Value");

                            categoryNames.add(value);
                            System.out.println("just des:::: " + value.toString());
                            // The adapter is rebuilt each time a row is added. The selected item
                            // is then read back into category before requesting its series.
                            country_Name.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, categoryNames));
                            category = country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();

                            loadClassSeries();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Class series list response
                case Constants.WS_GetProgramClassSeriesList:
                    try {

                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());

                        // A reply with no rows has no DocumentElement; that case hides the list
                        // and shows a toast, leaving mList as it was.
                        if (diffgram.hasProperty("DocumentElement")) {

                            SoapObject DocumentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                            Log.e("message", "" + DocumentElement.toString());
                            mList.clear();

                            for (int i = 0; i < DocumentElement.getPropertyCount(); i++) {

                                SoapObject response = (SoapObject) DocumentElement.getProperty(i);

                                String tempCatString = response.getPropertyAsString("tempCatString");
                                String itemId = response.getPropertyAsString("itemId");
                                String Title = response.getPropertyAsString("Title");
                                String ClassSeriesLengthDisplay = response.getPropertyAsString("ClassSeriesLengthDisplay");
                                String ClassSeriesCapacityDisplay = response.getPropertyAsString("ClassSeriesCapacityDisplay");
                                String ClassSeriesPriceDisplay = response.getPropertyAsString("ClassSeriesPriceDisplay");


                                mList.add(new RegisterPurchaseClassSeriesModel(itemId, Title, ClassSeriesLengthDisplay, ClassSeriesCapacityDisplay, ClassSeriesPriceDisplay));

                            }
                            // A new adapter is built over the same mList on every reply that has
                            // rows.
                            mAdapter = new RegisterPurchaseClassServiceAdapter(mContext, getActivity(), mList);
                            // Drops cached item views so none from the previous adapter are
                            // reused.
                            rv1.getRecycledViewPool().clear();
                            mAdapter.notifyDataSetChanged();
                            rv1.setAdapter(mAdapter);
                            rv1.setVisibility(View.VISIBLE);
                        } else {

                            // GONE rather than INVISIBLE, so the empty list takes no space until a
                            // later reply with rows makes it visible again.
                            rv1.setVisibility(View.GONE);
                            Toast.makeText(mContext, "No Data Available", Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

        }
    };

}
