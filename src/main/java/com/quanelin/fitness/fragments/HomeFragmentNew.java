/*
 * Home dashboard fragment for a fitness member. It shows the member's name and barcode image from
 * stored preferences, and wires each tile to open another fragment through switchFragment. It also
 * loads two server lists over SOAP: the visible tabs are requested when the view is built, and
 * preferred languages are requested each time the picker opens. SoapData reports back through
 * onSoapResponse or onSoapError, and both hand their work to the handler field, which stops the
 * progress bar and fills the grid or the language list by task id. onCreate must run before
 * onCreateView, because every preference read and request uses mContext.
 */
package com.quanelin.fitness.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.LoginActivity;
import com.quanelin.fitness.adapter.CustomAdapter;
import com.quanelin.fitness.adapter.GetLanguageAdapter;
import com.quanelin.fitness.adapter.ViewFitnessPagerAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.HomeFragmentModel;
import com.quanelin.fitness.model.TblViewGetLanguage;
import com.quanelin.fitness.utils.NetworkUtil;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as both the click listener for most dashboard tiles, dispatched by view id in onClick, and
 * the SoapListener that receives results of the requests it starts.
 */
public class HomeFragmentNew extends Fragment implements View.OnClickListener, SoapListener {


    private View mView;
    private SmoothProgressBar mPocketBar;
    private String barcode;
    private ImageView logout, notofication;
    private ImageView video, video2, video3, contest;
    private ImageView view_myschedule, register_for_pt, register_purc_class_ser, stationMatrix;
    private ImageView check_in, purchase_service, view_fitness_ass, classes, refferals, fitness_data;
    private ImageView billing, pending_membership_payment, pending_billing_payments;
    private ImageView qr_code;
    private TextView name_of_person, tv_register_purc_class_ser, tv_ll_stationMatrix;
    RelativeLayout list_language, _list_view_lang_rl;
    /**
     * Static, so each new instance's onCreateView replaces the manager that every instance sees.
     */
    public static RecyclerView.LayoutManager mLayoutManager;
    private GridView simpleGrid;
    /**
     * Rebuilt from each tabs response; only rows whose ShowTab is "True" end up here.
     */
    private List<HomeFragmentModel> mList = new ArrayList<>();
    /**
     * Cleared and refilled on every languages response, so reopening the picker does not duplicate
     * entries.
     */
    private List<TblViewGetLanguage> mList2 = new ArrayList<>();
    Context mContext;
    /**
     * These three hold the values of the last language row parsed, not the whole list.
     */
    private String Value;
    private String Text;
    private String IsSelected;
    LinearLayout ll_register_purc_class_ser, ll_stationMatrix;
    RecyclerView rv1;
    /**
     * Overwritten by every handled message with that message's response.
     */
    SoapObject soapResponse;
    private GetLanguageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity as the context for preferences, dialogs, toasts and Picasso.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_main_new, container, false);

        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // The drawable callbacks drive visibility, so the bar appears on progressiveStart and
        // hides itself once progressiveStop finishes.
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

        // Started before the tabs request in initViews; the first message the handler processes or
        // the first error stops it.
        mPocketBar.progressiveStart();
        // The stored value is a path appended to the common server prefix; when nothing is stored,
        // only the prefix is used.
        barcode = Constants.COMMON_URL + UtilsNew.getPreferenceString(mContext, "BarCodeImageURL", "");
        String firstName = UtilsNew.getPreferenceString(mContext, "FirstName", "");
        String lastName = UtilsNew.getPreferenceString(mContext, "LastName", "");
        // With FirstName "Ann" and an empty LastName this gives "Ann ", and with neither stored it
        // is a single space.
        String fullName = firstName + " " + lastName;

        logout = (ImageView) mView.findViewById(R.id.logout);
        notofication = (ImageView) mView.findViewById(R.id.notofication);
        name_of_person = (TextView) mView.findViewById(R.id.name_of_person);
        list_language = (RelativeLayout) mView.findViewById(R.id.list_language);
        _list_view_lang_rl = (RelativeLayout) mView.findViewById(R.id._list_view_lang_rl);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto.medium.ttf");
        name_of_person.setTypeface(type);
        name_of_person.setText(fullName);
        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.rl_language_change);

        notofication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through switchFragment like every tile, so it does nothing but show the
                // network alert when offline.
                switchFragment(new NotificationFragment());
            }
        });
        logout.setVisibility(View.VISIBLE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to logout?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the same "UserId" and "url" keys that both requests read, so
                        // requests made after this would go out without a user or server address.
                        UtilsNew.addPreferenceBoolean(mContext, "formSubmitted", false);
                        UtilsNew.addPreferenceString(mContext, "UserId", "");
                        UtilsNew.addPreferenceString(mContext, "password", "");
                        UtilsNew.addPreferenceString(mContext, "url", "");
                        Intent i = new Intent(mContext, LoginActivity.class);
                        startActivity(i);
                        // Finishing the host activity keeps Back from returning to the dashboard
                        // after logout.
                        getActivity().finish();
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Must run after barcode is set, because initViews loads the image from it and fires the
        // tabs request.
        initViews();
        list_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker toggles. Hiding it makes no request; showing it always fetches the
                // languages again through loadLanguages.
                if (_list_view_lang_rl.getVisibility() == View.VISIBLE) {
                    _list_view_lang_rl.setVisibility(View.GONE);
                } else {
                    _list_view_lang_rl.setVisibility(View.VISIBLE);
                    loadLanguages();
                }
            }
        });

        // Only the layout is prepared here; the adapter is attached in the handler once languages
        // arrive.
        rv1.setHasFixedSize(true);
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());
        return mView;
    }

    /**
     * Looks up every tile, attaches this fragment as their listener, loads the barcode image and
     * finally requests the tab list that fills simpleGrid.
     */
    private void initViews() {
        view_myschedule = (ImageView) mView.findViewById(R.id.view_schedule);
        view_myschedule.setOnClickListener(this);
        classes = (ImageView) mView.findViewById(R.id.classes);
        register_for_pt = (ImageView) mView.findViewById(R.id.register_for_pt);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto.medium.ttf");
        tv_register_purc_class_ser = (TextView) mView.findViewById(R.id.tv_register_purc_class_ser);
        tv_register_purc_class_ser.setTypeface(type);
        tv_ll_stationMatrix = (TextView) mView.findViewById(R.id.tv_ll_stationMatrix);
        tv_ll_stationMatrix.setTypeface(type);
        register_purc_class_ser = (ImageView) mView.findViewById(R.id.register_purc_class_ser);
        stationMatrix = (ImageView) mView.findViewById(R.id.stationMatrix);
        // The surrounding LinearLayouts are clickable as well, so tapping the label area opens the
        // same screen as the icon.
        ll_register_purc_class_ser = (LinearLayout) mView.findViewById(R.id.ll_register_purc_class_ser);
        ll_stationMatrix = (LinearLayout) mView.findViewById(R.id.ll_stationMatrix);
        check_in = (ImageView) mView.findViewById(R.id.check_in);
        purchase_service = (ImageView) mView.findViewById(R.id.purchase_service);
        refferals = (ImageView) mView.findViewById(R.id.referals);
        fitness_data = (ImageView) mView.findViewById(R.id.fitness_data);
        view_fitness_ass = (ImageView) mView.findViewById(R.id.view_fitness_ass);
        billing = (ImageView) mView.findViewById(R.id.billing);
        pending_billing_payments = (ImageView) mView.findViewById(R.id.pending_service_payment);
        pending_membership_payment = (ImageView) mView.findViewById(R.id.pending_membership_payment);
        video = (ImageView) mView.findViewById(R.id.video);
        video2 = (ImageView) mView.findViewById(R.id.video2);
        video3 = (ImageView) mView.findViewById(R.id.video3);
        contest = (ImageView) mView.findViewById(R.id.contest);

        contest.setOnClickListener(this);
        video.setOnClickListener(this);
        video2.setOnClickListener(this);
        video3.setOnClickListener(this);
        billing.setOnClickListener(this);
        pending_membership_payment.setOnClickListener(this);
        pending_billing_payments.setOnClickListener(this);
        qr_code = (ImageView) mView.findViewById(R.id.qr_code);
        // Picasso shows plain white if the image cannot be loaded.
        if (barcode != null) {
            Picasso.with(mContext)
                    .load(barcode)
                    .error(R.color.white)
                    .into(qr_code);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.no_image)
                    .error(R.color.white)
                    .into(qr_code);
        }
        view_fitness_ass.setOnClickListener(this);
        classes.setOnClickListener(this);
        register_for_pt.setOnClickListener(this);
        register_purc_class_ser.setOnClickListener(this);
        stationMatrix.setOnClickListener(this);
        ll_stationMatrix.setOnClickListener(this);
        ll_register_purc_class_ser.setOnClickListener(this);
        check_in.setOnClickListener(this);
        purchase_service.setOnClickListener(this);
        refferals.setOnClickListener(this);
        fitness_data.setOnClickListener(this);
        view_fitness_ass.setOnClickListener(this);
        video.setOnClickListener(this);

        qr_code.setOnClickListener(this);
        simpleGrid = (GridView) mView.findViewById(R.id.simpleGridView);
        // Called last, when simpleGrid is already assigned, because the tabs response writes into
        // it.
        loadGridTabs();
    }

    // Preferred languages
    public void loadLanguages() {
        // The server address is the stored "url" followed by the fixed service path, so the
        // endpoint depends on what was saved.
        String baseURL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String id = UtilsNew.getPreferenceString(mContext, "UserId", "");
        SoapObject soapObject = new SoapObject("http://www.members-api.example/", "GetPreferredLanguages");
        soapObject.addProperty("UserId", id);
        // The final argument is the task id that SoapData hands back to onSoapResponse, which
        // routes the response to the languages case.
        SoapData data = new SoapData("http://www.members-api.example/GetPreferredLanguages", "GetPreferredLanguages",
                "http://www.members-api.example/", baseURL, soapObject, this, Constants.WS_GetPreferredLanguages);
        data.start();
        System.out.println("PRINT LINE1: " + data + "::" + soapObject + "::" + soapResponse);
    }

    //Grid view tabs
    private void loadGridTabs() {
        String baseURL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String profileId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        // Same request shape as loadLanguages, with a different method name and task id, so its
        // reply lands in the tabs case.
        SoapObject soapObject = new SoapObject("http://www.members-api.example/", "GetMemberAppTabs");
        soapObject.addProperty("UserId", profileId);
        SoapData data = new SoapData("http://www.members-api.example/GetMemberAppTabs", "GetMemberAppTabs",
                "http://www.members-api.example/", baseURL, soapObject, this, Constants.WS_GetMemberAppTabs);
        data.start();
        System.out.println("PRINT LINE2: " + data + "::" + soapObject + "::" + soapResponse);
    }

    @Override
    public void onSoapResponse(SoapObject response, final int taskId) {
        Log.e("SoapResponse", "SoapResponse" + response);
        Utils.show_Toast(mContext, "hello");
        // The task id given to SoapData becomes msg.what, so the handler switch picks the parser:
        // 19731 for languages, 19727 for grid tabs. The response travels with its message, as
        // both requests can be out at once.
        handler.sendMessage(handler.obtainMessage(taskId, response));

    }

    // Languages list and grid view tabs
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the bar on any message, so whichever request returns first hides it even if
            // the other is still pending.
            mPocketBar.progressiveStop();
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {

                case Constants.WS_GetPreferredLanguages:
                    try {
                        // Expected reply shape is diffgram, then DocumentElement, then one child
                        // object per row holding the named string properties.
                        SoapObject soapObject = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + soapObject.toString());
                        SoapObject soapObject1 = (SoapObject) soapObject.getProperty("DocumentElement");
                        Log.e("message", "" + soapObject1.toString());
                        // Cleared only after both wrapper objects are found; if either lookup
                        // fails, the previous list stays.
                        mList2.clear();
                        for (int i = 0; i < soapObject1.getPropertyCount(); i++) {

                            SoapObject soapObject2 = (SoapObject) soapObject1.getProperty(i);
                            Log.e("message", "" + soapObject2.toString());
                            Value = soapObject2.getPropertyAsString("Value");
                            Text = soapObject2.getPropertyAsString("Text");
                            IsSelected = soapObject2.getPropertyAsString("IsSelected");
                            mList2.add(new TblViewGetLanguage(Value, Text, IsSelected));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new adapter is created on every response and attached to rv1, replacing
                    // the previous one.
                    mAdapter = new GetLanguageAdapter(mContext, mList2);
                    mAdapter.notifyItemRangeRemoved(0, mList2.size());
                    mAdapter.notifyDataSetChanged();
                    rv1.setAdapter(mAdapter);
                    rv1.setVisibility(View.VISIBLE);
                    break;

                case Constants.WS_GetMemberAppTabs:
                    try {
                        SoapObject soapObject = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + soapObject.toString());
                        SoapObject documentElement = (SoapObject) soapObject.getProperty("DocumentElement");
                        Log.e("message", "" + documentElement.toString());
                        mList.clear();
                        for (int j = 0; j < documentElement.getPropertyCount(); j++) {

                            SoapObject row = (SoapObject) documentElement.getProperty(j);
                            String ColumnName = row.getPropertyAsString("ColumnName");
                            String ShowTab = row.getPropertyAsString("ShowTab");
                            String DisplayText = row.getPropertyAsString("DisplayText");
                            // The check ignores case, so "TRUE" or "true" also keep a tab; any
                            // other value drops the row.
                            if (ShowTab.equalsIgnoreCase("True")) {
                                mList.add(new HomeFragmentModel(ColumnName, ShowTab, DisplayText));
                            }
                        }
                        // Inside the try, so on a parse failure the grid keeps its previous
                        // adapter.
                        CustomAdapter customAdapter = new CustomAdapter(mContext, mList);
                        simpleGrid.setAdapter(customAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onSoapError(final String error) {

        Log.e("SoapError", "SoapError" + error);
        // The error may arrive off the handler's thread, so the dialog, toast and bar update are
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exact match only: "No data found" gets a short toast, while any other message
                // text opens a blocking dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
                mPocketBar.progressiveStop();
            }
        });

    }

    /**
     * A posted Runnable is run by the Handler directly and never reaches handleMessage, so it
     * cannot trigger the task-id switch.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Uses the fragment's class name as both tag and back-stack name, so at most one entry per
     * destination class is pushed.
     */
    private void switchFragment(Fragment fragment) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            String backStateName = fragment.getClass().getName();
            FragmentManager manager = getFragmentManager();
            // With flag 0 this pops back to an existing entry of that name and leaves it on top;
            // it returns false when none is on the stack.
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            boolean fragmentExistsOrVisible = (manager.findFragmentByTag(backStateName) != null) && manager.findFragmentByTag(backStateName).isAdded();
            // When a match was popped or is already added, the new instance passed in is dropped
            // and nothing is committed.
            if (!fragmentPopped && !fragmentExistsOrVisible) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_bottom);
                // Replaces the content of frame_container and records the step so Back returns to
                // the previous screen.
                fragmentTransaction.replace(R.id.frame_container, fragment, backStateName).addToBackStack(backStateName).commit();
            }
        } else {
            // Offline taps open the network settings alert instead of navigating.
            UtilsNew.showNetworkSettingAlert(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to one destination; ids without a case, and the default, do nothing.
        switch (v.getId()) {
            case R.id.view_schedule:
                switchFragment(new ViewScheduleFragment());
                break;
            // The register/purchase and station matrix screens each have two ids, the icon and its
            // wrapping layout, leading to the same fragment.
            case R.id.ll_register_purc_class_ser:
                switchFragment(new RegisterPurchaseClassServiceFragment());
                break;
            case R.id.register_purc_class_ser:
                switchFragment(new RegisterPurchaseClassServiceFragment());
                break;
            case R.id.ll_stationMatrix:
                switchFragment(new ScheduleStationMatrix());
                break;
            case R.id.stationMatrix:
                switchFragment(new ScheduleStationMatrix());
                break;
            case R.id.classes:
                switchFragment(new RegisterForClassFragment());
                break;
            case R.id.register_for_pt:
                switchFragment(new SchedulePTFragment());
                break;
            case R.id.check_in:
                switchFragment(new ViewCheckInFragment());
                break;
            case R.id.contest:
                switchFragment(new ContestFragment());
                break;
            case R.id.video:
                switchFragment(new VideosFragment());
                break;
            case R.id.video2:
                switchFragment(new VideosFragment1());
                break;
            case R.id.video3:
                switchFragment(new VideosFragment2());
                break;
            case R.id.purchase_service:
                switchFragment(new PurchaseServiceFragment());
                break;
            case R.id.referals:
                switchFragment(new ReferalFragment());
                break;
            case R.id.fitness_data:
                // This tile opens no screen and only shows a toast.
                UtilsNew.showToast(mContext, "Coming Soon");
                break;
           case R.id.view_fitness_ass:
                switchFragment(new ViewFitnessPagerAdapter());
                break;
            case R.id.billing:
                switchFragment(new BillingFragment());
                break;
            case R.id.pending_membership_payment:
                switchFragment(new PendingMemberDetailsFragment());
                break;
            case R.id.pending_service_payment:
                switchFragment(new PendingBillingPaymentFragment());
                break;

            default:
                break;
        }
    }

}
