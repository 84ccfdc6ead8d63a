/*
 * Shows a pay-all checkout summary. When the view is created, it sends a GetBalancePaymentAllByID
 * SOAP request with the stored user id and a discount code. The reply is parsed into line items
 * for a RecyclerView, plus totals, purchaser and card fields. SoapData reports back through
 * onSoapResponse or onSoapError: the response is stored in a field, and a message whose what
 * equals the call type is posted to the handler, which parses it and fills the views. The discount
 * button opens an add or a remove dialog, and each re-sends the request. The proceed button passes
 * the parsed fields to the card details screen in a Bundle.
 */
package com.quanelin.fitness.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.adapter.PayAllAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.PayAllItems;
import com.quanelin.fitness.utils.UtilsNew;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements SoapListener so that SoapData can hand the reply back here. Every parsed value is
 * kept in fields so that switchFragment can read it after the handler has run.
 */
public class PurchaseWholeDetailsFragment_PayALLService extends Fragment implements SoapListener {

    private View mView;
    private Context mContext;
    TextView add_discount_ll;
    private SmoothProgressBar mPocketBar;


    private RecyclerView rv1;
    private PayAllAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter built in the handler shares this list. It is cleared and refilled on each reply,
     * and its size is later passed on as the item count.
     */
    private List<PayAllItems> mList = new ArrayList<>();

    private TextView name, state, city, discount;
    private ImageView iv;
    private TextView Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount, subtotal, tax, total;
    private Button next;
    private ProgressDialog dialog;
    /**
     * These are filled from the reply's tblItemsTotalAmount table. They stay null until a first
     * reply has been parsed, so switchFragment before that puts nulls into the Bundle.
     */
    String subTotAmt, totAmt, discountAmt, couponcode, taxAmt;
    /**
     * Purchaser labels come from tblPurchaserDetail and payer and card values from tblPayDetail.
     * Each reply overwrites them.
     */
    String firstNameLabel, lastNameLabel, cityLabel, stateLabel, purchaserImage, firstName, lastName, zipCode, cardNumber, cardType, cardExpDate;

    String discountCode = "";
    EditText edt_comment;
    /**
     * Holds "add" or "remove" and picks which dialog the discount button opens. The handler sets
     * "remove" when the reply has a discount amount, and submitting the remove dialog sets it back
     * to "add".
     */
    String discountAction = "add";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the Context for dialogs, preferences, Picasso and the adapter.
        // It is set here, before onCreateView runs initViews, which uses it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it. initViews looks up every widget from mView,
        // so mView must be set before that call.
        mView = inflater.inflate(R.layout.purchse_whole_details_pay_all_service, container, false);

        initViews();
        return mView;
    }

    private void initViews() {
        add_discount_ll = (TextView) mView.findViewById(R.id.add_discount_ll);
        name = (TextView) mView.findViewById(R.id.name_of_user);
        state = (TextView) mView.findViewById(R.id.state);
        city = (TextView) mView.findViewById(R.id.city);
        iv = (ImageView) mView.findViewById(R.id.iv);
        Id = (TextView) mView.findViewById(R.id.Id);
        Description = (TextView) mView.findViewById(R.id.Description);
        Quantity = (TextView) mView.findViewById(R.id.Quantity);
        Cost = (TextView) mView.findViewById(R.id.Cost);
        DiscountAmount = (TextView) mView.findViewById(R.id.DiscountAmount);
        SubTotalAmount = (TextView) mView.findViewById(R.id.SubTotalAmount);
        subtotal = (TextView) mView.findViewById(R.id.subtotal);
        tax = (TextView) mView.findViewById(R.id.tax_total);

        total = (TextView) mView.findViewById(R.id.total_amt);
        discount = (TextView) mView.findViewById(R.id.discount);
        next = (Button) mView.findViewById(R.id.proceed);

        // Both branches build a dialog from the same pay_all_custom_discount layout and differ
        // only in what is shown and what submit sends.
        add_discount_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (discountAction.equals("add")) {
                    // A new dialog and view are built on every tap. edt_comment is reassigned to
                    // this dialog's input so that the submit listener reads the text typed here.
                    final AlertDialog dialogBuilder = new AlertDialog.Builder(mContext).create();
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.pay_all_custom_discount, null);


                    edt_comment = (EditText) dialogView.findViewById(R.id.edt_comment);
                    final TextView tv = (TextView) dialogView.findViewById(R.id.textView);
                    Button buttonSubmit = (Button) dialogView.findViewById(R.id.buttonSubmit);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);
                    tv.setVisibility(View.VISIBLE);
                    edt_comment.setVisibility(View.VISIBLE);
                    discountCode = edt_comment.getText().toString();


                    buttonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Whatever is typed, including empty text, becomes the code. The
                            // request goes out before the dialog closes. The button label and
                            // discountAction change later, in the handler, and only if the reply
                            // carries a discount amount.
                            discountCode = edt_comment.getText().toString();
                            loadPayAllDetails();
                            dialogBuilder.dismiss();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.show();
                } else {
                    final AlertDialog dialogBuilder = new AlertDialog.Builder(mContext).create();
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.pay_all_custom_discount, null);

                    final TextView tv = (TextView) dialogView.findViewById(R.id.textView);
                    edt_comment = (EditText) dialogView.findViewById(R.id.edt_comment);

                    Button buttonSubmit = (Button) dialogView.findViewById(R.id.buttonSubmit);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);
                    // In remove mode the prompt and the input are hidden, so only the two buttons
                    // remain.
                    tv.setVisibility(View.GONE);
                    edt_comment.setVisibility(View.GONE);
                    buttonSubmit.setText("Remove Discount Coupon");


                    buttonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the code and calling loadPayAllDetails asks the server to
                            // recompute the totals without a coupon.
                            discountCode = "";
                            loadPayAllDetails();
                            // Unlike the add path, the mode and the label are reset here at once,
                            // without waiting for the reply.
                            discountAction = "add";
                            dialogBuilder.dismiss();
                            add_discount_ll.setText("ADD DISCOUNT");
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.show();

                }

            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView1);
        rv1.setHasFixedSize(true);
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        rv1.setNestedScrollingEnabled(false);

        rv1.getVisibility();
        rv1.setLayoutManager(mLayoutManager);
        rv1.setItemAnimator(new DefaultItemAnimator());

        // The first request goes out with discountCode still empty, so the first totals are
        // computed without a coupon.
        loadPayAllDetails();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new CardDetailsFragment gets whatever values the latest reply left in the
                // fields.
                switchFragment(new CardDetailsFragment());
            }
        });


    }


    /**
     * Holds the last reply passed to onSoapResponse. handleMessage reads this field rather than
     * the message, so the two are linked only through it.
     */
    SoapObject soapResponse;
    /**
     * Created without a Looper argument, so it runs messages on the looper of the thread that
     * constructs the fragment. onSoapResponse and runOnUiThread both use it to move work onto that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only responses tagged with the call type that loadPayAllDetails passes to SoapData
            // are parsed; any other message is ignored.
            if (msg.what == Constants.WS_GetBalancePaymentAllByID) {
                try {

                    // The reply holds the card and purchaser data, so it is not written to the log.
                    SoapObject soapobj = (SoapObject) soapResponse.getProperty("diffgram");

                    // DataContainer holds the named tables tblPurchanseDetail,
                    // tblItemsTotalAmount, tblPurchaserDetail and tblPayDetail, and getProperty by
                    // name returns one of them.
                    SoapObject soapobj1 = (SoapObject) soapobj.getProperty("DataContainer");

                    // The outer loop runs once per child of DataContainer. Each pass rebuilds the
                    // list from the detail rows and reassigns the same totals, purchaser and
                    // payment fields.
                    for (int i = 0; i < soapobj1.getPropertyCount(); i++) {
                        // The list is cleared at the start of each outer pass, so only the rows
                        // from the last pass remain.
                        mList.clear();

                        SoapObject response = (SoapObject) soapobj1.getProperty("tblPurchanseDetail");

                        for (int j = 0; j < soapobj1.getPropertyCount(); j++) {

                            // The inner loop reads DataContainer's children by index; only the
                            // detail rows (tblPurchanseDetail) have an Item, the totals,
                            // purchaser and payment tables are read below.
                            response = (SoapObject) soapobj1.getProperty(j);
                            if (!response.hasProperty("Item")) continue;

                            // ksoap2 renders an empty element as the text anyType{}. Removing that
                            // text gives an empty string, so a Cost of anyType{} becomes "".
                            String Item = response.getPropertyAsString("Item").replace("anyType{}", "");
                            String ImageURL = response.getPropertyAsString("ImageURL").replace("anyType{}", "");
                            String PackageId = response.getPropertyAsString("PackageId").replace("anyType{}", "");
                            String Description = response.getPropertyAsString("Description").replace("anyType{}", "");
                            String Quantity = response.getPropertyAsString("Quantity").replace("anyType{}", "");
                            String Cost = response.getPropertyAsString("Cost").replace("anyType{}", "");
                            // The server's DiscountTotal and AmountDueToday become the item's
                            // discount and subtotal values.
                            String DiscountAmount = response.getPropertyAsString("DiscountTotal").replace("anyType{}", "");
                            String SubTotalAmount = response.getPropertyAsString("AmountDueToday").replace("anyType{}", "");

                            // Arguments follow the PayAllItems constructor order, so the eight
                            // strings must stay in this sequence.
                            mList.add(new PayAllItems(Item, ImageURL, PackageId, Description, Quantity, Cost, DiscountAmount, SubTotalAmount));

                        }

                        // Totals are taken from their own table rather than summed from the rows.
                        SoapObject totals = (SoapObject) soapobj1.getProperty("tblItemsTotalAmount");
                        subTotAmt = totals.getPropertyAsString("subTotAmt").replace("anyType{}", "");
                        taxAmt = totals.getPropertyAsString("taxAmt").replace("anyType{}", "");
                        totAmt = totals.getPropertyAsString("totAmt").replace("anyType{}", "");
                        discountAmt = totals.getPropertyAsString("discountAmt").replace("anyType{}", "");


                        SoapObject purchaser = (SoapObject) soapobj1.getProperty("tblPurchaserDetail");
                        firstNameLabel = purchaser.getPropertyAsString("firstNameLabel").replace("anyType{}", "");
                        lastNameLabel = purchaser.getPropertyAsString("lastNameLabel").replace("anyType{}", "");
                        // The address labels are read but not shown; only zipCodeLabel is used,
                        // after the state.
                        String addressLabel = purchaser.getPropertyAsString("addressLabel").replace("anyType{}", "");
                        String address2Label = purchaser.getPropertyAsString("address2Label").replace("anyType{}", "");
                        cityLabel = purchaser.getPropertyAsString("cityLabel").replace("anyType{}", "");
                        stateLabel = purchaser.getPropertyAsString("stateLabel").replace("anyType{}", "");
                        String zipCodeLabel = purchaser.getPropertyAsString("zipCodeLabel").replace("anyType{}", "");
                        purchaserImage = purchaser.getPropertyAsString("purchaserImage").replace("anyType{}", "");

                        SoapObject payAll = (SoapObject) soapobj1.getProperty("tblPayDetail");
                        firstName = payAll.getPropertyAsString("firstName").replace("anyType{}", "");
                        lastName = payAll.getPropertyAsString("lastName").replace("anyType{}", "");
                        zipCode = payAll.getPropertyAsString("zipCode").replace("anyType{}", "");
                        cardType = payAll.getPropertyAsString("cardType").replace("anyType{}", "");
                        cardNumber = payAll.getPropertyAsString("cardNumber").replace("anyType{}", "");
                        cardExpDate = payAll.getPropertyAsString("cardExpDate").replace("anyType{}", "");


                        subtotal.setText(subTotAmt);
                        tax.setText(taxAmt);
                        total.setText(totAmt);

                        // The discount text view is emptied on each reply. A non-empty discount
                        // amount is shown on the discount button instead.
                        discount.setText("");


                        // purchaserImage is a path appended to Constants.COMMON_URL. An empty
                        // value still starts a load, and a failed load shows the avtar drawable.
                        if (purchaserImage != null) {
                            Picasso.with(mContext)
                                    .load(Constants.COMMON_URL + purchaserImage)
                                    .error(R.drawable.avtar)
                                    .into(iv);
                        }

                        // The last name comes first, so "Doe" and "Jan" show as "Doe - Jan". The
                        // state view gets the city, and the city view gets state and zip, so "ST"
                        // and "12345" show as "ST, 12345".
                        name.setText(lastNameLabel + " - " + firstNameLabel);
                        state.setText(cityLabel);
                        city.setText(stateLabel + ", " + zipCodeLabel);

                        // A non-empty discount amount from the server means a coupon is applied.
                        // The button then shows that amount, and discountAction switches to
                        // "remove" so the next tap opens the removal dialog.
                        if (!discountAmt.equals("")) {
                            add_discount_ll.setText(discountAmt);
                            discountAction = "remove";
                        }


                    }


                    // A new adapter is built over the shared mList after parsing, so the
                    // RecyclerView shows the rows of this reply (the list is cleared above).
                    mAdapter = new PayAllAdapter(mContext, PurchaseWholeDetailsFragment_PayALLService.this, mList);
                    mAdapter.notifyDataSetChanged();
                    // Attaching the new adapter makes the RecyclerView lay out the rows parsed
                    // from this reply.
                    rv1.setAdapter(mAdapter);
                    rv1.setVisibility(View.VISIBLE);
                    // dialog refers to the progress dialog from the most recent loadPayAllDetails
                    // call.
                    dialog.dismiss();


                } catch (Exception e) {

                    // Any parse failure, such as a missing property or a cast error, ends up here.
                    // Fields assigned before the failure keep their new values; the list shown
                    // is told that mList changed, and the progress dialog is closed.
                    e.printStackTrace();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }


            }


        }
    };

    @Override
    public void onSoapResponse(SoapObject soapParams, int calltype) {
        // Logs each reply with its call type at error level so that it stands out in the log.
        Log.e("SoapResponse", "SoapResponse" + calltype);
        // The reply is stored before the message is posted, so handleMessage finds it when it
        // runs.
        soapResponse = soapParams;
        // The call type becomes msg.what, which handleMessage compares with
        // WS_GetBalancePaymentAllByID.
        handler.sendEmptyMessage(calltype);
    }

    @Override
    public void onSoapError(final String soapParams) {
        Log.e("SoapError", "SoapError" + soapParams);

        // The error is shown through the handler, because toasts and dialogs must be created on
        // the thread that owns the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The exact text "No data found" gets a short toast. Any other error text gets an
                // alert dialog built with a fresh Handler.
                if (soapParams.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + soapParams);
                } else {
                    Utils.getAlertDialog(mContext, "" + soapParams, new Handler()).show();
                }
                // The progress dialog is dismissed on both paths, so a failed request does not
                // leave the screen blocked.
                dialog.dismiss();
            }
        });
        System.out.println("soapParams:" + soapParams);
    }

    /**
     * Each call creates and shows a new non-cancelable progress dialog and overwrites the dialog
     * field. Only the latest one is dismissed, on the reply or the error.
     */
    private void loadPayAllDetails() {

        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        // The endpoint is the "url" preference, empty if unset, followed by Constants.BASE_URL.
        String URL = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String NAMESPACE = "http://www.fitness-service.example/";
        String METHOD_NAME = "GetBalancePaymentAllByID";
        // The SOAP action is the namespace followed by the method name.
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
        // The stored UserId is sent as it is, empty when the preference is unset.
        String userId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        // discountCode is the discount code sent to the server. It is empty on the first load and
        // after removal, and holds the typed coupon after submit in the add dialog.
        soapObject.addProperty("discountCode", discountCode);
        soapObject.addProperty("UserId", userId);

        // This fragment is passed as the listener, and WS_GetBalancePaymentAllByID as the call
        // type that comes back in onSoapResponse and selects the parsing branch.
        SoapData soapData = new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, URL, soapObject, this, Constants.WS_GetBalancePaymentAllByID);
        soapData.start();

        System.out.println("soapParams:" + soapObject);

    }

    /**
     * Packs the fields parsed from the latest reply into a Bundle, then shows the given fragment
     * unless an entry with its class name is already on the back stack or already added.
     */
    public void switchFragment(Fragment fragment) {

        Bundle bndl = new Bundle();
        // The code the totals were last asked for with ("" when none or removed).
        bndl.putString("coupon", discountCode);
        // The image path is stored under two keys, ImageURLs and purchaserImage. subTotAmt is
        // likewise stored under SubTotalAmounts, subTotAmt and Costs.
        bndl.putString("ImageURLs", purchaserImage);
        bndl.putString("firstNameLabel", firstNameLabel);
        bndl.putString("lastNameLabel", lastNameLabel);
        bndl.putString("cityLabel", cityLabel);
        bndl.putString("stateLabel", stateLabel);
        bndl.putString("purchaserImage", purchaserImage);
        bndl.putString("SubTotalAmounts", subTotAmt);
        bndl.putString("subTotAmt", subTotAmt);
        bndl.putString("taxAmt", taxAmt);
        bndl.putString("totAmt", totAmt);
        // The receipt parses every amount: the items' total, the discount ("0" without a coupon)
        // and the number of items.
        String discount = "".equals(discountAmt) ? "0" : discountAmt;
        bndl.putString("Costs", subTotAmt);
        bndl.putString("DiscountAmounts", discount);
        bndl.putString("Quantitys", String.valueOf(mList.size()));
        bndl.putString("discountAmt", discount);

        // The payer and card values come from tblPayDetail in the latest reply.
        bndl.putString("firstName", firstName);
        bndl.putString("lastName", lastName);
        bndl.putString("zipCode", zipCode);
        bndl.putString("cardExpDate", cardExpDate);

        bndl.putString("cardNumber", cardNumber);
        bndl.putString("cardType", cardType);
        fragment.setArguments(bndl);

        fragment.setArguments(bndl);

        // The class name serves as both the back stack name and the tag, so either check below
        // finds an existing entry of that class.
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With flags 0, popBackStackImmediate pops the entries above the newest one with this
        // name, leaves that entry on top, and returns true if such an entry existed.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExist = false;
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExist = manager.findFragmentByTag(backStateName).isAdded();
        }

        // The new fragment is added over frame_container only when nothing was popped and no
        // fragment with this tag is added. This fragment stays beneath it, so Back returns here.
        if (!fragmentPopped && !fragmentExist) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.frame_container, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }

    // Runs the given task on the main thread through the main-thread handler.
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
