/*
 * Lists purchasable services for a category chosen in a spinner, loaded through two SOAP calls.
 * The category call starts from initViews, and its reply fills the spinner. The spinner's
 * selection stores the category and sends the purchase-list call, this time with the user id.
 * onSoapResponse keeps each reply in a shared field and forwards only its tag to handler, which
 * parses the reply and updates the views. Errors are shown through a local runOnUiThread that
 * queues the display task on the same handler.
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
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.PurchaseServiceAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PurchaseModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Shares these fields between the request methods and handler. The flow runs from categories, to
 * the spinner, to category, to the purchase rows, to the recycler.
 */
public class PurchaseServiceFragment extends Fragment implements SoapListener,AdapterView.OnItemSelectedListener
{
    private Context mContext;
    private View mView;
    private PurchaseServiceAdapter mAdapter;
    private List<PurchaseModel> mList=new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rv1;
    private SmoothProgressBar mPocketBar;
     TextView tv_heading;
    /**
     * Reply most recently delivered to onSoapResponse. handler reads it when a message runs, so it
     * must be stored before the tag is sent.
     */
    SoapObject soapResponse;
    private String packagePrice;
    private String description;
    private Spinner country_Name;

    /**
     * Selected spinner text. It is null until the first selection and is sent as the category
     * property of the purchase request.
     */
    String category;
    /**
     * Category descriptions in reply order, used as the data of the spinner adapter.
     */
    ArrayList<String> categoryNames	= new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity context, stored once and reused for preferences, toasts, dialogs and both
        // adapters.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_purchase_layout, container, false);

        initViews();
        return mView;
    }

    private void initViews()
    {

         tv_heading=(TextView)mView.findViewById(R.id.tv_heading);
        tv_heading.setText("Purchase Services");


        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // Keeps the bar visible only while the progressive animation runs, between
        // progressiveStart and the end of progressiveStop.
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




        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
        rv1.setHasFixedSize(true);
        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());


        // Starts the category request. Its reply fills country_Name, which is found right below.
        loadServiceCategories();


        country_Name = (Spinner) mView.findViewById(R.id.country_Name);



        country_Name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the spinner's own selected item, so with categories [Pilates, Boxing] and
                // position 0 the category becomes Pilates, and loadPurchaseList sends it.
                category=country_Name.getItemAtPosition(country_Name.getSelectedItemPosition()).toString();

                loadPurchaseList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // The bar starts once. Either reply, or an error, stops it, and the later purchase request
        // does not start it again.
        mPocketBar.progressiveStart();


    }

    /**
     * Requests the purchase rows for category, tagged WS_TAG_Purchase, so the reply reaches the
     * first handler case.
     */
    private void loadPurchaseList()
    {

        // Joins the stored url preference with BASE_URL. If no url was saved, the empty default
        // leaves only BASE_URL.
        String urlLink = UtilsNew.getPreferenceString(mContext, "url", "")+ Constants.BASE_URL;

        String NAMESPACE = "http://www.soap-vendor.example/";
        String METHOD_NAME = "GetPurchaseMemberlistByCat";
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        soapRequest.addProperty("category", category);
        // Unlike the category-only request, this one also sends UserId from preferences, empty if
        // none was saved.
        soapRequest.addProperty("UserId",  UtilsNew.getPreferenceString(mContext, "UserId", ""));
        SoapData soapData = new SoapData(NAMESPACE+METHOD_NAME, METHOD_NAME, NAMESPACE, urlLink, soapRequest, this, Constants.WS_TAG_Purchase);
        soapData.start();
    }



    /**
     * Fetches the service categories using the stored AccessCode, with UserId sent as cid. The
     * reply tag routes it to the second handler case.
     */
    private void loadServiceCategories()
    {

        String urlLink =UtilsNew.getPreferenceString(mContext, "url", "")+Constants.BASE_URL;

        String NAMESPACE = "http://www.soap-vendor.example/";
        String METHOD_NAME = "GetServiceCategoriesList";
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);

        soapRequest.addProperty("accessCode", UtilsNew.getPreferenceString(mContext,"AccessCode",""));
        soapRequest.addProperty("cid", UtilsNew.getPreferenceString(mContext,"UserId",""));

        SoapData soapData = new SoapData(NAMESPACE+METHOD_NAME, METHOD_NAME, NAMESPACE, urlLink, soapRequest, this, Constants.WS_GetServiceCategoriesList);
        soapData.start();
    }

    @Override
    public void onSoapResponse(SoapObject soapResponse, int what)
    {

        mPocketBar.progressiveStop();
        Log.e("SoapResponse","SoapResponse"+soapResponse);
        // The message sent next holds only the tag, so storing the reply first is what lets
        // handler find it.
        this.soapResponse = soapResponse;
        Utils.show_Toast(mContext, "hello");
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onSoapError(final String error)
    {
        Log.e("SoapError","SoapError"+error);
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // An exact match on "No data found" shows a brief toast. Any other error text
                // opens an alert dialog instead.
                if (error.equals("No data found"))
                {
                    Utils.show_Toast(mContext,"" + error);
                }
                else
                {
                    Utils.getAlertDialog(mContext,"" + error,new Handler()).show();
                }
            }
        });

        // The bar is stopped directly here, while the message itself is shown later, when handler
        // runs the queued task.
        mPocketBar.progressiveStop();

    }

    // Fragments have no runOnUiThread of their own; this one posts the task to handler.
    private void runOnUiThread(Runnable runnable)
    {
        // The task waits behind any pending handler messages, so earlier replies are parsed before
        // the error is shown.
        handler.post(runnable);
    }



    /**
     * Bound to the looper of the thread that builds the fragment, since no looper is passed. Each
     * case walks reply → diffgram → DocumentElement → rows, and any exception from a missing level
     * is caught.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Constants.WS_TAG_Purchase:
                    try {
                        SoapObject result = (SoapObject) PurchaseServiceFragment.this.soapResponse.getProperty("diffgram");
                        Log.e("message", "" + result.toString());
                        result = (SoapObject) result.getProperty("DocumentElement");

                        Log.e("message", "" + result.toString());

                        // Cleared only after diffgram and DocumentElement resolve, so a reply with
                        // a different shape keeps the old rows.
                        mList.clear();
                        for (int i = 0; i < result.getPropertyCount(); i++)
                        {
                            SoapObject doc = (SoapObject) result.getProperty(i);
                            // packagePrice and description are fields rewritten on every row, so
                            // once the loop ends they hold the last row's values.
                            packagePrice = doc.getPropertyAsString("PackagePriceDisplay");
                            description = doc.getPropertyAsString("Description");
                            String id = doc.getPropertyAsString("Id");
                            String sessionCountDisplay = doc.getPropertyAsString("SessionCountDisplay");
                            String packageLengthDisplay = doc.getPropertyAsString("PackageLengthDisplay");

                            // ksoap2 shows an empty element as anyType{}, and this turns it into
                            // an empty string before the model is built.
                            if (packageLengthDisplay.equalsIgnoreCase("anyType{}"))
                                packageLengthDisplay = "";


                            String idDisplay = doc.getPropertyAsString("IdDisplay");
                            String IsReadOnly = doc.getPropertyAsString("IsReadOnly");

                            mList.add(new PurchaseModel(packagePrice, id, description,sessionCountDisplay,packageLengthDisplay,idDisplay,IsReadOnly));
                        }
                        // Each reply gets a fresh adapter over mList. For example, two rows under
                        // DocumentElement give two items, in reply order.
                        mAdapter = new PurchaseServiceAdapter(mContext, getActivity(),mList);
                        mAdapter.notifyDataSetChanged();
                        rv1.setAdapter(mAdapter);
                        rv1.setVisibility(View.VISIBLE);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // A row that failed after mList was cleared: the list shown is told.
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                    break;


                case Constants.WS_GetServiceCategoriesList:
                    try
                    {
                        SoapObject result = (SoapObject) PurchaseServiceFragment.this.soapResponse.getProperty("diffgram");
                        Log.e("message", "" + result.toString());
                        result = (SoapObject) result.getProperty("DocumentElement");

                        Log.e("message", "" + result.toString());


                        // categoryNames is cleared first, so a second category reply (a recreated
                        // view) replaces the names instead of repeating them.
                        categoryNames.clear();
                        // The spinner adapter is recreated and set after every added name, so the
                        // final adapter lists all categories. If there are no rows, the spinner is
                        // left untouched.
                        for (int i = 0; i < result.getPropertyCount(); i++)
                        {
                            SoapObject doc = (SoapObject) result.getProperty(i);
                            doc.getPropertyAsString("ItemCount");
                            doc.getPropertyAsString("accessCode");
                            doc.getPropertyAsString("Id");
                            doc.getPropertyAsString("cid");
                            String name = doc.getPropertyAsString("Description");
                            categoryNames.add(name);
                            System.out.println("just des:::: "  + name.toString());

                            ArrayAdapter aa = new ArrayAdapter(getContext(),android.R.layout.simple_spinner_dropdown_item,categoryNames);

                            country_Name.setAdapter(aa);

                        }


                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:

            }
        }
    };

    /**
     * The anonymous listener from initViews is the one set on country_Name, so these fragment
     * methods are not the ones called for its selections.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
