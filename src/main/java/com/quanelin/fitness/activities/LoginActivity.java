/*
 * Signs a member in against a facility picked from a list the server supplies. init requests the
 * facility list from a fixed address, and the reply fills the spinner, whose selection sets the
 * static URL_back. doLogin checks both fields and connectivity, then posts the credentials to
 * URL_back plus BASE_URL. On the success message, the handler stores the user's details and the
 * chosen URL in preferences and opens the main or the password-reset screen; any other message is
 * shown in an alert. Replies pass to the handler through the shared soapResponse field.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.CustomSpinnerLightAdapter3;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, SoapListener, AdapterView.OnItemSelectedListener {
    private EditText username;
    /**
     * Set only by onItemSelected. Until a facility is selected it is null, and string
     * concatenation then makes the login URL begin with "null".
     */
    public static String URL_back;
    private EditText et_password;
    private TextView login;
    private TextView forgot_password;
    private Context cntx;
    private Dialog dialog;
    private Spinner facilitySpinner;
    /**
     * facilityNames, facilityUrls and facilitySelectedFlags are parallel, one entry per spinner
     * row.
     */
    private ArrayList<String> facilityNames;
    ArrayList<String> facilityUrls = new ArrayList<>();
    /**
     * Holds the Selected flag of the chosen row; the local of the same name in the handler shadows
     * it.
     */
    public static String Selected;
    ArrayList<String> facilitySelectedFlags = new ArrayList<>();
    /**
     * Written in onSoapResponse and read by the handler, which gets only the request tag in its
     * message.
     */
    SoapObject soapResponse;
    public static String saved_url;

    public final String TAG = getClass().getSimpleName();

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        // Keeps the keyboard open on entry; MyFocusChangeListener hides it when a field loses
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        cntx = this;
        init();
        setClickListeners();
    }

    private void init() {
        facilitySpinner = (Spinner) findViewById(R.id.spinner_method);
        facilitySpinner.setOnItemSelectedListener(this);
        username = (EditText) findViewById(R.id.username);
        et_password = (EditText) findViewById(R.id.password);
        username.setText("");
        et_password.setText("");
        username.setOnFocusChangeListener(new MyFocusChangeListener());
        et_password.setOnFocusChangeListener(new MyFocusChangeListener());
        login = (TextView) findViewById(R.id.login);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        // Runs on open, so the spinner and URL_back can be set before the user taps login.
        loadFacilities();

    }

    private void setClickListeners() {
        login.setOnClickListener(this);
        forgot_password.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.forgot_password:
                openForgotPassword();
                break;
        }

    }

    private void openForgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    private void loadFacilities() {
        // Uses a fixed URL, since no facility is known yet. The reply is handled under WS_TAG_Method.
        final String URL = Constants.BASE_URL3;
        final String NAMESPACE = "http://www.gymservice.example/";
        final String METHOD_NAME = "GetFacilityList";
        final String SOAP_ACTION = NAMESPACE + "GetFacilityList";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request,
                this, Constants.WS_TAG_Method);
        soapData.start();
    }

    /**
     * Checks run in order: username, then password, then connectivity, and only the first failure
     * is shown. Both fields are trimmed, so whitespace alone counts as empty.
     */
    private void doLogin() {
        try {
            if (username.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(this, "Please enter a valid Email/Username.", new Handler()).show();
            } else if (et_password.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(this, "Please enter a valid Password.", new Handler()).show();
            } else {
                if (!Utils.isNetWorking(this)) {
                    Utils.getAlertDialog(this, "No internet connection.", new Handler()).show();
                } else {
                    // The progress dialog is dismissed in onSoapResponse or onSoapError.
                    dialog = Utils.showDialog(this);
                    String email = username.getText().toString().trim();
                    String password = et_password.getText().toString().trim();
                    String URL = URL_back + Constants.BASE_URL;
                    final String NAMESPACE = "http://www.gymservice.example/";
                    final String METHOD_NAME = "AuthenticateMemberLogin";
                    final String SOAP_ACTION = NAMESPACE + "AuthenticateMemberLogin";
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    request.addProperty("UserId", email);
                    request.addProperty("UserPwd", password);
                    SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, request,
                            this, Constants.WS_TAG_AuthenticateMemberLogin);
                    soapData.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales dp by the screen density and truncates. For example, 16 dp at density 2.0 gives 32,
     * and 15 dp at 1.5 gives 22 (from 22.5).
     */
    private int dpToPx(int dp) {
        double density = getResources().getDisplayMetrics().density;
        return (int) (density * dp);
    }

    /**
     * soapResponse is assigned before the message is sent, because the handler reads the field
     * rather than the message.
     */
    @Override
    public void onSoapResponse(SoapObject soapObject, int requestcode) {
        Utils.dismissDialog(dialog);
        Log.e("SoapResponse", "SoapResponse" + soapObject);
        soapResponse = soapObject;
        Utils.show_Toast(this, "hello");
        handler.sendEmptyMessage(requestcode);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (error.equals("No data found")) {
                    Utils.show_Toast(getApplicationContext(), "" + error);
                } else {
                    Utils.getAlertDialog(LoginActivity.this, "" + error, new Handler()).show();
                }
            }
        });
        Utils.dismissDialog(dialog);
    }

    /**
     * Bound to the main thread's looper since it is created during construction, so it can start
     * activities and show dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.WS_TAG_AuthenticateMemberLogin:
                    SoapObject diffgram = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + diffgram.toString());
                    SoapObject documentelement = (SoapObject) diffgram
                            .getProperty("DocumentElement");
                    Log.e("message", "" + documentelement.toString());
                    SoapObject newtable = (SoapObject) documentelement
                            .getProperty("tblAuthenticateMemberLogin");
                    Log.e("message", "" + newtable.toString());
                    String message = newtable.getPropertyAsString("Message");
                    Log.e("message", "" + message);
                    // Only this exact text counts as success; any other text, even with different
                    // spacing or case, is shown in an alert.
                    if (message.equals("Login Success : Status OK")) {
                        String ResetPassword = newtable.getPropertyAsString("ResetPassword");
                        // ksoap2 renders an empty element as the text anyType{}, and each replace
                        // here turns that into an empty string before storing.
                        ResetPassword = ResetPassword.replace("anyType{}", "");
                        String UserId = newtable.getPropertyAsString("UserId");
                        UserId = UserId.replace("anyType{}", "");
                        String loginId = newtable.getPropertyAsString("LoginId");
                        loginId = loginId.replace("anyType{}", "");
                        String DispayName = newtable.getPropertyAsString("DisplayName");
                        DispayName = DispayName.replace("anyType{}", "");
                        String Email = newtable.getPropertyAsString("Email");
                        Email = Email.replace("anyType{}", "");
                        String FirstName = newtable.getPropertyAsString("FirstName");
                        FirstName = FirstName.replace("anyType{}", "");
                        String LastName = newtable.getPropertyAsString("LastName");
                        LastName = LastName.replace("anyType{}", "");
                        String type = newtable.getPropertyAsString("Type");
                        type = type.replace("anyType{}", "");
                        String TypeDisplay = newtable.getPropertyAsString("TypeDisplay");
                        TypeDisplay = TypeDisplay.replace("anyType{}", "");
                        String BarCodeImageURL = newtable.getPropertyAsString("BarCodeImageURL");
                        BarCodeImageURL = BarCodeImageURL.replace("anyType{}", "");
                        String AccessCode = newtable.getPropertyAsString("AccessCode");
                        AccessCode = AccessCode.replace("anyType{}", "");
                        // "UserId" and "url" are the keys JoinWaitingActivityNew reads to build
                        // its requests.
                        UtilsNew.addPreferenceString(cntx, "UserId", UserId);
                        saved_url = UtilsNew.addPreferenceString(getApplicationContext(), "url", URL_back);
                        UtilsNew.addPreferenceString(cntx, "FirstName", FirstName);
                        UtilsNew.addPreferenceString(cntx, "AccessCode", AccessCode);
                        UtilsNew.addPreferenceString(cntx, "LastName", LastName);
                        UtilsNew.addPreferenceString(cntx, "BarCodeImageURL", BarCodeImageURL);
                        UtilsNew.addPreferenceBoolean(cntx, "formSubmitted", true);

                        // Only "false", in any case, leads to the main screen; every other value,
                        // including an empty one, opens the password-reset screen.
                        if (ResetPassword.equalsIgnoreCase("false")) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            Utils.animationForward(LoginActivity.this);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                            startActivity(intent);
                            finish();
                            Utils.animationForward(LoginActivity.this);
                        }
                    } else {
                        Log.e("message", "" + message);
                        Utils.getAlertDialog(LoginActivity.this, "" + message, new Handler()).show();
                    }
                    break;
                // Parses the facility list requested by loadFacilities.
                case Constants.WS_TAG_Method:
                    try {
                        SoapObject diffgram1 = (SoapObject) soapResponse
                                .getProperty("diffgram");
                        Log.e("message", "" + diffgram1.toString());
                        SoapObject documentelement1 = (SoapObject) diffgram1
                                .getProperty("DocumentElement");
                        Log.e("message", "" + documentelement1.toString());
                        facilityNames = null;
                        facilityNames = new ArrayList<String>();
                        // Stays 0 when no row is flagged; when several rows are flagged "true",
                        // the last one wins.
                        int id = 0;
                        for (int i = 0; i < documentelement1.getPropertyCount(); i++) {
                            SoapObject newtable1 = (SoapObject) documentelement1.getProperty(i);
                            String Text = newtable1.getPropertyAsString("Text");
                            String Value = newtable1.getPropertyAsString("Value");
                            String Selected = newtable1.getPropertyAsString("Selected");
                            facilityNames.add(Text);
                            if (Selected.equalsIgnoreCase("true")) {
                                id = i;
                            }
                            // facilityUrls and facilitySelectedFlags are never cleared, so a second reply
                            // would add to the old entries instead of replacing them.
                            facilityUrls.add(Value);
                            facilitySelectedFlags.add(Selected);
                        }
                        // Repeat the first entry at the top of each list
                        facilityNames.add(0, facilityNames.get(0));
                        facilityUrls.add(0, facilityUrls.get(0));
                        facilitySelectedFlags.add(0, facilitySelectedFlags.get(0));
                        // For example, rows A, B and C with B flagged give id 1 and names A, A, B,
                        // C, so selection 2 lands on B.
                        CustomSpinnerLightAdapter3 adapter3 = new CustomSpinnerLightAdapter3(getApplicationContext(), 0, facilityNames, facilityUrls, facilitySelectedFlags);
                        facilitySpinner.setAdapter(adapter3);
                        // Because of the extra entry at the top, server row i sits at spinner
                        // index i + 1.
                        facilitySpinner.setSelection(id + 1);
                        break;
                    } catch (Exception e) {
                        // An empty DocumentElement makes the get(0) calls above throw
                        // IndexOutOfBoundsException, which ends here and leaves the spinner
                        // without an adapter.
                        e.printStackTrace();
                        break;
                    }
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_method:
                // position indexes facilityUrls directly, which lines up with facilityNames
                // because both had the same entry prepended.
                URL_back = facilityUrls.get(position);
                Selected = facilitySelectedFlags.get(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the soft keyboard from the window of whichever field loses focus; gaining focus does
     * nothing.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }

}
