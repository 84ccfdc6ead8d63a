/*
 * Lists languages in a RecyclerView and sends the tapped one to the server as the user's preferred
 * language. A tap stores the row's language value in val_lang, then builds a SOAP request from the
 * saved server URL and user id. A reply arrives in onSoapResponse, which keeps it in soapResponse
 * and signals handler with the request tag. handler walks the reply down to its result row and
 * shows the server's message when isDone is "Yes". Errors are shown on the main thread, as a toast
 * for "No data found" and as an alert dialog for anything else.
 */
package com.quanelin.fitness.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.TblViewGetLanguage;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetLanguageAdapter extends RecyclerView.Adapter<GetLanguageAdapter.MyViewHolder> implements SoapListener{
    private Context mContext;
    private List<TblViewGetLanguage> List;
    private Dialog dialog;
     /**
      * Holds the language of the last tap and is read by updatePreferredLanguage, so a second tap
      * before sending would overwrite it.
      */
     String val_lang;
    /**
     * Filled by onSoapResponse and read by handler, which takes the reply from this field rather
     * than from the message.
     */
    SoapObject soapResponse;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_1;


        public MyViewHolder(View view) {
            super(view);
            tv_1 = (TextView) view.findViewById(R.id.tv_1);


        }
    }

    public GetLanguageAdapter(Context mContext, List<TblViewGetLanguage> List) {
        this.List = List;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_fragment_inside_select, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // Held final so the click listener reads this row's language, and each rebind replaces the
        // listener with one for the new row.
        final TblViewGetLanguage language = List.get(position);
        holder.tv_1.setText(language.getText());
        holder.tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                val_lang = language.getValue().toString();
                updatePreferredLanguage();


            }
        } );
    }

    @Override
    public int getItemCount() {
        return List.size();
    }
    private void updatePreferredLanguage() {
        // The endpoint is the stored "url" preference followed by Constants.BASE_URL. The user id
        // also comes from preferences, with an empty default.
        String url_final =  UtilsNew.getPreferenceString(mContext, "url", "")
                + Constants.BASE_URL;
        String userid = UtilsNew.getPreferenceString(mContext, "UserId","");
        // The request carries UserId and slanguage. The tag passed to SoapData must be
        // WS_UpdatePreferredLanguage, because handler acts only on messages with that what.
        SoapObject request = new SoapObject(
                "http://www.fitservice.example/",
                "UpdatePreferredLanguage");


        request.addProperty("UserId", userid);
        request.addProperty("slanguage", val_lang);

        SoapData soapData = new SoapData(
                "http://www.fitservice.example/UpdatePreferredLanguage",
                "UpdatePreferredLanguage", "http://www.fitservice.example/", url_final,
                request, this, Constants.WS_UpdatePreferredLanguage);
        soapData.start();
        System.out.println("PRINT LINE2: " + soapData + "::" + request + "::" + soapResponse);

    }

    /**
     * Built with the no-argument constructor, the handler runs its messages on the Looper of the
     * thread that created the adapter, so the Toast is shown there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Constants.WS_UpdatePreferredLanguage) {
                try {
                    // Parsing goes diffgram, then DocumentElement, then the tblUpdateNotification
                    // row. Any exception along the way is only printed by the catch, and no
                    // message is shown.
                    SoapObject root = (SoapObject) soapResponse.getProperty("diffgram");

                    Log.e("message", "" + root.toString());
                    SoapObject documentElement = (SoapObject) root.getProperty("DocumentElement");
                    Log.e("message", "" + documentElement.toString());
                    SoapObject row = (SoapObject) documentElement.getProperty("tblUpdateNotification");
                    Log.e("message", "" + row.toString());
                    String errorMessage = row.getPropertyAsString("errorMessage");
                    String isDone = row.getPropertyAsString("isDone");

                    Log.e("message", "" + errorMessage);

                    // Only "Yes" in isDone, in any letter case, shows errorMessage. Every other
                    // value leaves the screen unchanged.
                    if (isDone.equalsIgnoreCase("Yes")) {


                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject response, final int id) {
        Log.e("SoapResponse","SoapResponse"+response);
        // The field is set before the message is sent, because the message carries only the id and
        // handler reads the reply from here.
        soapResponse = response;

        Utils.show_Toast(mContext, "hello");
        handler.sendEmptyMessage(id);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError","SoapError"+error);
        // Posted to the main Looper so the toast or dialog is created on the UI thread, whichever
        // thread reported the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                // The exact text "No data found" gets a short toast, and any other error opens an
                // alert dialog.
                if(error.equals("No data found")){
                    Utils.show_Toast(mContext,""+error);
                }else{
                    Utils.getAlertDialog(mContext,""+error, new Handler()).show();
                }

            }
        });
    }
}
