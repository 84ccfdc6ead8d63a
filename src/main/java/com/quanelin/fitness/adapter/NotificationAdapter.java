/*
 * Shows the user's notifications in a RecyclerView and lets a row be marked read or deleted on the
 * server. Binding makes unread rows bold and clickable. A tap, or the delete icon, stores the
 * row's id in messageid and sends a SOAP request after starting NotificationFragment's static
 * progress bar. onSoapResponse wraps the reply in a message for handler, which parses it, stops
 * the bar and reloads through NotificationFragment.loadNotifications. A failure also stops the bar
 * and shows a toast or alert. The fragment's static bar must exist before any request is sent.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.NotificationFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.NotoficationModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements SoapListener {
    private Context mContext;
    private List<NotoficationModel> mList;

    private LinearLayout linrlyt1;
    private FragmentActivity mFragment;
    /**
     * Shared by every row and read by updateNotificationStatus and deleteNotification when
     * sending, so it is always set just before those calls.
     */
    private String  messageid;
    /**
     * Set from each reply in onSoapResponse and again from msg.obj in handler just before parsing.
     */
    SoapObject soapResponse;

    public NotificationAdapter(Context ctx, List<NotoficationModel> list) {
        mContext = ctx;
        mList = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder   {

        public TextView notif_name,type,datetime;

         public LinearLayout linear_lyt1;
         public  ImageView delete_now;

        public ViewHolder(View v) {
            super(v);

            notif_name = (TextView) v.findViewById(R.id.notofication_name);
            linear_lyt1 = (LinearLayout) v.findViewById(R.id.linlayout1);
            type = (TextView) v.findViewById(R.id.notification_type );
            datetime = (TextView) v.findViewById(R.id.notification_date_time );
            delete_now = (ImageView) v.findViewById(R.id.delete_now );

        }
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notofication, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final NotificationAdapter.ViewHolder holder,final int position) {

        try {

            holder.notif_name.setText(mList.get(position).getMessage());
            holder.type.setText(mList.get(position).getSentBy());
            // The date and time are shown together, separated by three spaces.
            holder.datetime.setText(mList.get(position).getPushDate()+"   "+(mList.get(position).getPushTime()+""));

            // Status "False" marks unread: the row is bold and clickable. Read rows lose any
            // listener a recycled view kept from an unread one.
            if (mList.get(position).getUnReadNotificationStatus().equalsIgnoreCase("False")) {
                holder.notif_name.setTypeface(null, Typeface.BOLD);

                messageid = mList.get(position).getMessageId();
                // Id of this row, so a click marks this notification and not the last bound one
                final String itemMessageId = messageid;

                holder.linear_lyt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        messageid = itemMessageId;
                        updateNotificationStatus();

                        holder.notif_name.setTypeface(null, Typeface.NORMAL);
                    }
                });
            }else{
                holder.notif_name.setTypeface(null, Typeface.NORMAL);
                holder.linear_lyt1.setOnClickListener(null);

            }

            // The same unread test then sets an identical listener on the whole row view, so a tap
            // anywhere on an unread row marks it read. For a read row, both listeners are cleared.
            if (mList.get(position).getUnReadNotificationStatus().equalsIgnoreCase("False")) {
                holder.notif_name.setTypeface(null, Typeface.BOLD);
                messageid = mList.get(position).getMessageId();
                final String itemMessageId = messageid;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageid = itemMessageId;
                        updateNotificationStatus();

                        // The bold is removed at once, before any reply comes back.
                        holder.notif_name.setTypeface(null, Typeface.NORMAL);
                    }
                });
            }else{
                holder.notif_name.setTypeface(null, Typeface.NORMAL);
                holder.itemView.setOnClickListener(null);
            }

            // Every row gets a delete listener, read or not. The id is taken from the list at tap
            // time, using the position this row was bound with.
            holder.delete_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // messageid is set right before deleteNotification, because that method reads
                    // the shared field to build MessageID.
                    messageid = mList.get(position).getMessageId();
                    deleteNotification();


                }
            });



        }catch(Exception e){}

    }


    /**
     * Sends UserId and the current messageid as MessageID. The WS_TAG_UpdatewNotofication tag
     * picks the handler branch that parses this reply.
     */
    private void updateNotificationStatus() {
        // Starts the fragment's progress bar; the handler stops it when parsing reaches the end,
        // onSoapError on a failure.
        NotificationFragment.mPocketBar.progressiveStart();
        String url_final =  UtilsNew.getPreferenceString(mContext, "url", "")
                + Constants.BASE_URL;
        String userid = UtilsNew.getPreferenceString(mContext, "UserId","");
        SoapObject request = new SoapObject(
                "http://www.fitservice.example/",
                "UpdateNotificationStatus");
        request.addProperty("UserId", userid);
        request.addProperty("MessageID", messageid);
        SoapData soapData = new SoapData(
                "http://www.fitservice.example/UpdateNotificationStatus",
                "UpdateNotificationStatus", "http://www.fitservice.example/", url_final,
                request, this, Constants.WS_TAG_UpdatewNotofication);
        soapData.start();

    }

    /**
     * Builds the same request shape as updateNotificationStatus, but for DeleteNotificationStatus.
     * Its tag routes the reply to the branch that reads the tblDeletNotification row.
     */
    private void deleteNotification() {
        NotificationFragment.mPocketBar.progressiveStart();
        String url_final =  UtilsNew.getPreferenceString(mContext, "url", "")
                + Constants.BASE_URL;
        String userid = UtilsNew.getPreferenceString(mContext, "UserId","");
        SoapObject request = new SoapObject(
                "http://www.fitservice.example/",
                "DeleteNotificationStatus");
        request.addProperty("UserId", userid);
        request.addProperty("MessageID", messageid);
        SoapData soapData = new SoapData(
                "http://www.fitservice.example/DeleteNotificationStatus",
                "DeleteNotificationStatus", "http://www.fitservice.example/", url_final,
                request, this, Constants.WS_TAG_DeleteNotofication);
        soapData.start();

    }

    /**
     * The no-argument constructor ties this handler to the Looper of the thread that created the
     * adapter. runOnUiThread posts here as well, so reply parsing and error display run on that
     * same thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is copied into the field before the switch, so each branch parses the reply
            // that came with this message.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {
                case Constants.WS_TAG_UpdatewNotofication: {
                    // The parse walks diffgram, then DocumentElement, then the
                    // tblUpdateNotification row. Only errorMessage is kept, and it is only logged.
                    SoapObject root = (SoapObject) soapResponse.getProperty("diffgram");

                    Log.e("message", "" + root.toString());
                    SoapObject documentElement = (SoapObject) root.getProperty("DocumentElement");
                    Log.e("message", "" + documentElement.toString());
                    SoapObject row = (SoapObject) documentElement.getProperty("tblUpdateNotification");
                    Log.e("message", "" + row.toString());
                    String errorMessage = row.getPropertyAsString("errorMessage");
                    row.getPropertyAsString("isDone");

                    Log.e("message", "" + errorMessage);

                    // The bar is stopped and the list reloaded only after the whole parse
                    // succeeds.
                    NotificationFragment.mPocketBar.progressiveStop();
                    // Reloads once the server has applied the change.
                    NotificationFragment.loadNotifications();
                    break;
                }

                // A delete reply follows the same path, except that its row is named
                // tblDeletNotification.
                case Constants.WS_TAG_DeleteNotofication: {
                    SoapObject root = (SoapObject) soapResponse.getProperty("diffgram");

                    Log.e("message", "" + root.toString());
                    SoapObject documentElement = (SoapObject) root.getProperty("DocumentElement");
                    Log.e("message", "" + documentElement.toString());
                    SoapObject row = (SoapObject) documentElement.getProperty("tblDeletNotification");
                    Log.e("message", "" + row.toString());
                    String errorMessage = row.getPropertyAsString("errorMessage");
                    row.getPropertyAsString("isDone");

                    Log.e("message", "" + errorMessage);

                    NotificationFragment.mPocketBar.progressiveStop();
                    // Reloads once the server has applied the change.
                    NotificationFragment.loadNotifications();
                    break;
                }

            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject response, int what) {
        Log.e("SoapResponse","SoapResponse"+response);
        soapResponse = response;

        // A toast is shown for every reply before it is handed to handler.
        Utils.show_Toast(mContext, "hello");
        // The reply travels with its message: a mark-read and a delete can be out at once.
        handler.sendMessage(handler.obtainMessage(what, response));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError","SoapError"+error);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The bar updateNotificationStatus or deleteNotification started stops on a failure
                // as on a reply.
                NotificationFragment.mPocketBar.progressiveStop();

                if(error.equals("No data found")){
                    Utils.show_Toast(mContext,""+error);
                }else{
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }

            }
        });
    }

    /**
     * This posts to handler, so the runnable runs on the thread that created the adapter, which is
     * not necessarily the main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void switchFragmentMain(Fragment fragment, int type,boolean add) {
        String backStateName =  fragment.getClass().getName();
        FragmentManager manager =mFragment.getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate (backStateName, 0);
        boolean fragmentExists = false;
        if(manager.findFragmentByTag(backStateName)!=null)
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        if (!fragmentPopped && !fragmentExists) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            if(add){
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            ft.add(R.id.frame_container, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }

   
}
