/*
 * Shows each booking of the member's schedule on a card and offers an unregister action for the
 * bookings that allow it. A confirmed unregister builds an ActionRegisterClassesMemberAddSchedule
 * request from the row and starts a SoapData call with this adapter as its listener. The reply
 * comes back through onSoapResponse or onSoapError, and both hand it to the handler, so the
 * progress bar, toast and list reload run on the handler's thread. The adapter works through
 * ViewScheduleFragment's static mPocketBar, mList and loadSchedule, so that fragment's screen must
 * be set up before an unregister or a reply runs.
 */
package com.quanelin.fitness.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.ViewScheduleFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblViewClientSchedule;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The rows of My schedule: time, date, class, description, trainer and status of each booking.
 * A row the server marks as IsUnregister "true" gets a button labelled with its UnregisterText;
 * after a confirmation it sends the row's Action (as the classes screen does) and reloads the day.
 * A row's Connect link (a class joined online) is shown as a link.
 */
public class ViewScheduleAdapter extends RecyclerView.Adapter<ViewScheduleAdapter.MyViewHolder> implements SoapListener {

    private Context mContext;
    /**
     * The list is held as given, so changes the caller makes to it show here after
     * notifyDataSetChanged.
     */
    private List<TblViewClientSchedule> mList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder looks these views up once and reuses them for every row it is recycled to
         * show.
         */
        public TextView time, date, class_name, description, trainer, class_status, connect;
        public Button unregister;

        public MyViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.schedule_time);
            date = (TextView) view.findViewById(R.id.schedule_date);
            class_name = (TextView) view.findViewById(R.id.class_name);
            description = (TextView) view.findViewById(R.id.schedule_description);
            trainer = (TextView) view.findViewById(R.id.trainer);
            class_status = (TextView) view.findViewById(R.id.class_status);
            connect = (TextView) view.findViewById(R.id.connect);
            unregister = (Button) view.findViewById(R.id.unregister);
        }
    }

    public ViewScheduleAdapter(Context mContext, List<TblViewClientSchedule> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_schedule, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TblViewClientSchedule row = mList.get(position);
        holder.time.setText(row.getTime());
        holder.date.setText(row.getDate());
        holder.class_name.setText(row.getClassName());
        holder.description.setText(row.getDescription());
        holder.trainer.setText(row.getTrainer());
        holder.class_status.setText(row.getClassStatus());

        holder.connect.setText(row.getConnect());
        // A row with an empty Connect string hides the link, so no blank line takes space on the
        // card; for example "" gives GONE and any link text gives VISIBLE.
        holder.connect.setVisibility(row.getConnect().isEmpty() ? View.GONE : View.VISIBLE);

        // The flag is compared ignoring case, so "true" and "TRUE" both show the button; any other
        // value, including "false" or empty text, takes the else branch.
        if (row.getIsUnregister().equalsIgnoreCase("true")) {
            holder.unregister.setVisibility(View.VISIBLE);
            holder.unregister.setText(row.getUnregisterText());
            // The listener captures this row, so the dialog unregisters the booking that was bound
            // at the time of the tap.
            holder.unregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("You are about to unregister for this class. Are you sure?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            unregister(row);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            // Holders are recycled, so both the visibility and the listener are reset here;
            // without this, a row without the flag could show or fire a button bound for an
            // earlier row.
            holder.unregister.setVisibility(View.GONE);
            holder.unregister.setOnClickListener(null);
        }
    }

    /** Unregisters the member from the row's booking, with the row's own Action. */
    private void unregister(TblViewClientSchedule row) {
        // The bar starts before the request; the handler stops it when the reply arrives, or
        // onSoapError stops it on failure.
        ViewScheduleFragment.mPocketBar.progressiveStart();
        // The service address is the stored "url" preference followed by Constants.BASE_URL; an
        // unset preference leaves BASE_URL alone.
        String UrlNew = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        final SoapObject request = new SoapObject("http://www.classbooking.example/", "ActionRegisterClassesMemberAddSchedule");

        // Action comes from the row itself, so the server's row decides which operation this call
        // carries out.
        request.addProperty("Action", row.getAction());
        request.addProperty("InstructorId", row.getTrainer());
        request.addProperty("UserId", UserId);
        request.addProperty("Date", row.getDate());
        request.addProperty("ScheduledTime", row.getScheduleTime());
        request.addProperty("ClassId", row.getClassName());

        new SoapData("http://www.classbooking.example/ActionRegisterClassesMemberAddSchedule", "ActionRegisterClassesMemberAddSchedule",
                "http://www.classbooking.example/", UrlNew, request, this, Constants.WS_TAG_UNREGISTERRED_FOR_CLASS_VALIdate).start();
    }

    /** Built by the fragment's reply handler, so it runs on the main thread. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the unregister tag is handled here; a message with any other what is ignored.
            if (msg.what == Constants.WS_TAG_UNREGISTERRED_FOR_CLASS_VALIdate) {
                ViewScheduleFragment.mPocketBar.progressiveStop();
                try {
                    // The reply is read along diffgram, DocumentElement and
                    // tblUnRegisterClassesMemberAddSchedule, and its Message is toasted. A missing
                    // step or a failed cast is caught and only logged, and the reload below still
                    // runs.
                    SoapObject sd = (SoapObject) ((SoapObject) msg.obj).getProperty("diffgram");
                    SoapObject se = (SoapObject) sd.getProperty("DocumentElement");
                    SoapObject se1 = (SoapObject) se.getProperty("tblUnRegisterClassesMemberAddSchedule");
                    UtilsNew.showToast(mContext, se1.getPropertyAsString("Message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The day is reloaded once the server has answered, so it shows the change.
                ViewScheduleFragment.mList.clear();
                // The adapter is notified right after the clear, so the list shows empty rather
                // than stale rows while loadSchedule fetches the day again.
                notifyDataSetChanged();
                ViewScheduleFragment.loadSchedule();
            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject response, int requestCode) {
        Log.e("SoapResponse", "SoapResponse" + response);
        // The reply travels in the message's obj, so each message carries its own response;
        // requestCode becomes what, the tag that handleMessage checks.
        handler.sendMessage(handler.obtainMessage(requestCode, response));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // The error is posted to the handler so the bar and dialogs are touched on its thread; "No
        // data found" becomes a short toast and any other error an alert.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewScheduleFragment.mPocketBar.progressiveStop();
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
