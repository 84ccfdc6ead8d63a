/*
 * Shows class schedule rows in a RecyclerView and turns each row's action-link value into a
 * button: register opens ClassesActivityNew, join_waiting_list opens JoinWaitingActivityNew,
 * Buy_A_Service adds a PurchaseServiceFragment, NODATA hides the button, and any other value asks
 * for confirmation and sends an unregister SOAP request. Requests are built from adapter fields
 * that the bind code or the dialog fills with the chosen row's date, time, class and instructor.
 * They are sent through SoapData with this adapter as listener and come back through
 * onSoapResponse, which posts them to a Handler. The Handler tells replies apart by request tag;
 * an unregister reply shows the server message and reloads the list through
 * RegisterForClassFragment's static loadClasses.
 */
package com.quanelin.fitness.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.ClassesActivityNew;
import com.quanelin.fitness.activities.JoinWaitingActivityNew;
import com.quanelin.fitness.fragments.PurchaseServiceFragment;
import com.quanelin.fitness.fragments.RegisterForClassFragment;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblClasses;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class RegisterForClassAdapter extends RecyclerView.Adapter<RegisterForClassAdapter.MyViewHolder> implements SoapListener {

    private LinearLayout card_view;
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and every bind see whatever the
     * caller has put in it.
     */
    public List<TblClasses> mList;
    private Context mContext;
    /**
     * Filled from a view holder's context, so it exists only once a holder has been created, and
     * that context must be a FragmentActivity or the cast fails; switchFragmentMain uses its
     * fragment manager.
     */
    FragmentActivity activity;
    /**
     * Action-link value of the row bound last; onBindViewHolder overwrites it and then branches on
     * it.
     */
    private String Register;
    /**
     * These fields hold the row most recently bound or confirmed, not a per-row value. validateJoin,
     * unregister and leaveWaitingList read them, so they must be set just before each call.
     */
    private String Description, ClassId, Schdate, Schtime, InstructorId, Action;
    private String RegisterPosition;
    /**
     * Set only by handler when a reply arrives, so any earlier read sees the previous reply or
     * null.
     */
    SoapObject soapResponse;
    /**
     * Message and isDOne are filled by handler from parsed replies; AccessCode is refreshed on
     * each bind.
     */
    String Message, isDOne, AccessCode;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView classid, short_des, capacity, time, instructer_id, register;
        public CircleImageView image;

        /**
         * Each new holder also overwrites the adapter-wide card_view and activity fields, so those
         * belong to the holder created last.
         */
        public MyViewHolder(View view) {
            super(view);
            classid = (TextView) view.findViewById(R.id.classid);
            short_des = (TextView) view.findViewById(R.id.class_des);
            capacity = (TextView) view.findViewById(R.id.capacity);
            time = (TextView) view.findViewById(R.id.time_class);
            instructer_id = (TextView) view.findViewById(R.id.instructer_id);
            register = (TextView) view.findViewById(R.id.register);
            card_view = (LinearLayout) view.findViewById(R.id.card_view);
            activity = (FragmentActivity) view.getContext();

        }
    }


    /**
     * The list is used as given; nothing here checks it for null.
     */
    public RegisterForClassAdapter(Context mContext, List<TblClasses> tblClassesList) {
        this.mContext = mContext;
        this.mList = tblClassesList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is passed
        // only so the layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_register_for_class, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final TblClasses tblClass = mList.get(position);
        Description = mList.get(position).getDescription();
        // ClassId takes the display form here; every path that sends a request first overwrites it
        // with getClassId.
        ClassId = mList.get(position).getClassIdDisplay();
        holder.classid.setText(tblClass.getClassIdDisplay());
        holder.short_des.setText(Description);
        // Parts are joined as plain strings, e.g. start "9:00", end "10:00" and length 60 give
        // "9:00 - 10:00 (60 Min)".
        holder.time.setText(tblClass.getScheduledTimeDisplay() + " - " + tblClass.getScheduledEndTimeDisplay() + " (" + tblClass.getLength() + " Min)");
        holder.capacity.setText(tblClass.getActionTextData());
        holder.instructer_id.setText(tblClass.getInstructorId());
        // Read on every bind; an absent preference gives an empty string, which validateJoin then sends
        // as AccessCode.
        AccessCode = UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        // A null action-link value would throw at the first equalsIgnoreCase below; all the tests
        // ignore case, so "REGISTER" and "register" take the same branch.
        Register = tblClass.getActionLinkData();

        // In the label chain, unregister and any unrecognised value both show UNREGISTER, because
        // the inner else catches everything except register.
        if (Register.equalsIgnoreCase("join_waiting_list")) {
            holder.register.setVisibility(View.VISIBLE);
            holder.register.setText("JOIN WAITING LIST");
        } else if (Register.equalsIgnoreCase("Buy_A_Service")) {
            holder.register.setVisibility(View.VISIBLE);
            holder.register.setText("BUY A SERVICE");
        } else if (Register.equalsIgnoreCase("NODATA")) {
            holder.register.setVisibility(View.GONE);
        } else {
            holder.register.setVisibility(View.VISIBLE);
            if (Register.equalsIgnoreCase("register")) {
                holder.register.setVisibility(View.VISIBLE);
                holder.register.setText("REGISTER");
            } else {
                holder.register.setVisibility(View.VISIBLE);
                holder.register.setText("UNREGISTER");
            }
        }

        // Listeners follow the same tests as the labels; each captures the position of the bind
        // that set it.
        if (Register.equalsIgnoreCase("register")) {
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClassesActivityNew.class);
                    // Passing the row as an extra requires TblClasses to be Serializable or
                    // Parcelable for this overload to compile.
                    intent.putExtra("model_value", mList.get(position));
                    mContext.startActivity(intent);
                }
            });
        }

        else if (Register.equalsIgnoreCase("unregister")) {
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AlertDialog needs an activity context to show, so mContext must be one.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("You are about to unregister for this class. Are you sure?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Row values are copied into the shared fields only when Yes is
                            // pressed, right before unregister reads them on the same thread.
                            Schdate = mList.get(position).getScheduledDate();
                            Schtime = mList.get(position).getScheduledTime();
                            ClassId = mList.get(position).getClassId();
                            InstructorId = mList.get(position).getInstructorId();
                            Action = mList.get(position).getActionLinkData();
                            // The unregister request runs asynchronously; the fragment is reloaded
                            // once the server has answered (case 19725).
                            unregister();
                            // The list is cleared first, then the adapter is told of the change.
                            RegisterForClassFragment.mList.clear();
                            // The list stays empty until the unregister reply reaches handler; if
                            // onSoapError fires instead, the error is shown and nothing in this
                            // adapter refills the list.
                            RegisterForClassFragment.mAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        else if (Register.equalsIgnoreCase("join_waiting_list")) {
                // Runs during binding, not on a tap: each time a join_waiting_list row is bound,
                // including when it scrolls back into view, its values are copied and a validation
                // request is sent.
                Schdate = mList.get(position).getScheduledDate();
                Schtime = mList.get(position).getScheduledTime();
                ClassId = mList.get(position).getClassId();
                InstructorId = mList.get(position).getInstructorId();
                Action = mList.get(position).getActionLinkData();
                validateJoin();

            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap only opens the waiting-list screen with the row; it does not wait
                    // for the validation reply.
                    Intent intent = new Intent(mContext, JoinWaitingActivityNew.class);
                    intent.putExtra("model_value", mList.get(position));
                    mContext.startActivity(intent);
                }
            });
        }
        else if (Register.equalsIgnoreCase("Buy_A_Service")) {
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new fragment is added only if no PurchaseServiceFragment is already on the
                    // back stack or added.
                    switchFragmentMain(new PurchaseServiceFragment(), true);
                }
            });
        }
         else if (Register.equalsIgnoreCase("NODATA")) {
            // No listener is set for NODATA; the hidden button cannot be tapped.
            holder.register.setVisibility(View.GONE);
        }

        else {
            // Reached for unregister's neighbours too: any action-link value not matched above
            // gets the same confirmation, and that value itself is sent as Action.
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("You are about to unregister for this class. Are you sure?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Schdate = mList.get(position).getScheduledDate();
                            Schtime = mList.get(position).getScheduledTime();
                            ClassId = mList.get(position).getClassId();
                            InstructorId = mList.get(position).getInstructorId();
                            Action = mList.get(position).getActionLinkData();
                            unregister();
                            RegisterForClassFragment.mList.clear();
                            RegisterForClassFragment.mAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });
        }
    }

    /**
     * Sends user id, date, instructor, time and the AccessCode from the last bind. The URL is the
     * stored "url" preference followed by Constants.BASE_URL, so with no stored value it is
     * BASE_URL alone.
     */
    private void validateJoin() {
        String UrlNew = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        final SoapObject request = new SoapObject("http://www.classbooking.example/", "ValidateJoinMailMemberAddSchedule");

        request.addProperty("UserId", UserId);
        request.addProperty("Date", Schdate);
        request.addProperty("InstructorId", InstructorId);
        request.addProperty("ScheduledTime", Schtime);
        request.addProperty("AccessCode", AccessCode);


        // The tag passed last comes back as requestCode in onSoapResponse, and handler switches on
        // it to pick the parser.
        SoapData sd = new SoapData("http://www.classbooking.example/ValidateJoinMailMemberAddSchedule", "ValidateJoinMailMemberAddSchedule", "http://www.classbooking.example/", UrlNew, request
                , RegisterForClassAdapter.this, Constants.WS_TAG_REGISTERRED_FOR_Join_VALIdate);
        sd.start();
        // soapResponse is only set when a reply is handled, so here it still holds an earlier
        // reply or null.
        System.out.println("PRINT INE: " + sd + "::" + request + "::" + soapResponse);
    }

    /**
     * Unlike validateJoin, this sends ClassId and the row's action-link value, which is whatever
     * value led to the unregister dialog.
     */
    private void unregister() {
        String UrlNew = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        final SoapObject request = new SoapObject("http://www.classbooking.example/", "ActionRegisterClassesMemberAddSchedule ");

        request.addProperty("Action", Action);
        request.addProperty("InstructorId", InstructorId);
        request.addProperty("UserId", UserId);
        request.addProperty("Date", Schdate);
        request.addProperty("ScheduledTime", Schtime);
        request.addProperty("ClassId", ClassId);


        SoapData sd = new SoapData("http://www.classbooking.example/ActionRegisterClassesMemberAddSchedule", "ActionRegisterClassesMemberAddSchedule ", "http://www.classbooking.example/", UrlNew, request
                , RegisterForClassAdapter.this, Constants.WS_TAG_UNREGISTERRED_FOR_CLASS_VALIdate);
        sd.start();
    }

    private void leaveWaitingList() {
        String UrlNew = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        final SoapObject request = new SoapObject("http://www.classbooking.example/", "ActionRegisterClassesMemberAddSchedule ");

        // Same call as unregister but with the fixed action "uwl" instead of the row's action-link
        // value.
        request.addProperty("Action", "uwl");
        request.addProperty("InstructorId", InstructorId);
        request.addProperty("UserId", UserId);
        request.addProperty("Date", Schdate);
        request.addProperty("ScheduledTime", Schtime);
        request.addProperty("ClassId", ClassId);


        SoapData sd = new SoapData("http://www.classbooking.example/ActionRegisterClassesMemberAddSchedule", "ActionRegisterClassesMemberAddSchedule ", "http://www.classbooking.example/", UrlNew, request
                , RegisterForClassAdapter.this, Constants.WS_TAG_UNREGISTERRED_FOR_CLASS_VALIdate);
        sd.start();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter; a thread without a Looper makes construction throw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the reply that onSoapResponse attached to this same message, so each
            // message carries its own reply.
            soapResponse = (SoapObject) msg.obj;

            switch (msg.what) {
                case Constants.WS_TAG_UNREGISTERRED_FOR_CLASS_VALIdate:

                    // Each reply is read along diffgram, then DocumentElement, then one table
                    // element whose name depends on the request.
                    SoapObject sd = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + sd.toString());
                    SoapObject se = (SoapObject) sd.getProperty("DocumentElement");
                    Log.e("message", "" + se.toString());
                    SoapObject se1 = (SoapObject) se.getProperty("tblUnRegisterClassesMemberAddSchedule");
                    Log.e("message", "" + se1.toString());

                    // The server's Message is shown, then loadClasses refills the list that was
                    // cleared when Yes was pressed.
                    Message = se1.getPropertyAsString("Message");
                    UtilsNew.showToast(mContext, Message);
                    RegisterForClassFragment.loadClasses();

                    break;

                case Constants.WS_TAG_REGISTERRED_FOR_Join_VALIdate:

                    SoapObject sd1 = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + sd1.toString());
                    SoapObject se2 = (SoapObject) sd1.getProperty("DocumentElement");
                    Log.e("message", "" + se2.toString());
                    SoapObject se3 = (SoapObject) se2.getProperty("tblValidateAddSchedule");
                    Log.e("message", "" + se3.toString());

                    // Stores the validation result: errorMessage into Message and the isDone flag
                    // as a string.
                    Message = se3.getPropertyAsString("errorMessage");
                    isDOne = se3.getPropertyAsString("isDone");

                    break;
            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject response, int requestCode) {
        Log.e("SoapResponse", "SoapResponse" + response);
        // The reply travels with its message, so requests finishing close together each parse
        // their own body.
        handler.sendMessage(handler.obtainMessage(requestCode, response));
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact text "No data found" (case-sensitive) gets a toast; any other
                // text gets an alert dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
    }

    // Runs the given task on the thread that created the adapter's handler
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * popBackStackImmediate with flag 0 pops the entries above the one named backStateName but
     * keeps that entry, and returns true if it existed. E.g. a stack [A, PurchaseServiceFragment,
     * B] loses B, the earlier PurchaseServiceFragment shows again, and the fragment passed in is
     * not added.
     */
    private void switchFragmentMain(Fragment fragment, boolean anim) {

        String backStateName = fragment.getClass().getName();

        FragmentManager manager = activity.getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;
        // With no matching back-stack entry, a fragment already added under the same tag still
        // prevents adding a second one.
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        if (!fragmentPopped && !fragmentExists) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            if (anim) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // add, not replace, puts the fragment over whatever is already in frame_container; the
            // tag and back-stack name are both the class name, which is what the two checks above
            // look up.
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            // commit schedules the transaction, so it runs on a later pass of the main loop rather
            // than here.
            ft.commit();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
