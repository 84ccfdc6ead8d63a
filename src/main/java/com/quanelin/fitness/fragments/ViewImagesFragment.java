/*
 * Shows a member's assessment images in a grid. Building the view sends one image-list request
 * through a SoapData worker, and onSoapResponse stores the response in the soapResponse field and
 * then posts its tag to the handler. On the main thread the handler reads that field and turns
 * each DocumentElement row into an ImageModel holding a date and an image string in mList. When
 * there are rows it sets a new ImageAdapter on the grid. The field must be set before the message
 * is sent, because the message carries only the tag. Errors are shown as a toast or an alert
 * dialog on the UI thread.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ImageAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ImageModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ViewImagesFragment extends Fragment implements SoapListener {
    private View mView;

    private Context mContext;



    /**
     * Written by onSoapResponse and read by the handler, so it holds only the latest response.
     */
    SoapObject soapResponse;
    /**
     * Refilled on every response with rows, so a repeated load lists each image once.
     */
    ArrayList<ImageModel> mList = new ArrayList<>();
    /**
     * Scratch values for each row's EsDate and Image, left holding the last row's values after
     * parsing.
     */
    private String Image, date_name;
    public ImageAdapter mAdapter;
    private GridView gridView;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the image tag is handled; messages with any other what code are ignored.
            switch (msg.what) {

                case Constants.WS_TAG_Images:

                    try {
                        // A response without diffgram throws here and is caught, so the grid keeps
                        // what it showed.
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffgram.toString());
                        if (diffgram.equals("")) {
                            Log.e("message", "" + diffgram.toString());
                            Utils.show_Toast(mContext, "No data Found");
                        } else if (diffgram.hasProperty("DocumentElement")) {
                            SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                            Log.e("message", "" + documentElement.toString());
                            // Clearing before the loop drops rows from an earlier response, and
                            // the notify tells any existing adapter that the list changed.
                            mList.clear();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            for (int i = 0; i < documentElement
                                    .getPropertyCount(); i++) {

                                SoapObject current = (SoapObject) documentElement.getProperty(i);
                                Log.e("message", "" + current.toString());

                                date_name = current.getPropertyAsString("EsDate");
                                Image = current.getPropertyAsString("Image");


                                // Rows are added in order, so two rows give two ImageModel
                                // entries, each holding its EsDate text and Image string as
                                // received.
                                mList.add(new ImageModel(date_name, Image));
                            }

                            // Zero only when DocumentElement had no rows.
                            if (mList.size() == 0) {
                                // The grid keeps its earlier adapter, if it had one.
                                Toast.makeText(mContext, "No Images Found.", Toast.LENGTH_SHORT).show();
                            } else {

                                // A new adapter is built for each response, showing each entry
                                // with the card_images layout.
                                mAdapter = new ImageAdapter(mContext, R.layout.card_images, mList);
                                gridView.setAdapter(mAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once and used for preferences, toasts, dialogs and the adapter.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_images, container, false);
        initViews();
        return mView;
    }

    private void initViews() {

        gridView = (GridView) mView.findViewById(R.id.gridView);
        // The request starts as soon as the views exist, so each time the view is recreated the
        // fetch runs again and refills mList.
        loadImages();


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
     * Sends the stored user ID as the requestedUid parameter; the response comes back tagged
     * WS_TAG_Images.
     */
    private void loadImages() {
        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String userID = UtilsNew.getPreferenceString(mContext, "UserId", "");

        String methodName = "GetMemberAssesmentImageList";
        String namespace = "http://www.fitservice.example/";
        String soapaction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("requestedUid", userID);
        SoapData data = new SoapData(soapaction, methodName, namespace, url, request, this, Constants.WS_TAG_Images);
        data.start();
    }


    @Override
    public void onSoapResponse(SoapObject soapResponse, int which) {

        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        // Stored before posting, because sendEmptyMessage carries only the tag and the handler
        // reads the response from this field.
        this.soapResponse = soapResponse;
        Utils.show_Toast(mContext, "hello");
        handler.sendEmptyMessage(which);

    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The exact text "No data found" is shown as a toast and any other text as an
                // alert dialog; this fragment has no progress bar to stop.
                if (error.equals("No data found"))
                    Utils.show_Toast(mContext, "" + error);
                else
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();


            }
        });

    }

    // Runs the given task on the hosting activity's UI thread, if attached.
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
