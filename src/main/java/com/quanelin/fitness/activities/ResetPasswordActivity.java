/*
 * Lets a signed-in user change their password by entering the current and new values and sending
 * them to a SOAP service. A tap on the submit view runs resetPassword, which validates both
 * fields, shows a progress dialog and starts a SoapData request. The reply comes back through
 * onSoapResponse, which stores it in soapResponse and posts its request code to handler, where the
 * result is parsed. On success the user is sent to LoginActivity and this screen closes; otherwise
 * the server's message or error is shown in a dialog or toast.
 */
package com.quanelin.fitness.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, SoapListener {

    public final String TAG = getClass().getSimpleName();
    private EditText old_password, new_password;
    private TextView login;

    /**
     * Progress dialog created just before the request starts; onSoapResponse and onSoapError both
     * dismiss it.
     */
    private Dialog dialog;
    private Context cntx;
    /**
     * Last reply from the service, written by onSoapResponse before it posts to handler, which
     * reads it; the write must come first or handler parses an older or null object.
     */
    SoapObject soapResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        cntx = this;
        init();
        setClickListeners();
    }

    private void init() {
        old_password = (EditText) findViewById(R.id.password_old);
        new_password = (EditText) findViewById(R.id.new_password);
        // Each field hides the soft keyboard when it loses focus.
        old_password.setOnFocusChangeListener(new MyFocusChangeListener());
        new_password.setOnFocusChangeListener(new MyFocusChangeListener());
        login = (TextView) findViewById(R.id.submit_passw);
    }

    private void setClickListeners() {
        login.setOnClickListener(this);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_passw:
                resetPassword();
                break;
        }


    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void resetPassword() {
        // Checks run in a fixed order and each failure shows one alert and stops: empty fields
        // after trimming, network, length, then a digit and a lowercase letter in each field.
        try {
            if (old_password.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(ResetPasswordActivity.this, "Please enter a New Password.", new Handler()).show();
                return;
            }

            if (new_password.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(ResetPasswordActivity.this, "Please enter a Confirm New Password.", new Handler()).show();
                return;
            }
            if (!Utils.isNetWorking(this)) {
                Utils.getAlertDialog(ResetPasswordActivity.this, "No internet connection.", new Handler()).show();
                return;
            }


            // Length is counted on the raw text, spaces included, and both fields must be 8 to 24
            // characters; a 7-character value lands in the final else branch, a 25-character one
            // in the inner check, each with the same message.
            if (old_password.length() >= 8 && new_password.length() >= 8) {
                if (old_password.length() > 24 || new_password.length() > 24) {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "Password must be 8 to 24 characters long.", new Handler()).show();

                    return;
                }
                if (!old_password.getText().toString().matches(".*\\d.*")) {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "Password must contain atleast 1 digit.", new Handler()).show();
                } else if (!new_password.getText().toString().matches(".*\\d.*")) {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "Password must contain atleast 1 digit.", new Handler()).show();
                } else if (!old_password.getText().toString().matches(".*[a-z].*")) {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "Password must contain atleast 1 alphabet.", new Handler()).show();
                } else if (!new_password.getText().toString().matches(".*[a-z].*")) {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "Password must contain atleast 1 alphabet.", new Handler()).show();
                } else {
                    dialog = Utils.showDialog(this);
                    String o_pass = old_password.getText().toString().trim();
                    String n_passw = new_password.getText().toString().trim();
                    // The stored server address is prefixed to the fixed service path; with no
                    // stored url the path alone is used.
                    String url = UtilsNew.getPreferenceString(cntx, "url", "") + Constants.BASE_URL;
                    SoapObject soapRequest = new SoapObject("http://www.sample-vendor.example/", "resetPassword");

                    String username = UtilsNew.getPreferenceString(cntx, "UserId", "");
                    // Both credentials travel in one colon-joined string, so for user u1, old
                    // abc12345 and new xyz98765 it is u1:abc12345:xyz98765; the username is also
                    // sent on its own in UID.
                    String my_password = username + ":" + o_pass + ":" + n_passw;

                    byte[] data = null;
                    byte[] data1 = null;
                    data = username.getBytes(StandardCharsets.UTF_8);
                    data1 = my_password.getBytes(StandardCharsets.UTF_8);

                    // Base64.DEFAULT wraps long output and ends it with a newline, so both encoded
                    // values carry a trailing line break.
                    String authen_user = Base64.encodeToString(data, Base64.DEFAULT);
                    String authen_pass = Base64.encodeToString(data1, Base64.DEFAULT);

                    soapRequest.addProperty("UID", authen_user);
                    soapRequest.addProperty("Password", authen_pass);

                    // The request code handled in handler
                    SoapData soapData = new SoapData("http://www.sample-vendor.example/resetPassword", "resetPassword", "http://www.sample-vendor.example/", url, soapRequest, this, Constants.WS_TAG_AuthenticateMemberReset_Password);
                    // The result arrives later through onSoapResponse or onSoapError, with the tag
                    // passed above as the request code.
                    soapData.start();
                }
            } else {
                Utils.getAlertDialog(ResetPasswordActivity.this, "Password must be 8 to 24 characters long.", new Handler()).show();
            }
        } catch (Exception e) {
            // Any exception while validating or building the request is only printed to the log.
            e.printStackTrace();
        }
    }

    private int dpToPx(int dp) {
        return (int) ((double) getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Created without a Looper, so it handles messages on the thread that builds the activity,
     * whichever thread onSoapResponse is called on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case Constants.WS_TAG_AuthenticateMemberReset_Password:
                    // Walks diffgram, then DocumentElement, then tblResetPassword. If any level
                    // has a different shape, the cast or lookup throws here, outside the try in
                    // resetPassword.
                    SoapObject property = (SoapObject) soapResponse.getProperty("diffgram");
                    Log.e("message", "" + property.toString());
                    property = (SoapObject) property.getProperty("DocumentElement");
                    Log.e("message", "" + property.toString());
                    property = (SoapObject) property.getProperty("tblResetPassword");
                    Log.e("message", "" + property.toString());
                    String message = property.getPropertyAsString("errorMessage");
                    String resetpassword = property.getPropertyAsString("isDone");
                    Log.e("message", "" + message);
                    // Only an isDone value of Yes, in any letter case, counts as success; any
                    // other value shows the server's errorMessage.
                    if (resetpassword.equalsIgnoreCase("Yes")) {
                        Intent i = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so going back from the login screen does
                        // not return here.
                        finish();
                        Utils.animationForward(ResetPasswordActivity.this);
                    } else {
                        Log.e("message", "" + message);
                        Utils.getAlertDialog(ResetPasswordActivity.this, "" + message, new Handler()).show();
                    }

                    break;
            }
        }
    };

    @Override
    public void onSoapResponse(SoapObject soapResponse, int requestCode) {
        Utils.dismissDialog(dialog);
        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        this.soapResponse = soapResponse;
        Utils.show_Toast(ResetPasswordActivity.this,"hello");
        // The request code becomes msg.what, which selects the case in handler.
        handler.sendEmptyMessage(requestCode);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // Alerts and toasts are built inside runOnUiThread, so they are created on the main thread
        // whichever thread calls this.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The exact text No data found is shown as a brief toast; any other error gets an
                // alert dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                } else {
                    Utils.getAlertDialog(ResetPasswordActivity.this, "" + error, new Handler()).show();
                }
            }
        });
        Utils.dismissDialog(dialog);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

}
