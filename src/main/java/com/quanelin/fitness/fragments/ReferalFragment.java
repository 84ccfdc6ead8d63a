/*
 * Collects a referral's first name, last name, email and phone, and sends them with the signed-in
 * user's stored id and name to the AddReferral SOAP operation. As soon as its views exist it also
 * asks GetReferralNoteText for a note shown above the form. Both requests pass this fragment as
 * the SoapListener, each with its own tag. onSoapResponse stores the reply in soapResponse and
 * forwards the tag to handler, whose handleMessage picks the parser by that tag. A successful add
 * clears the form and shows a dialog whose OK button brings HomeFragmentNew to the front. mContext
 * is set in onCreate, which runs before initViews reads preferences through it.
 */
package com.quanelin.fitness.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.ksoap2.serialization.SoapObject;

public class ReferalFragment extends Fragment implements View.OnClickListener,
        SoapListener {


    /**
     * Root view inflated in onCreateView; initViews looks up every widget from it, so it must be
     * assigned first.
     */
    private View mView;
    private Context mContext;
    private SmoothProgressBar mPocketBar;

    /**
     * Input fields whose text is trimmed and checked for emptiness in addReferral, and cleared by
     * resetValuesFromFields after a successful add.
     */
    private EditText first_name, last_name, email, phone;
    /**
     * Trimmed copies of the four inputs, filled only when all four are non-empty and a network is
     * present, then sent as the Reference* properties.
     */
    private String First_name, Last_name, Email, Phone;
    /**
     * Label for the note returned by GetReferralNoteText; it is blanked when the service answers
     * NODATA.
     */
    private TextView tv_text;
    private TextView submit;
    /**
     * Last reply from either request, written in onSoapResponse and read by handler, which walks
     * its nested properties according to the message tag.
     */
    SoapObject soapResponse;

    /**
     * Factory with no arguments; the fragment takes no Bundle, so its request values come from
     * stored preferences and the form.
     */
    public static ReferalFragment newInstance() {
        ReferalFragment fragment = new ReferalFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context for preferences, dialogs and toasts; getActivity is non-null here
        // because onCreate runs after the fragment is attached.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself.
        mView = inflater.inflate(R.layout.frag_referal, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // The drawable's start and stop callbacks drive visibility, so calling progressiveStart
        // and progressiveStop elsewhere is enough to show and hide the bar.
        mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks() {
            @Override
            public void onStop() {
                mPocketBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart() {
                mPocketBar.setVisibility(View.VISIBLE);
            }
        });

        first_name = (EditText) mView.findViewById(R.id.first_name_bill_acc);
        last_name = (EditText) mView.findViewById(R.id.last_name_bill_acc);
        email = (EditText) mView.findViewById(R.id.email_bill_acc);
        phone = (EditText) mView.findViewById(R.id.phone_bill_acc);
        tv_text = (TextView) mView.findViewById(R.id.tv_text);

        submit = (TextView) mView.findViewById(R.id.submit);

        submit.setOnClickListener(this);

        // Sent as soon as the widgets are found, so the note request goes out before the user can
        // press submit; its reply fills tv_text.
        loadReferralNoteText();

    }

    @Override
    public void onClick(View view) {
        // Only submit is registered with this listener in initViews, so any other id reaches the
        // no-op default.
        switch (view.getId()) {
            case R.id.submit:
                addReferral();
                break;

            default:
                break;
        }

    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    private void addReferral() {
        mPocketBar.progressiveStart();
        try {
            // Fields are checked in form order and only the first empty one is reported; input of
            // only spaces counts as empty because "   " trims to length 0.
            if (first_name.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(mContext, "Please enter a valid First Name.", new Handler()).show();
            } else if (last_name.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(mContext, "Please enter a valid Last Name.", new Handler()).show();
            } else if (email.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(mContext, "Please enter a valid Email.", new Handler()).show();
            } else if (phone.getText().toString().trim().length() == 0) {
                Utils.getAlertDialog(mContext, "Please enter a valid Phone Number.", new Handler()).show();
            } else {
                // The request is built only when a network is reported; otherwise a no-connection
                // dialog appears and nothing is sent.
                if (Utils.isNetWorking(mContext)) {

                    First_name = first_name.getText().toString().trim();
                    Last_name = last_name.getText().toString().trim();
                    Email = email.getText().toString().trim();
                    Phone = phone.getText().toString().trim();
                    UtilsNew.getPreferenceString(mContext, "username", "");
                    // Endpoint is the stored server url with Constants.BASE_URL appended; with no
                    // stored url the default is empty and only BASE_URL remains.
                    String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
                    // Referrer id and names come from preferences with empty defaults, so a
                    // missing value is sent as an empty string rather than failing.
                    String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
                    String FirstName = UtilsNew.getPreferenceString(mContext, "FirstName", "");
                    String LastName = UtilsNew.getPreferenceString(mContext, "LastName", "");
                    // Namespace and method name form the AddReferral call; the property names
                    // added below are matched by the service to its parameters.
                    SoapObject request = new SoapObject("http://www.soapservice.example/",
                            "AddReferral");

                    request.addProperty("ReferredById", UserId);
                    request.addProperty("ReferredByFirstName", FirstName);
                    request.addProperty("ReferredByLastName", LastName);
                    request.addProperty("ReferenceFirstName", First_name);
                    request.addProperty("ReferenceLastName", Last_name);
                    request.addProperty("ReferenceEmail", Email);
                    request.addProperty("ReferencePhoneNo", Phone);
                    // SoapData receives the SOAPAction, method, namespace, endpoint, request, this
                    // fragment as listener, and the tag that handler later switches on.
                    SoapData soapData = new SoapData("http://www.soapservice.example/AddReferral",
                            "AddReferral", "http://www.soapservice.example/", URL,
                            request, ReferalFragment.this, Constants.WS_TAG_AddReferral);
                    soapData.start();
                } else {
                    Utils.getAlertDialog(mContext, "No internet connection.", new Handler()).show();
                }

            }
        } catch (Exception e) {

            // Any exception while reading fields or building the request is only printed; no
            // message reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * Requests the referral note for the stored UserId; the reply carries WS_GetReferralNoteText,
     * so handler routes it to the branch that fills tv_text.
     */
    private void loadReferralNoteText() {
            String URL= UtilsNew.getPreferenceString(mContext, "url", "")+Constants.BASE_URL;
            SoapObject request = new SoapObject("http://www.soapservice.example/",
                    "GetReferralNoteText");
            request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
            SoapData soapData = new SoapData("http://www.soapservice.example/GetReferralNoteText",
                   "GetReferralNoteText", "http://www.soapservice.example/", URL,
                    request, ReferalFragment.this, Constants.WS_GetReferralNoteText);
           soapData.start();
    }

    @Override
    public void onSoapResponse(SoapObject pSoapObject, int caseName) {
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + pSoapObject);
        // The reply is stored before the tag is sent because handleMessage reads this field, not
        // the message.
        this.soapResponse = pSoapObject;
        Utils.show_Toast(mContext, "hello");
        // The message carries only the tag as msg.what; parsing and widget updates run on the
        // thread handler is bound to.
        handler.sendEmptyMessage(caseName);
    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        // The message is shown through handler so the toast or dialog is created on handler's
        // thread; "No data found" gets a short toast, every other error a dialog.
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
        mPocketBar.progressiveStop();
    }

    /**
     * Created by the field initializer, so it is bound to the Looper of the thread that constructs
     * the fragment; both response branches and posted error runnables execute there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // AddReferral response
                case Constants.WS_TAG_AddReferral: {
                    // The reply is read as diffgram, then DocumentElement, then the tblAddReferral
                    // row, whose Message field tells success from failure.
                    SoapObject Result = (SoapObject) soapResponse
                            .getProperty("diffgram");
                    Log.e("message", "" + Result.toString());
                    SoapObject Result2 = (SoapObject) Result
                            .getProperty("DocumentElement");
                    Log.e("message", "" + Result2.toString());
                    SoapObject getStatus = (SoapObject) Result2
                            .getProperty("tblAddReferral");
                    Log.e("message", "" + getStatus.toString());
                    String message = getStatus.getPropertyAsString("Message");
                    Log.e("message", "" + message);
                    // Success is matched case-insensitively on this exact text; any other message,
                    // including a service error, is shown unchanged in a dialog.
                    if (message.equalsIgnoreCase("Referral Added Successfully")) {
                        // The form is cleared as soon as success is known, before the confirmation
                        // dialog appears.
                        resetValuesFromFields();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                mContext);

                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Referral Added Sucessfully");
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,final int id) {
                                        // OK opens the home screen through switchFragment, which
                                        // reuses an entry already on the back stack when there is
                                        // one.
                                        switchFragment(new HomeFragmentNew());
                                    }
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    } else {
                        Log.e("message", "" + message);
                        Utils.getAlertDialog(mContext, "" + message, new Handler()).show();
                    }
                    break;
                }
                // GetReferralNoteText response
                case Constants.WS_GetReferralNoteText:
                    // Unlike the AddReferral branch, parsing errors here are caught and printed,
                    // leaving tv_text as it was.
                    try {
                        SoapObject Result = (SoapObject) soapResponse
                                .getProperty("diffgram");
                        Log.e("message", "" + Result.toString());
                        SoapObject Result2 = (SoapObject) Result
                                .getProperty("DocumentElement");
                        Log.e("message", "" + Result2.toString());
                        SoapObject getStatus = (SoapObject) Result2
                                .getProperty("tblReferralNote");
                        Log.e("message", "" + getStatus.toString());
                        String message = getStatus.getPropertyAsString("MessageText");
                        Log.e("message", "" + message);
                        // NODATA is the service's marker for having no note, so the label is
                        // blanked instead of showing that word.
                        if (message.equalsIgnoreCase("NODATA")) {
                            tv_text.setText("");
                        } else {
                            tv_text.setText(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Each field is cleared only when it holds text, and it also loses focus.
     */
    private void resetValuesFromFields() {
        if (first_name.getText().toString().length() != 0) {
            first_name.getText().clear();
            first_name.clearFocus();
        }
        if (last_name.getText().toString().length() != 0) {
            last_name.getText().clear();
            last_name.clearFocus();
        }
        if (email.getText().toString().length() != 0) {
            email.getText().clear();
            email.clearFocus();
        }
        if (phone.getText().toString().length() != 0) {
            phone.getText().clear();
            phone.clearFocus();
        }
    }


    public void switchFragment(HomeFragmentNew newFragment) {
        // The class name serves as tag for both the back stack entry and the fragment, so later
        // calls can find either again.
        String tag = newFragment.getClass().getName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // With flags 0, popBackStackImmediate pops down to the most recent entry named tag,
        // leaving it on top, and returns false when no such entry exists.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);
        boolean fragmentTagPresent;
        // The fragment counts as present only if one is found under tag and it is also added.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragmentTagPresent = fragmentManager.findFragmentByTag(tag).isAdded();
        } else {
            fragmentTagPresent = false;
        }
        // A new fragment is added, not replaced, only when nothing was popped and none is present;
        // on a first call the pop returns false and no tag exists, so it is added and pushed under
        // tag.
        if (!fragmentPopped && !fragmentTagPresent) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frame_container, newFragment, tag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    /**
     * Posts to handler, so the runnable runs on the thread handler is bound to and, unlike
     * Activity.runOnUiThread, never runs inline.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
