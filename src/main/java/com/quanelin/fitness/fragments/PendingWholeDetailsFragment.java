/*
 * Shows the details of a pending balance payment looked up by tracking number, then passes them on
 * to the card-entry screen. onCreateView reads the tracking number, amounts and service method
 * from the arguments. initViews binds the labels and starts the SOAP request, whose reply reaches
 * onSoapResponse, is stored in soapResponse and is signalled to the handler. The handler parses
 * the DataContainer tables into string fields, getDetails formats them onto the labels, and
 * Picasso loads the two images. Pressing proceed copies the same fields into a Bundle and opens
 * CardDetailsFragment through switchFragment, while onSoapError dismisses the progress dialog and
 * shows a toast or alert.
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

public class PendingWholeDetailsFragment extends Fragment implements View.OnClickListener, SoapListener {
    private View mView;
    private Button Back, next;
    private Context mContext;
    /**
     * Written by onSoapResponse and read later by the handler, so it holds only the latest reply;
     * a second reply arriving before the handler runs would replace the first.
     */
    SoapObject soapResponse;
    /**
     * Parsed reply values, all kept as strings; the amounts become floats only inside getDetails,
     * and switchFragment forwards the raw strings unchanged.
     */
    private String firstNameLabel, lastNameLabel, cityLabel, stateLabel, purchaserImage, ImageURLs, Ids, Descriptions, Quantitys,
            Costs, DiscountAmounts, SubTotalAmounts, subTotAmt, taxAmt, totAmt, firstName, lastName, zipCode, cardNumber, cardExpDate, cardType, discountAmt;
    private String PackageId;
    private String ErrorMessgae;
    /**
     * Created in loadBalanceByTrackingNumber and dismissed by both onSoapError and the handler, so
     * either path relies on that call having run first.
     */
    private ProgressDialog dialog;
    private ImageView iv, ImageURL;
    private TextView name, total, state, city, Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount, subtotal, tax, discount;
    private String transactionid, transactiondate, total_transaction;
    private TextView payment_success, payment_method, transaction_total, transaction_date, transaction_id;
    private String id;
    private String totalamount;
    private String amount_due;
    private String payment_amount;
    private String purchaserImage1;
    private String purchaserImage2;
    private String method_payment;
    private String couponcode;
    private String servicemethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, used later for preferences, dialogs, toasts and Picasso.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pending_whole_details, container, false);

        // Without arguments every field below stays null, and id and payment_amount reach the
        // request as null.
        Bundle mArgs = getArguments();
        if (mArgs != null) {

            // Each default is the field's current value, so a missing key leaves the field as it
            // was; the "trackingnumber" key fills id.
            id = mArgs.getString("trackingnumber", id);
            totalamount = mArgs.getString("totalamount", totalamount);

            amount_due = mArgs.getString("amount_due", amount_due);
            payment_amount = mArgs.getString("payment_amount", payment_amount);
            servicemethod = mArgs.getString("servicemethod", servicemethod);

        }

        // initViews looks every view up from mView, so the layout must be inflated first.
        initViews();
        return mView;
    }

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
        // The request starts only after all labels are bound, so the handler can fill them as soon
        // as the reply arrives.
        loadBalanceByTrackingNumber();

    }

    @Override
    public void onSoapResponse(SoapObject response, int requestCode) {

        // Touches no views; it only hands the request code to the handler, whose handleMessage
        // does the parsing and UI work on the handler's thread.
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
                // Dismisses the dialog opened by loadBalanceByTrackingNumber before reporting the
                // error.
                dialog.dismiss();
                // Exact, case-sensitive match: only the text "No data found" gives a short toast,
                // and any other message gets an alert dialog.
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);

                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }

            }
        });
    }

    /**
     * Receives the SOAP result on the thread that created it; the request code 190000 passed in
     * loadBalanceByTrackingNumber comes back as msg.what, so only that reply is parsed here. Runnables posted through
     * runOnUiThread also pass through this handler without touching handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies with any other request code, such as WS_GetBalancePaymentDetailByID, fall
            // through without being parsed.
            if (msg.what == Constants.WS_TAG_Pending_Details) {

                // Dismissed before parsing, so the dialog closes even when the parsing below
                // fails.
                dialog.dismiss();
                // These two lookups sit outside the try, so the catch below does not cover them.
                SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                SoapObject DataContainer = (SoapObject) diffgram.getProperty("DataContainer");
                try {
                    SoapObject tblPurchanseDetail = (SoapObject) DataContainer.getProperty("tblPurchanseDetail");
                    // An empty server value comes back as the text "anyType{}", so every field
                    // strips it and ends up as an empty string instead; an empty amount reads as 0.
                    PackageId = tblPurchanseDetail.getPropertyAsString("PackageId").replace("anyType{}", "");
                    ErrorMessgae = tblPurchanseDetail.getPropertyAsString("ErrorMessage").replace("anyType{}", "");
                    // Details are read only when ErrorMessage equals "NODATA", ignoring case; any
                    // other text goes to Utils.getAlertDialog instead.
                    if (ErrorMessgae.equalsIgnoreCase("NODATA")) {
                        SoapObject tblPurchaserDetail = (SoapObject) DataContainer.getProperty("tblPurchaserDetail");
                        Log.e("message", "" + tblPurchaserDetail.toString());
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
                        // getDetails runs before the images load, so a non-numeric amount throws
                        // there into the catch below and the images are never set.
                        getDetails();

                        // The stored value is a path joined to Constants.COMMON_URL; an empty path
                        // still takes this branch and loads the base URL alone, and if a load
                        // fails the avtar drawable is shown.
                        if (purchaserImage != null) {
                            Picasso.with(mContext).load(Constants.COMMON_URL + purchaserImage)
                                    .error(R.drawable.avtar).into(iv);

                        } else {
                            Picasso.with(mContext).load(R.drawable.avtar)
                                    .error(R.drawable.avtar).into(iv);

                        }


                        // Same rule for the item image, loaded into the ImageURL view.
                        if (ImageURLs != null) {
                            Picasso.with(mContext).load(Constants.COMMON_URL + ImageURLs)
                                    .error(R.drawable.avtar).into(ImageURL);

                        } else {
                            Picasso.with(mContext).load(R.drawable.avtar)
                                    .error(R.drawable.avtar).into(ImageURL);

                        }

                    } else {
                        Utils.getAlertDialog(mContext, ErrorMessgae);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Fills the labels from the parsed fields. An empty amount arrives here as "0"; any other
     * non-numeric value throws NumberFormatException.
     */
    private void getDetails() {

        // The two labels are joined with a dash, so A and B show as "A-B".
        name.setText(firstNameLabel + "-" + lastNameLabel);
        state.setText(stateLabel);
        city.setText(cityLabel);
        Id.setText(Ids);
        Description.setText(Descriptions);

        Quantity.setText("Quantity:" + "  " + Quantitys);

        // The "0.00" pattern keeps exactly two decimals with the default half-even rounding, so
        // 12.5 shows as "12.50" and 3 as "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);

        if (Costs != null) {
            String cost = df.format(Float.valueOf(Costs));
            Cost.setText("Unit Price:" + "  $" + cost);
        }

        // Parsing goes through float, which holds about seven significant digits; 19.99 still
        // prints as 19.99 once rounded to two places.
        Float discountAmount = Float.parseFloat(DiscountAmounts);
        Float subTotalAmount = Float.parseFloat(SubTotalAmounts);
        Float subTot = Float.parseFloat(subTotAmt);
        Float tax_amt = Float.parseFloat(taxAmt);
        Float totA = Float.parseFloat(totAmt);
        Float discount_amout = Float.parseFloat(discountAmt);

        String discountAmountText = df.format(discountAmount);
        String subTotalAmountText = df.format(subTotalAmount);
        String subTotText = df.format(subTot);
        String taxText = df.format(tax_amt);
        String totalText = df.format(totA);
        String discountText = df.format(discount_amout);


        // The per-item lines carry a caption, while the order totals below show only the dollar
        // sign and value.
        DiscountAmount.setText("Discount Total:" + "  $" + discountAmountText);
        SubTotalAmount.setText("Item Total:" + "  $" + subTotalAmountText);
        subtotal.setText("$" + subTotText);
        tax.setText("$" + taxText);
        total.setText("$" + totalText);
        discount.setText("$" + discountText);

    }


    /**
     * Starts the lookup of the balance payment by tracking number. The progress dialog stays open
     * until the 190000 reply or an error arrives.
     */
    private void loadBalanceByTrackingNumber() {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please wait...");
        dialog.show();

        // Endpoint is the stored "url" preference followed by Constants.BASE_URL; with no
        // preference it is BASE_URL alone.
        String val = UtilsNew.getPreferenceString(mContext, "url", "");
        String URL = val + Constants.BASE_URL;
        // The same namespace is used for the request object and for SoapData, whose action is that
        // namespace plus the method name.
        SoapObject o_Soapobject = new SoapObject("http://soap-namespace.example/", "GetBalancePaymentByTrackingNumber");
        o_Soapobject.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        // Carries id, which came from the "trackingnumber" argument.
        o_Soapobject.addProperty("TrackingNumber", id);
        o_Soapobject.addProperty("Amount", payment_amount);
        // The last argument is the request code that comes back through onSoapResponse and selects
        // the handler branch.
        SoapData s_soap = new SoapData("http://soap-namespace.example/GetBalancePaymentByTrackingNumber", "GetBalancePaymentByTrackingNumber",
                "http://soap-namespace.example/", URL, o_Soapobject,
                this, Constants.WS_TAG_Pending_Details
        );
        s_soap.start();
        System.out.println("soapParams:" + o_Soapobject);
    }


    /**
     * Builds a GetBalancePaymentDetailByID request with the user id and payment amount, without a
     * tracking number or progress dialog; its reply is tagged WS_GetBalancePaymentDetailByID.
     */
    private void loadBalanceDetailById() {

        String val = UtilsNew.getPreferenceString(mContext, "url", "");
        String URL = val + Constants.BASE_URL;
        SoapObject o_Soapobject = new SoapObject("http://soap-namespace.example/", "GetBalancePaymentDetailByID");
        o_Soapobject.addProperty("UserId", UtilsNew.getPreferenceString(mContext, "UserId", ""));
        o_Soapobject.addProperty("Amount", payment_amount);

        SoapData s_soap = new SoapData("http://soap-namespace.example/GetBalancePaymentDetailByID", "GetBalancePaymentDetailByID",
                "http://soap-namespace.example/", URL, o_Soapobject,
                this, Constants.WS_GetBalancePaymentDetailByID
        );
        s_soap.start();


    }


    /**
     * Copies the parsed fields into the target's arguments, mostly under their own field names;
     * the tracking number id goes under "packageType" and payment_amount under "paymentamount".
     */
    public void switchFragment(Fragment fragment) {
        Bundle mBundle = new Bundle();
        mBundle.putString("coupon", couponcode);
        mBundle.putString("packageType", id);
        mBundle.putString("firstNameLabel", firstNameLabel);
        mBundle.putString("lastNameLabel", lastNameLabel);
        mBundle.putString("cityLabel", cityLabel);
        mBundle.putString("stateLabel", stateLabel);
        mBundle.putString("purchaserImage", purchaserImage);
        mBundle.putString("ImageURLs", ImageURLs);
        mBundle.putString("Ids", Ids);
        mBundle.putString("Descriptions", Descriptions);
        mBundle.putString("Quantitys", Quantitys);
        mBundle.putString("Costs", Costs);
        mBundle.putString("DiscountAmounts", DiscountAmounts);
        mBundle.putString("SubTotalAmounts", SubTotalAmounts);
        mBundle.putString("subTotAmt", subTotAmt);
        mBundle.putString("taxAmt", taxAmt);
        mBundle.putString("totAmt", totAmt);
        mBundle.putString("discountAmt", discountAmt);
        mBundle.putString("firstName", firstName);
        mBundle.putString("lastName", lastName);
        mBundle.putString("zipCode", zipCode);
        mBundle.putString("cardExpDate", cardExpDate);
        mBundle.putString("cardNumber", cardNumber);
        mBundle.putString("paymentamount", payment_amount);
        mBundle.putString("servicemethod", servicemethod);
        mBundle.putString("cardType", cardType);
        fragment.setArguments(mBundle);

        // The class name serves as both back-stack entry name and fragment tag, so at most one
        // instance per class is added through here.
        String backStateName = fragment.getClass().getName();


        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With flags 0 this pops the entries above the named one and leaves it on top; when it is
        // found, the new fragment and its fresh Bundle are not used, so the existing instance
        // keeps its old arguments.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        boolean fragmentExists = false;
        // Also catches an instance already added under that tag that is no longer in the back
        // stack.
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        // Uses add rather than replace, so this fragment stays underneath in frame_container and
        // back navigation returns to it.
        if (!fragmentPopped && !fragmentExists) { //fragment not in back stack, create it.
            manager.beginTransaction().add(R.id.frame_container, fragment, backStateName)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(backStateName)
                    .commit();
        }
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.iv:
                Picasso.with(mContext).load(purchaserImage1)
                        .error(R.drawable.avtar).resize(200, 200).into(iv);
                break;
            case R.id.ImageURL:
                Picasso.with(mContext).load(purchaserImage2)
                        .error(R.drawable.avtar).resize(200, 200).into(ImageURL);
                break;
            // Opens CardDetailsFragment with the details parsed from the last reply.
            case R.id.proceed:
                switchFragment(new CardDetailsFragment());
                break;

            default:
                break;
        }

    }

    // The handler was created on the main thread, so posting to it runs the task there
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

}
