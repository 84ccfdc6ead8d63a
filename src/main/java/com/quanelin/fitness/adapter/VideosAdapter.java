/*
 * Shows playlist videos as cards with title, ID and thumbnail, and on a tap first reports the view
 * over SOAP, then opens the player. A tap stores the item's ID, URL and today's date in fields,
 * and addVideoActivity builds the request from those fields plus stored preferences. The request
 * goes to SoapData with this adapter as listener. Replies and errors both pass through handler.
 * The player starts only after the reply's nested tables are found, using whatever URL is stored
 * when the reply is handled.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.VideoPlayer;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PlaylistItem;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> implements SoapListener{

    /**
     * Written on each card tap and read both when the request is built and when the reply is
     * handled; both are empty until the first tap.
     */
    String VideoID_="",VideoURL_="";
    private Context mContext;
    private List<PlaylistItem> mList;
    private Fragment mFrag;
    /**
     * Latest reply, set in onSoapResponse before the message is sent, so handleMessage can read
     * it.
     */
    SoapObject soapResponse;
    /**
     * Tap date in month/day/four-digit-year form, sent as entDate.
     */
    String current_date = "";


    /**
     * The list is kept by reference, so add and getItemCount work on the caller's list.
     */
    public VideosAdapter(Context context, Fragment _frag, List<PlaylistItem> list) {
        this.mContext = context;
        this.mFrag = _frag;
        this.mList = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardview_playlist_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.video_title.setText(mList.get(i).getTitle());
        // The second text view shows the item's ID, not a description.
        viewHolder.video_desc.setText(mList.get(i).getID());

        // A null thumbnail starts no load, so a recycled holder keeps the image it showed before.
        if (mList.get(i).getThumbnail() != null) {
            Picasso.with(mFrag.getActivity()).load(mList.get(i).getThumbnail())
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .into(viewHolder.video_thumbnail);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends to the shared list and redraws every row, not just the new ones.
     */
    public void add(List<PlaylistItem> movies) {
        mList.addAll(movies);
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView video_title, video_desc;
        public ImageView video_thumbnail;
        public ViewHolder(View v) {
            super(v);
            video_title = (TextView) v.findViewById(R.id.video_title);
            video_desc = (TextView) v.findViewById(R.id.video_desc);
            video_thumbnail = (ImageView) v.findViewById(R.id.video_thumbnail);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SimpleDateFormat mdformat = new SimpleDateFormat("MM/dd/yyyy");
                    Date currentTime = Calendar.getInstance().getTime();
                    current_date = mdformat.format(currentTime);
                    // getAdapterPosition gives the row's position at click time, which may differ
                    // from the position at bind time.
                    VideoID_=mList.get(getAdapterPosition()).getID();
                    VideoURL_=mList.get(getAdapterPosition()).getURL();
                    addVideoActivity();
                }
            });

        }

    }


    // Reports the video view to the server; the player is opened once the response arrives.
    private void addVideoActivity() {
        // The endpoint is the "url" preference followed by Constants.BASE_URL; any missing
        // preference becomes an empty string.
        String baseUrl = UtilsNew.getPreferenceString(mContext, "url", "");
        String URL = baseUrl + Constants.BASE_URL;

        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String PlatformID = UtilsNew.getPreferenceString(mContext, "PlatformID", "");

        final String NAMESPACE = "http://www.fitsoft.example/";
        final String SOAP_ACTION = "http://www.fitsoft.example/AddVideoActivity";
        final String METHOD_NAME = "AddVideoActivity ";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("PlatformID", PlatformID);
        request.addProperty("VideoID", VideoID_);
        request.addProperty("UserId", UserId);
        request.addProperty("entDate", current_date);
        // The request code comes back in onSoapResponse as the message code and picks the branch
        // in handleMessage.
        SoapData sd = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request, this, Constants.WS_AddVideoActivity);
        sd.start();
        System.out.println("SOAP: "+request);

    }

    @Override
    public void onSoapResponse(SoapObject response, int reqcode) {
        Log.e("SoapResponse","SoapResponse"+response);
        soapResponse=response;
        handler.sendEmptyMessage(reqcode);
    }

    /**
     * "No data found" shows a toast and any other error shows a dialog; both run through handler.
     */
    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError","SoapError"+error);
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

    }


    /**
     * Posts to handler, so the runnable runs on the looper handler was bound to.
     */
    private void runOnUiThread(Runnable runnable){
        handler.post(runnable);
    }


    /**
     * A Handler with no arguments binds to the looper of the thread that creates this adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==Constants.WS_AddVideoActivity) {
                // The reply must hold diffgram, then DocumentElement, then
                // dtAddVideoActivitytransaction. If any step is missing or the cast fails, the
                // exception is printed and the player is not opened.
                try {
                    SoapObject soapObjectResponse1 = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message",""+soapObjectResponse1.toString());
                    SoapObject dataTable1 = (SoapObject) soapObjectResponse1.getProperty("DocumentElement");
                    Log.e("message",""+dataTable1.toString());
                    SoapObject tableRows1 = (SoapObject) dataTable1.getProperty("dtAddVideoActivitytransaction");
                    Log.e("message",""+tableRows1.toString());

                    Intent intent = new Intent(mContext,VideoPlayer.class);
                    intent.putExtra("videoURL",VideoURL_);
                    mContext.startActivity(intent);

                    System.out.println("PRINTTT: "+VideoID_+"::"+VideoURL_);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
