/*
 * Sends a password-reset request for the typed email or username and shows the server's answer. A
 * tap on the send label runs sendForgotPassword, which checks the input and the network, shows a
 * progress dialog and starts a SOAP call tagged WS_TAG_AuthenticateMemberForgot_Password with this
 * activity as listener. onSoapResponse closes the dialog, stores the reply in soapResponse and
 * posts the tag to handler, which then reads the reply from that field, so the field has to be set
 * before the message is sent. onSoapError closes the dialog and shows the error as a toast or an
 * alert.
 */
package com.quanelin.fitness.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, SoapListener {
    public final String TAG = this.getClass().getSimpleName();
    private TextView login;
    private EditText email_forg;
    /**
     * Reply from the last call; written by onSoapResponse and read by handler when the message
     * arrives.
     */
    SoapObject soapResponse;
    private Context cntx;
    /**
     * Progress dialog from Utils.showDialog, closed in both onSoapResponse and onSoapError.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The keyboard opens with the screen; MyFocusChangeListener hides it again once the email
        // field loses focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cntx=ForgotPasswordActivity.this;
        init();
        setClickListeners();
    }


    private void init() {
        email_forg=(EditText)findViewById(R.id.con_email);
        email_forg.setOnFocusChangeListener(new MyFocusChangeListener());

        login=(TextView)findViewById(R.id.send_confirmation);

    }

    private void setClickListeners() {
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.send_confirmation:
                sendForgotPassword();
                break;

        }
    }
    private void sendForgotPassword() {
        try {

            // A blank or spaces-only entry is refused before any request is made; nothing else
            // about the text is checked, so any non-blank value is sent as UserID.
            if (email_forg.getText().toString().trim().length() == 0 )
            {

                Utils.getAlertDialog(ForgotPasswordActivity.this, "Please enter a valid Email/Username.",new Handler()).show();

                return;
            }
            if (!Utils.isNetWorking(ForgotPasswordActivity.this)) {
                Utils.getAlertDialog(ForgotPasswordActivity.this, "No internet connection.",new Handler()).show();

                return;
            }


            // Shown only after both checks pass, so an early return leaves no dialog open.
            dialog = Utils.showDialog(ForgotPasswordActivity.this);

            String Email_id= "" + email_forg.getText().toString().trim();
            SoapObject rpc;
            SoapData soapData;

            // The server address is LoginActivity's static URL_back followed by the shared service
            // path.
            String URL=LoginActivity.URL_back + Constants.BASE_URL;

            rpc = new SoapObject("http://www.fitnessapi.example/", "forgotPassword");

            rpc.addProperty("UserID",Email_id);

            // The tag comes back as the message code in onSoapResponse and must match the
            // check in the handler.
            soapData = new SoapData("http://www.fitnessapi.example/forgotPassword", "forgotPassword","http://www.fitnessapi.example/", URL, rpc, this, Constants.WS_TAG_AuthenticateMemberForgot_Password);
            soapData.start();
        }
        catch (Exception e) {
            // Any exception while building or starting the request is only printed; no message
            // reaches the user.
            e.printStackTrace();
        }

    }

    private int dpToPx(int dp) {
        double density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }



    /**
     * Hides the soft keyboard for whichever view loses focus; it is attached only to the email
     * field.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus){

            if(!hasFocus)
            {
                InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    /**
     * Created on the main thread, so it can show dialogs; only the forgot-password tag is handled
     * and any other code is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message mes) {
            super.handleMessage(mes);

            if (mes.what == Constants.WS_TAG_AuthenticateMemberForgot_Password) {
                SoapObject diffgram;
                SoapObject newDataSet;
                SoapObject table;

                // The result is read along diffgram, then DocumentElement, then the
                // tblResetPassword row, whose errorMessage and isDone fields carry the outcome.
                diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                Log.e("message", "" + diffgram.toString());
                newDataSet = (SoapObject) diffgram.getProperty("DocumentElement");
                Log.e("message", "" + newDataSet.toString());
                table = (SoapObject) newDataSet.getProperty("tblResetPassword");
                Log.e("message", "" + table.toString());

                String errorMessage   = table.getPropertyAsString("errorMessage");
                String isDone  = table.getPropertyAsString("isDone");
                Log.e("message", "" + errorMessage);

                // "Yes" in any letter case counts as success; the server's errorMessage text is
                // then shown in a dialog that can only be closed with OK, and OK leaves this
                // screen.
                if (isDone.equalsIgnoreCase("Yes")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage(errorMessage);
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                    builder.show();

                }
                else
                {
                    // Any other isDone value keeps the user here and shows the server's text in
                    // the shared alert, so they can correct the entry and try again.
                    Log.e("message", "" + errorMessage);
                    Utils.getAlertDialog(ForgotPasswordActivity.this, ""+errorMessage,new Handler()).show();

                }

            }

        }};

    @Override
    public void onSoapResponse(SoapObject soapObject, int requestCode) {

        Utils.dismissDialog(dialog);
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        soapResponse = soapObject;
        Utils.show_Toast(ForgotPasswordActivity.this,"hello");
        // The request tag becomes the message code that the handler checks.
        handler.sendEmptyMessage(requestCode);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);


        runOnUiThread(new Runnable() {
            public void run() {
                // "No data found" is shown as a short toast; any other error text opens an alert.
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                }
                else
                    Utils.getAlertDialog(ForgotPasswordActivity.this, ""+error,new Handler()).show();
            }
        });
        Utils.dismissDialog(dialog);

    }
    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with Calligraphy so the fonts set in this screen's layouts are
        // applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

}
