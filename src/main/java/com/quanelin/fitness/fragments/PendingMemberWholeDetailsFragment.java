/*
 * Shows the details of a pending balance payment and then hands them on to a card-details screen.
 * onCreateView reads the tracking number and amounts from the arguments, initViews binds the
 * views, and loadBalanceDetail starts a SOAP request with this fragment as listener.
 * onSoapResponse keeps the response in a field and posts the request code to the handler, which
 * parses the DataContainer tables into string fields and fills the views through getDetails.
 * Tapping proceed copies those same fields into the arguments of CardDetailsPendingFragment, so a
 * tap before the response is parsed passes null for the unparsed values.
 */
package com.quanelin.fitness.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.ksoap2.serialization.SoapObject;

public class PendingMemberWholeDetailsFragment extends Fragment implements
        View.OnClickListener, SoapListener {

    /**
     * Set from getActivity() in onCreate and used as the context for the progress dialog,
     * preferences, alerts and Picasso.
     */
    private Context mContext;

    private View mView;


    private Button next, Back;


    private TextView state, name,transaction_id,transaction_date,transaction_total;

    private TextView payment_success, payment_method;




    // image view
    private ImageView iv;


    private TextView city,subtotal,tax,total,discount;


    /**
     * Written by onSoapResponse and read later by the handler, so the handler parses whichever
     * response is in this field when its message runs.
     */
    SoapObject soapResponse;



    /**
     * Parsed response values stay here as strings after display because switchFragment forwards
     * them unchanged; id, totalamount, amount_due, payment_amount and servicemethod come from the
     * arguments instead.
     */
    private String id,
            firstNameLabel, lastNameLabel, cityLabel,  stateLabel, purchaserImage,purchaserImage1,purchaserImage2,

    ImageURLs, Ids, Descriptions, Quantitys,  Costs,

    DiscountAmounts, SubTotalAmounts, subTotAmt, taxAmt,

    totAmt,discountAmt,firstName,lastName,zipCode,cardExpDate,cardNumber,total_transaction,payment_amount,
    couponcode,cardType,totalamount,amount_due,method_payment,transactionid,transactiondate,servicemethod,
    PackageId, ErrorMessgae;


    private ImageView ImageURL;

    private TextView Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount;
    /**
     * Created and shown in loadBalanceDetail, then dismissed either by the handler for the
     * matching request code or by onSoapError.
     */
    private ProgressDialog dialog;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; messages sent from the SOAP callback are therefore handled there, and the
     * views can be touched inside handleMessage.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1376368 is the request code handed to SoapData in loadBalanceDetail; onSoapResponse forwards
            // that code as msg.what, so both values must match or the response is silently
            // dropped.
            if (msg.what == Constants.WS_GetBalancePaymentDetailByID) {
                dialog.dismiss();
                // The result tables sit under diffgram, then DataContainer, and each table is read
                // by its element name as the service spells it.
                SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                SoapObject DataContainer = (SoapObject) diffgram.getProperty("DataContainer");

                try {
                    SoapObject tblPurchanseDetail = (SoapObject) DataContainer.getProperty("tblPurchanseDetail");
                    // ksoap2 renders an empty element as the text "anyType{}", so each field
                    // strips it to get an empty string instead of that placeholder; an empty
                    // amount reads as 0.
                    PackageId = tblPurchanseDetail.getPropertyAsString("PackageId").replace("anyType{}", "");
                    ErrorMessgae = tblPurchanseDetail.getPropertyAsString("ErrorMessage").replace("anyType{}", "");
                    // Purchase details are parsed only when the service reports NODATA (compared
                    // ignoring case); any other text is passed to Utils.getAlertDialog and none of
                    // the fields or views change.
                    if (ErrorMessgae.equalsIgnoreCase("NODATA")) {
                        SoapObject tblPurchaserDetail = (SoapObject) DataContainer.getProperty("tblPurchaserDetail");

                        firstNameLabel = tblPurchaserDetail.getPropertyAsString("firstNameLabel").replace("anyType{}", "");
                        lastNameLabel = tblPurchaserDetail.getPropertyAsString("lastNameLabel").replace("anyType{}", "");
                        cityLabel = tblPurchaserDetail.getPropertyAsString("cityLabel").replace("anyType{}", "");
                        stateLabel = tblPurchaserDetail.getPropertyAsString("stateLabel").replace("anyType{}", "");
                        purchaserImage = tblPurchaserDetail.getPropertyAsString("purchaserImage").replace("anyType{}", "");


                        SoapObject tblItemDetail = (SoapObject) DataContainer.getProperty("tblItemDetail");
                        Log.e("message", "" + tblItemDetail.toString());

                        ImageURLs = tblItemDetail.getPropertyAsString("ImageURL").replace("anyType{}", "");
                        Ids = tblItemDetail.getPropertyAsString("Id").replace("anyType{}", "");
                        Descriptions = tblItemDetail.getPropertyAsString("Description").replace("anyType{}", "");
                        Quantitys = tblItemDetail.getPropertyAsString("Quantity").replace("anyType{}", "");
                        Costs = tblItemDetail.getPropertyAsString("Cost").replace("anyType{}", "0");
                        DiscountAmounts = tblItemDetail.getPropertyAsString("DiscountAmount").replace("anyType{}", "0");
                        SubTotalAmounts = tblItemDetail.getPropertyAsString("SubTotalAmount").replace("anyType{}", "0");


                        SoapObject tblItemsTotalAmount = (SoapObject) DataContainer.getProperty("tblItemsTotalAmount");
                        Log.e("message", "" + tblItemsTotalAmount.toString());

                        subTotAmt = tblItemsTotalAmount.getPropertyAsString("subTotAmt").replace("anyType{}", "0");
                        taxAmt = tblItemsTotalAmount.getPropertyAsString("taxAmt").replace("anyType{}", "0");
                        totAmt = tblItemsTotalAmount.getPropertyAsString("totAmt").replace("anyType{}", "0");
                        discountAmt = tblItemsTotalAmount.getPropertyAsString("discountAmt").replace("anyType{}", "0");


                        SoapObject tblPayDetail = (SoapObject) DataContainer.getProperty("tblPayDetail");

                        firstName = tblPayDetail.getPropertyAsString("firstName").toString().replace("anyType{}", "");
                        lastName = tblPayDetail.getPropertyAsString("lastName").toString().replace("anyType{}", "");
                        zipCode = tblPayDetail.getPropertyAsString("zipCode").toString().replace("anyType{}", "");
                        cardNumber = tblPayDetail.getPropertyAsString("cardNumber").toString().replace("anyType{}", "");
                        cardExpDate = tblPayDetail.getPropertyAsString("cardExpDate").toString().replace("anyType{}", "");
                        cardType = tblPayDetail.getPropertyAsString("cardType").toString().replace("anyType{}", "");

                        // Image paths are relative and are appended to Constants.COMMON_URL; if
                        // loading fails, Picasso shows the avtar drawable instead.
                        if (purchaserImage != null) {
                            Picasso.with(mContext).load(Constants.COMMON_URL + purchaserImage).error(R.drawable.avtar).into(iv);
                        } else {
                            Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(iv);
                        }

                        // The item image uses the same base URL and the same fallback drawable as
                        // the purchaser image.
                        if (ImageURLs != null) {
                            Picasso.with(mContext).load(Constants.COMMON_URL + ImageURLs).error(R.drawable.avtar).into(ImageURL);
                        } else {
                            Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(ImageURL);
                        }


                        // getDetails parses the amounts with Float.parseFloat; a non-numeric
                        // amount throws here and is swallowed by the catch below, leaving the
                        // labels set before the failing line.
                        getDetails();
                    }else {
                        Utils.getAlertDialog(mContext,ErrorMessgae);

                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here, before onCreateView, because initViews starts the request
        // and it needs a context for the dialog and preferences.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before initViews because initViews starts the request, and loadBalanceDetail
        // sends payment_amount as the Amount.
        mView = inflater.inflate(R.layout.pending_whole_details, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {

            // Each default is the field's current value, which is null on first creation;
            // servicemethod falls back to "1" when the key is missing.
            id = bundle.getString("trackingnumber", id);
            totalamount = bundle.getString("totalamount", totalamount);
            amount_due = bundle.getString("amount_due", amount_due);
            payment_amount = bundle.getString("payment_amount", payment_amount);
            servicemethod=bundle.getString("servicemethod","1");



        }
        initViews();
        return mView;
    }


    /**
     * Binds every view that the handler and getDetails write to before loadBalanceDetail runs, so
     * the views already exist by the time a response is handled. Only the proceed button gets a
     * click listener.
     */
    private void initViews() {

        name = (TextView) mView.findViewById(R.id.name_of_user);

        state = (TextView) mView.findViewById(R.id.state);
        city = (TextView) mView.findViewById(R.id.city);
        iv = (ImageView) mView.findViewById(R.id.iv);

        ImageURL = (ImageView) mView.findViewById(R.id.ImageURL);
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
        next.setOnClickListener(this);
        loadBalanceDetail();
    }

    @Override
    public void onSoapResponse(SoapObject response, int requestCode) {
        // This callback may run off the main thread, so it only stores the response and defers
        // parsing and view updates to the handler.
        Log.e("SoapResponse", "SoapResponse received");
        soapResponse = response;
        handler.sendEmptyMessage(requestCode);

    }

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error text exactly equal to "No data found" shows a short toast; any other text
                // gets an alert dialog.
                dialog.dismiss();
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }

            }
        });
    }

    /**
     * Writes the parsed strings into the views, and every amount is shown with two decimals. For
     * example, Costs "12.5" becomes "Unit Price:  $12.50", and a subTotAmt of "3" becomes "$3.00".
     */
    private void getDetails() {

        // The name is shown as first and last label joined by a hyphen, such as "Ann-Lee".
        name.setText(firstNameLabel+"-"+lastNameLabel);
        state.setText(stateLabel);
        city.setText(cityLabel);

        Id.setText(Ids);
        Description.setText(Descriptions);
        Quantity.setText("Quantity:  "+Quantitys);
        // The pattern "0.00" always prints two fraction digits and at least one integer digit;
        // DecimalFormat rounds half-even by default, so a float parsed from "19.999" prints as
        // 20.00.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);
        String price = Costs;
        // Costs is null only when nothing has been parsed; once parsed it holds at least "0".
        if(price != null) {
            float value = Float.parseFloat(price);
            String cost = df.format(value);
            Cost.setText("Unit Price:  $" + cost);
        }

        // The item-level discount and subtotal go to the item rows, while the four
        // tblItemsTotalAmount values below go to the summary rows.
        Float Discount_amount = Float.parseFloat(DiscountAmounts);
        Float SubTA = Float.parseFloat(SubTotalAmounts);

        Float Subtotal_amt = Float.parseFloat(subTotAmt);
        Float tax_amt = Float.parseFloat(taxAmt);
        Float Total_amt = Float.parseFloat(totAmt);
        Float Discount_Amt = Float.parseFloat(discountAmt);

        String discountAmountText = df.format(Discount_amount);
        String subTotalAmountText = df.format(SubTA);
        String subTotText = df.format(Subtotal_amt);
        String taxText = df.format(tax_amt);
        String totalText = df.format(Total_amt);
        String discountText = df.format(Discount_Amt);
        DiscountAmount.setText("Discount Total:  $" + discountAmountText);
        SubTotalAmount.setText("Item Total:  $" +subTotalAmountText);


        subtotal.setText("$" + subTotText);
        tax.setText("$" + taxText);
        total.setText("$" + totalText);
        discount.setText("$" + discountText);

    }





    /**
     * Shows a blocking progress dialog and starts GetBalancePaymentDetailByID for the stored
     * UserId and the amount received in the arguments; the dialog is dismissed when the matching
     * response or an error arrives.
     */
    private void loadBalanceDetail() {
        // The dialog is shown before the request starts, so it is already on screen when either
        // callback tries to dismiss it.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please wait.");
        dialog.show();
        // The endpoint is the "url" preference followed by Constants.BASE_URL; if the preference
        // is missing, only BASE_URL is used.
        String BASE_URL_NEW = UtilsNew.getPreferenceString(mContext, "url", "");
        String APP_URL = BASE_URL_NEW + Constants.BASE_URL;
        String FUNCTION_NAME = "GetBalancePaymentDetailByID";
        SoapObject request = new SoapObject("http://www.soapservice.example/", FUNCTION_NAME);
        // UserId comes from preferences and defaults to an empty string; Amount is payment_amount
        // from the arguments, which stays null if that key was absent.
        request.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        request.addProperty("Amount",  payment_amount);
        // The last argument is the request code that comes back through onSoapResponse and decides
        // which branch of the handler runs.
        SoapData data = new SoapData("http://www.soapservice.example/GetBalancePaymentDetailByID", FUNCTION_NAME, "http://www.soapservice.example/", APP_URL, request, this, Constants.WS_GetBalancePaymentDetailByID);
        System.out.println("Req:" + data);
        data.start();

    }


    /**
     * Copies the parsed details into a new bundle for the next fragment, then shows that fragment
     * at most once on the back stack, using its class name as both tag and back-stack name.
     */
    public void switchFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("coupon", couponcode);
        // The tracking number read from the arguments is forwarded under the key "packageType".
        bundle.putString("packageType", id);
        bundle.putString("firstNameLabel", firstNameLabel);
        bundle.putString("lastNameLabel", lastNameLabel);
        bundle.putString("cityLabel", cityLabel);
        bundle.putString("stateLabel", stateLabel);
        bundle.putString("purchaserImage", purchaserImage);

        bundle.putString("ImageURLs", ImageURLs);
        bundle.putString("Ids", Ids);
        bundle.putString("Descriptions", Descriptions);
        bundle.putString("Quantitys", Quantitys);
        bundle.putString("Costs", Costs);

        bundle.putString("DiscountAmounts", DiscountAmounts);
        bundle.putString("SubTotalAmounts", SubTotalAmounts);
        bundle.putString("subTotAmt", subTotAmt);
        bundle.putString("taxAmt", taxAmt);
        bundle.putString("totAmt", totAmt);
        bundle.putString("discountAmt", discountAmt);

        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("zipCode", zipCode);
        bundle.putString("cardExpDate", cardExpDate);
        bundle.putString("cardNumber", cardNumber);
        // The key here is "paymentamount", without the underscore used by the incoming argument
        // key.
        bundle.putString("paymentamount", payment_amount);
        // This fixed "1" is sent regardless of the servicemethod value read from the arguments.
        bundle.putString("servicemethod","1");
        bundle.putString("cardType",cardType);

        fragment.setArguments(bundle);

        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With flags 0, popBackStackImmediate pops down to an existing entry of this name and
        // keeps it, returning true; in that case the new fragment and its bundle are not shown.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;
        if (manager.findFragmentByTag(backStateName) != null)
        {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }
        // The fragment is added rather than replaced into frame_container, so this fragment stays
        // underneath and comes back when the back stack is popped.
        if (!fragmentPopped && !fragmentExists) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);

            ft.commit();

        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the card-details step, which receives every value parsed so far through
            // switchFragment.
            case R.id.proceed:
                CardDetailsPendingFragment cardDetailsPending = new CardDetailsPendingFragment();
                switchFragment(cardDetailsPending);
                break;

            case R.id.ImageURL:
                Picasso.with(mContext).load(purchaserImage2).error(R.drawable.avtar).resize(200,200).into(ImageURL);


                break;
            case R.id.iv:
                Picasso.with(mContext).load(purchaserImage1).error(R.drawable.avtar).resize(200,200).into(iv);

                break;

        }
    }

    // SOAP callbacks arrive off the main thread; post UI work to the hosting activity
    private void runOnUiThread(Runnable runnable) {
        // Once the fragment is detached, getActivity() returns null and the runnable is dropped,
        // so neither the dismiss nor the message runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
