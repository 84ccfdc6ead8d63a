package com.quanelin.fitness.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.CancelScheduleActivity;
import com.quanelin.fitness.activities.FullDetailPageActivity;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ProviderModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Adapter for personal-training schedule slots. Each row's button depends on the row's link text:
 * a reserved label, a cancel action, a reserve action, or hidden controls. It is also the
 * SoapListener for the schedule validation call; each reply is kept under its row's position.
 */
public class SchedulePTAdapter extends RecyclerView.Adapter<SchedulePTAdapter.ViewHolder> implements SoapListener {
    SoapObject soapResponse;
    private SparseArray<String> Message = new SparseArray<String>();
    private SparseArray<String> isDOne = new SparseArray<String>();
    private String dates, times, trainerids;
    private List<ProviderModel> mList;
    private Context mContext;
    private Fragment mFrag;

    public SchedulePTAdapter(Context context, List<ProviderModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_schedulept, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.time.setText(getFinalTime(mList.get(position).getDateT()));
        String linkData = mList.get(position).getLinkData();

        // The names are crossed: times takes getDateT() and dates takes getTime(). validateJoin sends
        // dates as "Date" and times as "ScheduledTime", so changing this pairing changes what the
        // server receives.
        times = mList.get(position).getDateT();
        dates = mList.get(position).getTime();
        trainerids = mList.get(position).getTrainerId();

        // The row's state comes from getLinkData(), compared without regard to case. A value
        // matching none of the branches leaves the recycled holder's previous text, visibility and
        // listener in place. The "NODATA" branches only reach the cancel view.
        if (linkData.equalsIgnoreCase("Reserved")) {
            holder.reserve_now.setText("RESERVED");
            holder.reserve_now.setClickable(false);
            holder.reserve_now.setVisibility(View.VISIBLE);
            holder.reserve_now.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
            holder.reserve_now.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.cancel.setVisibility(View.INVISIBLE);
        } else if (linkData.equalsIgnoreCase("CANCEL APPT NOW")) {
            holder.reserve_now.setVisibility(View.VISIBLE);
            holder.reserve_now.setText("CANCEL");
            holder.cancel.setVisibility(View.VISIBLE);
            holder.cancel.setText(mList.get(position).getCancelText());
            holder.reserve_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, CancelScheduleActivity.class);
                    i.putExtra("model", mList.get(position));
                    mContext.startActivity(i);
                }
            });
        } else if (linkData.equalsIgnoreCase("RESERVE NOW")) {
            try {
                holder.reserve_now.setText("RESERVE NOW");
                holder.reserve_now.setVisibility(View.VISIBLE);
                holder.reserve_now.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fb_blue));
                holder.reserve_now.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.cancel.setVisibility(View.INVISIBLE);
                // A validation request goes out on every bind of a "RESERVE NOW" row. Its
                // arguments come from dates, times and trainerids, which the lines above just set
                // for this position, and it carries the position, so its reply sets isDOne and
                // Message for this row only.
                validateJoin(position);
                holder.reserve_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check reads isDOne and Message as this row's validation reply left
                        // them. While isDOne is still null, before the reply arrives, the detail
                        // page opens without a check.
                        if (isDOne.get(position) != null && !isDOne.get(position).equalsIgnoreCase("true")) {
                            Utils.getAlertDialog(mContext, Message.get(position));
                        } else {
                            Intent i = new Intent(mContext, FullDetailPageActivity.class);
                            i.putExtra("model", mList.get(position));
                            mContext.startActivity(i);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (linkData.equalsIgnoreCase("NODATA") && !mList.get(position).getCancelText().equalsIgnoreCase("NODATA")) {
            holder.reserve_now.setVisibility(View.INVISIBLE);
            holder.cancel.setVisibility(View.VISIBLE);
            holder.cancel.setText(mList.get(position).getCancelText());
        } else if (linkData.equalsIgnoreCase("NODATA") && mList.get(position).getCancelText().equalsIgnoreCase("NODATA")) {
            holder.reserve_now.setVisibility(View.INVISIBLE);
            holder.cancel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the ValidateJoinMailMemberAddSchedule request. The endpoint is the stored "url"
     * preference plus Constants.BASE_URL. User id and access code come from preferences and
     * default to empty strings. The reply comes back through onSoapResponse with what = position.
     */
    private void validateJoin(int position) {
        String baseurl = UtilsNew.getPreferenceString(mContext, "url", "");

        String URL = baseurl + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String AccessCode = UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        SoapObject request = new SoapObject("http://www.soapservice.example/", "ValidateJoinMailMemberAddSchedule");
        request.addProperty("UserId", UserId);
        request.addProperty("Date", dates);
        request.addProperty("InstructorId", trainerids);
        request.addProperty("ScheduledTime", times);
        request.addProperty("AccessCode", AccessCode);
        SoapData sd = new SoapData("http://www.soapservice.example/ValidateJoinMailMemberAddSchedule",
                "ValidateJoinMailMemberAddSchedule", "http://www.soapservice.example/", URL, request,
                this, position);
        sd.start();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Turns a time string starting with "HHmm" into 12-hour text, for example "1430" -> "02:30 pm"
     * and "0915" -> "09:15 am"; hour "00" is shown as 12, "0005" -> "12:05 am". A string shorter
     * than 4 characters throws.
     */
    public String getFinalTime(String time) {
        String shour = time.substring(0, 2);
        String sminute = time.substring(2, 4);
        String phour = "";

        String returnString = "";
        if (Integer.valueOf(shour) >= 0 && Integer.valueOf(shour) < 12) {
            returnString = (shour.equals("00") ? "12" : shour) + ":" + sminute + " am";
        } else {
            if (shour.equalsIgnoreCase("12")) {
                phour = "12";
            } else if (shour.equalsIgnoreCase("13")) {
                phour = "01";
            } else if (shour.equalsIgnoreCase("14")) {
                phour = "02";
            } else if (shour.equalsIgnoreCase("15")) {
                phour = "03";
            } else if (shour.equalsIgnoreCase("16")) {
                phour = "04";
            } else if (shour.equalsIgnoreCase("17")) {
                phour = "05";
            } else if (shour.equalsIgnoreCase("18")) {
                phour = "06";
            } else if (shour.equalsIgnoreCase("19")) {
                phour = "07";
            } else if (shour.equalsIgnoreCase("20")) {
                phour = "08";
            } else if (shour.equalsIgnoreCase("21")) {
                phour = "09";
            } else if (shour.equalsIgnoreCase("22")) {
                phour = "10";
            } else if (shour.equalsIgnoreCase("23")) {
                phour = "11";
            }
            returnString = phour + ":" + sminute + " pm";
        }
        return returnString;
    }
    /**
     * The SOAP callback runs off the main thread. This Handler hands the reply back to the thread
     * the adapter was built on, and case 19729 copies errorMessage and isDone into the fields the
     * reserve click reads, under the row's position (arg1).
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case Constants.WS_TAG_REGISTERRED_FOR_Join_VALIdate:
                    soapResponse = (SoapObject) msg.obj;
                    SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");

                    Log.e("message", "" + diffgram.toString());
                    SoapObject dsobject = (SoapObject) diffgram.getProperty("DocumentElement");
                    Log.e("message", "" + dsobject.toString());
                    SoapObject error_object = (SoapObject) dsobject.getProperty("tblValidateAddSchedule");
                    Log.e("message", "" + error_object.toString());

                    Message.put(msg.arg1, error_object.getPropertyAsString("errorMessage"));
                    isDOne.put(msg.arg1, error_object.getPropertyAsString("isDone"));

                    break;


            }
        }
    };







    @Override
    public void onSoapResponse(SoapObject aResponse, int what) {
        Log.e("SoapResponse", "SoapResponse" + aResponse);
        // Only validation replies come here, and what is the row's position: the reply and its
        // row travel with the message, so replies arriving in any order each reach their row.
        handler.sendMessage(handler.obtainMessage(Constants.WS_TAG_REGISTERRED_FOR_Join_VALIdate, what, 0, aResponse));
    }

    @Override
    public void onSoapError(final String aError) {
        Log.e("SoapError", "SoapError" + aError);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aError.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + aError);
                } else {
                    Utils.getAlertDialog(mContext, "" + aError, new Handler()).show();
                }
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * View Holder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public Button reserve_now;
        public ImageView product_image;
        public TextView cancel;

        public ViewHolder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.time_schedule_pt);
            reserve_now = (Button) v.findViewById(R.id.reserve_now);
            cancel = (TextView) v.findViewById(R.id.cancel);
        }
    }
}
